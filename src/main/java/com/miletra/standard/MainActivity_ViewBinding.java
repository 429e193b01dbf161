package com.miletra.standard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.misarix.zaozhuang.R;

/**
 * ButterKnife binding for MainActivity: the bottom tab bar and the frame that hosts the four tabs.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the root, so setContentView must have run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field.
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_bar, "field 'navigationBar'", BottomNavigationBar.class);
    target.mFrame = Utils.findRequiredViewAsType(source, R.id.framelayout, "field 'mFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Unbinding works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationBar = null;
    target.mFrame = null;
  }
}
