package com.miletra.citybaobase;

import android.util.SparseArray;
import android.view.View;

/**
 * 万能 ViewHolder: keeps the children already found under an item view in a SparseArray stored as
 * the item view's tag, so each id is looked up only once per item view.
 */
public class BaseViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
