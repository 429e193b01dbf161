package com.miletra.standard.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misarix.zaozhuang.R;

/**
 * ButterKnife binding for ScanResultActivity: the result text and the title.
 */
public class ScanResultActivity_ViewBinding implements Unbinder {
  private ScanResultActivity target;

  @UiThread
  public ScanResultActivity_ViewBinding(ScanResultActivity target) {
    // The decor view is the root, so setContentView must have run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScanResultActivity_ViewBinding(ScanResultActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field.
    target.mText = Utils.findRequiredViewAsType(source, R.id.scan_result, "field 'mText'", TextView.class);
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTitleTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanResultActivity target = this.target;
    // Unbinding works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
    target.mTitleTV = null;
  }
}
