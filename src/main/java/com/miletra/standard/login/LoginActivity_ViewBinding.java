/*
 * Binds LoginActivity's view fields to the views in a layout and clears them again. The
 * one-argument constructor searches from the window's decor view, and the two-argument constructor
 * looks up each of the eleven views by id and casts it to the field's type. unbind releases the
 * activity and nulls every field it set.
 */
package com.miletra.standard.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misarix.zaozhuang.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so a layout that drops one of these views fails here rather than later.
    target.getPwdText = Utils.findRequiredViewAsType(source, R.id.login_get_pwd, "field 'getPwdText'", TextView.class);
    target.mLogBut = Utils.findRequiredViewAsType(source, R.id.mLogBut, "field 'mLogBut'", Button.class);
    target.mRegBut = Utils.findRequiredViewAsType(source, R.id.mRegBut, "field 'mRegBut'", TextView.class);
    target.edit_phone_user = Utils.findRequiredViewAsType(source, R.id.edit_phone_user, "field 'edit_phone_user'", EditText.class);
    target.edit_phone_pwd = Utils.findRequiredViewAsType(source, R.id.edit_phone_pwd, "field 'edit_phone_pwd'", EditText.class);
    target.btn_reister_hide_password = Utils.findRequiredViewAsType(source, R.id.btn_reister_hide_password, "field 'btn_reister_hide_password'", ImageButton.class);
    target.btn_reister_show_password = Utils.findRequiredViewAsType(source, R.id.btn_reister_show_password, "field 'btn_reister_show_password'", ImageButton.class);
    target.qq_login = Utils.findRequiredViewAsType(source, R.id.qq_login, "field 'qq_login'", TextView.class);
    target.weichat_login = Utils.findRequiredViewAsType(source, R.id.weichat_login, "field 'weichat_login'", TextView.class);
    target.clear = Utils.findRequiredViewAsType(source, R.id.clear_but, "field 'clear'", ImageView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.headIcon, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // target is cleared before the fields, so a second call throws instead of touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.getPwdText = null;
    target.mLogBut = null;
    target.mRegBut = null;
    target.edit_phone_user = null;
    target.edit_phone_pwd = null;
    target.btn_reister_hide_password = null;
    target.btn_reister_show_password = null;
    target.qq_login = null;
    target.weichat_login = null;
    target.clear = null;
    target.icon = null;
  }
}
