package com.miletra.citybaobase.loginandregister.ui;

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

/**
 * ButterKnife binding for BindPhoneActivity: phone and code inputs, the code and confirm buttons,
 * the title and the clear button.
 */
public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    // The decor view is the root, so setContentView must have run before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field.
    target.phone = Utils.findRequiredViewAsType(source, R.id.iphone, "field 'phone'", EditText.class);
    target.getCode = Utils.findRequiredViewAsType(source, R.id.get_vercode, "field 'getCode'", Button.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", EditText.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.yanzheng_btn, "field 'next'", Button.class);
    target.mTitle = Utils.findRequiredViewAsType(source, com.yongchun.library.R.id.title, "field 'mTitle'", TextView.class);
    target.clear = Utils.findRequiredViewAsType(source, R.id.clear, "field 'clear'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindPhoneActivity target = this.target;
    // Unbinding works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone = null;
    target.getCode = null;
    target.code = null;
    target.next = null;
    target.mTitle = null;
    target.clear = null;
  }
}
