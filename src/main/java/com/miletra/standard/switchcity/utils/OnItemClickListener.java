/*
 * Callback for tapping or long-pressing a list item; it receives the parent view, the item view,
 * the typed item and its position, and the long-press call returns a boolean.
 */
package com.miletra.standard.switchcity.utils;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener<T> {
    void onItemClick(ViewGroup parent, View view, T t, int position);
    boolean onItemLongClick(ViewGroup parent, View view, T t, int position);
}
