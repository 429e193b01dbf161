/*
 * Fills the four bound view fields of AffairsNewsActivity with views found by id, and clears them
 * again on unbind. ButterKnife.bind(this) in the activity's findView creates it.
 */
package com.miletra.standard.affairs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.commoncomponents.RecyclerViewRefresh.IRecyclerView;

public class AffairsNewsActivity_ViewBinding implements Unbinder {
  private AffairsNewsActivity target;

  @UiThread
  public AffairsNewsActivity_ViewBinding(AffairsNewsActivity target) {
    // Searches the whole window's decor view, so setContentView must run before binding, as it
    // does in findView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AffairsNewsActivity_ViewBinding(AffairsNewsActivity target, View source) {
    this.target = target;

    // Each lookup fails with a message naming the field if the id is missing or its view is not of
    // the expected type.
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
    target.iRecyclerView = Utils.findRequiredViewAsType(source, R.id.irecyclerview, "field 'iRecyclerView'", IRecyclerView.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.mContainerRL, "field 'mRelativeLayout'", RelativeLayout.class);
    target.affairsTittle = Utils.findRequiredViewAsType(source, R.id.affairsTittle, "field 'affairsTittle'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AffairsNewsActivity target = this.target;
    // A second unbind throws; target is cleared first, so the fields are set to null only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTV = null;
    target.iRecyclerView = null;
    target.mRelativeLayout = null;
    target.affairsTittle = null;
  }
}
