/*
 * Binds ten views from the fragment's layout to its fields and later clears them. The constructor
 * looks up each view by id under the given root view and casts it to the field's type. unbind then
 * nulls the same ten fields. The constructor runs once, and unbind may follow at most once,
 * because a second call throws.
 */
package com.miletra.standard.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.commoncomponents.RecyclerViewRefresh.IRecyclerView;

public class HomePageFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind runs. Null afterwards, which is how a repeated unbind is
   * detected.
   */
  private HomePageFragment target;

  @UiThread
  public HomePageFragment_ViewBinding(HomePageFragment target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is absent or the view has another
    // type. The quoted field text goes into that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textviewOne = Utils.findRequiredViewAsType(source, R.id.tv_one, "field 'textviewOne'", TextView.class);
    target.textviewTwo = Utils.findRequiredViewAsType(source, R.id.tv_two, "field 'textviewTwo'", TextView.class);
    target.textviewThree = Utils.findRequiredViewAsType(source, R.id.tv_three, "field 'textviewThree'", TextView.class);
    target.textviewFour = Utils.findRequiredViewAsType(source, R.id.tv_four, "field 'textviewFour'", TextView.class);
    target.iRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'iRecyclerView'", IRecyclerView.class);
    target.ic_wendu = Utils.findRequiredViewAsType(source, R.id.ic_wendu, "field 'ic_wendu'", TextView.class);
    target.iv_weathe = Utils.findRequiredViewAsType(source, R.id.iv_weather, "field 'iv_weathe'", ImageView.class);
    target.ic_weather = Utils.findRequiredViewAsType(source, R.id.ic_weather, "field 'ic_weather'", LinearLayout.class);
    target.mCityName = Utils.findRequiredViewAsType(source, R.id.city_name, "field 'mCityName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePageFragment target = this.target;
    // A second call finds the reference already null and fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes the bindings count as cleared from this point
    // on.
    this.target = null;

    // After this the fragment no longer holds references to any of the bound views.
    target.toolbar = null;
    target.textviewOne = null;
    target.textviewTwo = null;
    target.textviewThree = null;
    target.textviewFour = null;
    target.iRecyclerView = null;
    target.ic_wendu = null;
    target.iv_weathe = null;
    target.ic_weather = null;
    target.mCityName = null;
  }
}
