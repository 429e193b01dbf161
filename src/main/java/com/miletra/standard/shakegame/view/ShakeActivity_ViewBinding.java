/*
 * Connects ShakeActivity's bound view fields to its layout: the constructor finds each id under a
 * root view and stores it in the matching field, and unbind sets all six fields back to null, a
 * step allowed only once.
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

public class ShakeActivity_ViewBinding implements Unbinder {
  private ShakeActivity target;

  @UiThread
  public ShakeActivity_ViewBinding(ShakeActivity target) {
    // With no root given, the activity window's decor view is searched, so the layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShakeActivity_ViewBinding(ShakeActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is missing or of another type, naming the field in
    // the message.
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
    ShakeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call fail at the check above.
    this.target = null;

    target.animation_shake = null;
    target.shake_textview = null;
    target.mTittle = null;
    target.mBackButton = null;
    target.mShake_sound = null;
    target.mShake_relative = null;
  }
}
