package com.miletra.standard.shakegame.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misarix.zaozhuang.R;

/**
 * ButterKnife binding for ShakeSoundActivity: the back button, the sound and vibrate rows with
 * their on/off images, and the title.
 */
public class ShakeSoundActivity_ViewBinding implements Unbinder {
  private ShakeSoundActivity target;

  @UiThread
  public ShakeSoundActivity_ViewBinding(ShakeSoundActivity target) {
    // The decor view is the root, so setContentView must have run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShakeSoundActivity_ViewBinding(ShakeSoundActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.back_btn, "field 'mBackButton'", ImageButton.class);
    target.mSwitchSoundRL = Utils.findRequiredViewAsType(source, R.id.rl_switch_sound, "field 'mSwitchSoundRL'", RelativeLayout.class);
    target.mSwitchVibrateRL = Utils.findRequiredViewAsType(source, R.id.rl_switch_vibrate, "field 'mSwitchVibrateRL'", RelativeLayout.class);
    target.mSwitchOpenSoundIV = Utils.findRequiredViewAsType(source, R.id.iv_switch_open_sound, "field 'mSwitchOpenSoundIV'", ImageView.class);
    target.mSwitchCloseSoundIV = Utils.findRequiredViewAsType(source, R.id.iv_switch_close_sound, "field 'mSwitchCloseSoundIV'", ImageView.class);
    target.mSwitchOpenVibrateIV = Utils.findRequiredViewAsType(source, R.id.iv_switch_open_vibrate, "field 'mSwitchOpenVibrateIV'", ImageView.class);
    target.mSwitchCloseVibrateIV = Utils.findRequiredViewAsType(source, R.id.iv_switch_close_vibrate, "field 'mSwitchCloseVibrateIV'", ImageView.class);
    target.mTittle = Utils.findRequiredViewAsType(source, com.yongchun.library.R.id.title, "field 'mTittle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShakeSoundActivity target = this.target;
    // Unbinding works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackButton = null;
    target.mSwitchSoundRL = null;
    target.mSwitchVibrateRL = null;
    target.mSwitchOpenSoundIV = null;
    target.mSwitchCloseSoundIV = null;
    target.mSwitchOpenVibrateIV = null;
    target.mSwitchCloseVibrateIV = null;
    target.mTittle = null;
  }
}
