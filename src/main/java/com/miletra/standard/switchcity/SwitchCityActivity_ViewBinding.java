/*
 * Connects SwitchCityActivity's two @BindView fields to the views with ids irecyclerview and
 * mTitleTV, and clears them again on unbind. The one-argument constructor searches the activity
 * window's decor view. unbind may be called once; the target is dropped so a second call is
 * detected.
 */
package com.miletra.standard.switchcity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.commoncomponents.RecyclerViewRefresh.IRecyclerView;

public class SwitchCityActivity_ViewBinding implements Unbinder {
  private SwitchCityActivity target;

  @UiThread
  public SwitchCityActivity_ViewBinding(SwitchCityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SwitchCityActivity_ViewBinding(SwitchCityActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.iRecyclerView = Utils.findRequiredViewAsType(source, R.id.irecyclerview, "field 'iRecyclerView'", IRecyclerView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SwitchCityActivity target = this.target;
    // The first unbind nulls target, so any later call throws here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iRecyclerView = null;
    target.mTitle = null;
  }
}
