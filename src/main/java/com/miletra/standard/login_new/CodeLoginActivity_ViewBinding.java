/*
 * Connects CodeLoginActivity's ten view fields to the views in its layout and disconnects them
 * again. The one-argument constructor searches the window's decor view, so setContentView must
 * already have run. Each lookup by id needs a view of the stated type and throws with the quoted
 * field description otherwise. unbind sets the fields to null and may be called only once.
 */
package com.miletra.standard.login_new;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misarix.zaozhuang.R;

public class CodeLoginActivity_ViewBinding implements Unbinder {
  private CodeLoginActivity target;

  @UiThread
  public CodeLoginActivity_ViewBinding(CodeLoginActivity target) {
    // Uses the whole window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CodeLoginActivity_ViewBinding(CodeLoginActivity target, View source) {
    this.target = target;

    // Here getCodeText is bound to edit_phone_pwd and account to edit_phone_user, which are the
    // ids the activity's click handlers read text from.
    target.getCodeText = Utils.findRequiredViewAsType(source, R.id.edit_phone_pwd, "field 'getCodeText'", EditText.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.edit_phone_user, "field 'account'", EditText.class);
    target.verCode = Utils.findRequiredViewAsType(source, R.id.get_vercode, "field 'verCode'", TextView.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.mLogBut, "field 'login'", Button.class);
    target.loginPwd = Utils.findRequiredViewAsType(source, R.id.login_pwd, "field 'loginPwd'", TextView.class);
    target.protocol = Utils.findRequiredViewAsType(source, R.id.protocol, "field 'protocol'", TextView.class);
    target.qq_login = Utils.findRequiredViewAsType(source, R.id.qq_login, "field 'qq_login'", TextView.class);
    target.wechat_login = Utils.findRequiredViewAsType(source, R.id.weichat_login, "field 'wechat_login'", TextView.class);
    target.clear = Utils.findRequiredViewAsType(source, R.id.clear_but, "field 'clear'", ImageView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.headIcon, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CodeLoginActivity target = this.target;
    // A second unbind throws. target is cleared before the fields so that this object no longer
    // refers to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.getCodeText = null;
    target.account = null;
    target.verCode = null;
    target.login = null;
    target.loginPwd = null;
    target.protocol = null;
    target.qq_login = null;
    target.wechat_login = null;
    target.clear = null;
    target.icon = null;
  }
}
