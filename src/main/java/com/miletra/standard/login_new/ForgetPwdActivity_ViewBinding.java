/*
 * Fills ForgetPwdActivity's annotated view fields by id and clears them on unbind. The
 * constructors must run on the UI thread after the layout is set, because they look the views up
 * at construction time. unbind may be called only once per binding.
 */
package com.miletra.standard.login_new;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.misarix.zaozhuang.R;

public class ForgetPwdActivity_ViewBinding implements Unbinder {
  private ForgetPwdActivity target;

  @UiThread
  public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target) {
    // Given only the activity, views are searched under its window's decor view, which covers the
    // whole window hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has a different type, and the
    // quoted field name goes into that message.
    target.phone = Utils.findRequiredViewAsType(source, R.id.iphone, "field 'phone'", EditText.class);
    target.clear = Utils.findRequiredViewAsType(source, R.id.clear, "field 'clear'", RelativeLayout.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.getCode = Utils.findRequiredViewAsType(source, R.id.get_vercode, "field 'getCode'", Button.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.yanzheng_btn, "field 'next'", Button.class);
    target.mTitle = Utils.findRequiredViewAsType(source, com.yongchun.library.R.id.title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPwdActivity target = this.target;
    // The first unbind nulls target, so any second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone = null;
    target.clear = null;
    target.code = null;
    target.getCode = null;
    target.next = null;
    target.mTitle = null;
  }
}
