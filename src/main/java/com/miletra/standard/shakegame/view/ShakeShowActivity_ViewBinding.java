/*
 * Wires the six annotated views of ShakeShowActivity by id into its fields and nulls them again on
 * unbind, following the ButterKnife binding contract.
 */
package com.miletra.standard.shakegame.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misarix.zaozhuang.R;

public class ShakeShowActivity_ViewBinding implements Unbinder {
  private ShakeShowActivity target;

  @UiThread
  public ShakeShowActivity_ViewBinding(ShakeShowActivity target) {
    // The window's decor view is the search root, so the activity's layout must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShakeShowActivity_ViewBinding(ShakeShowActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // goes into that error.
    target.animation_shake = Utils.findRequiredViewAsType(source, R.id.shake_img, "field 'animation_shake'", ImageView.class);
    target.shake_textview = Utils.findRequiredViewAsType(source, R.id.shake_tv, "field 'shake_textview'", TextView.class);
    target.mTittle = Utils.findRequiredViewAsType(source, R.id.mTitleTV, "field 'mTittle'", TextView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.mBackIB, "field 'mBackButton'", ImageButton.class);
    target.mShake_sound = Utils.findRequiredViewAsType(source, R.id.shake_sound_set, "field 'mShake_sound'", ImageView.class);
    target.mShake_relative = Utils.findRequiredViewAsType(source, R.id.shake_relative, "field 'mShake_relative'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShakeShowActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.animation_shake = null;
    target.shake_textview = null;
    target.mTittle = null;
    target.mBackButton = null;
    target.mShake_sound = null;
    target.mShake_relative = null;
  }
}
