/*
 * Password check before changing or first setting a phone number. The launch intent's type extra
 * picks the mode. With 0, the default, the MD5 of the typed password is posted to checkUserPwd to
 * verify it with action 0; any other value posts it to configPwd to set it with action 3. Both
 * requests send plain JSON with the user token and show a progress dialog that success or failed
 * hides. When the response code is 1, either mode opens BindPhoneActivity with the password hash
 * as oldPassWord and type 1.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**

 修改手机号页面    输入密码

 */
public class ChangePhoneNumberActivity extends BaseActivity implements NetWorkInterface {
    private static final String TAG = "ChangePhoneNumber";
    private ImageButton mBackBut;
    private Button mReadySet;
    private TextView mTitleText;
    EditText pwd_old ;

    private ImageButton btn_reister_hide_password;
    private ImageButton btn_reister_show_password;
    /**
     * Read in findView, so setDate and the click handler see the intent's value. Only 1 gives the
     * set-password title, but any non-zero value takes the configPwd request path in control().
     */
    private int type=0;//判断是更换手机还是第一次绑定手机 1是第一次设置手机
    @Override
    protected void findView() {
        setContentView(R.layout.change_phone_layout);
        pwd_old= (EditText) findViewById(R.id.pwd_old);
        mReadySet = (Button) findViewById(R.id.ready_set);
        mTitleText = (TextView)findViewById(com.yongchun.library.R.id.title);
        mBackBut = (ImageButton)findViewById(R.id.back_btn);
        btn_reister_hide_password = (ImageButton) findViewById(R.id.btn_reister_hide_password);
        btn_reister_show_password = (ImageButton) findViewById(R.id.btn_reister_show_password);
        // A missing extra defaults to 0, the change-phone mode.
        type=getIntent().getIntExtra("type",0);

    }

    @Override
    protected void setDate() {
        if(type==1){
            mTitleText.setText("设置密码");
        } else {
            mTitleText.setText("更换手机号");
        }

    }

    @Override
    protected void control() {
        // The eye buttons swap which one is visible and switch pwd_old between masked and plain
        // text, keeping the cursor at the end.
        btn_reister_hide_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_reister_show_password.setVisibility(View.VISIBLE);
                btn_reister_hide_password.setVisibility(View.INVISIBLE);
                pwd_old.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwd_old.setSelection(pwd_old.getText().length());
            }
        });
        btn_reister_show_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_reister_show_password.setVisibility(View.INVISIBLE);
                btn_reister_hide_password.setVisibility(View.VISIBLE);
                pwd_old.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwd_old.setSelection(pwd_old.getText().length());
            }
        });
        mReadySet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type==0) {
                    // An empty field gets a prompt and no request; whitespace-only text is not
                    // empty and is sent.
                    if (!pwd_old.getText().toString().isEmpty()) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("userToken", UserInfoManager.getUser(ChangePhoneNumberActivity.this).getUserToken());
                            // The server receives the MD5 hex digest, not the typed text; this
                            // body goes out as plain JSON without AES encoding.
                            json.put("userPwd",DigestUtils.md5Hex(pwd_old.getText().toString()));
                            String data=json.toString();
                            HttpProxy mHttpProxy = new HttpProxy();
                            // Action 0 routes the reply to the password-check branch of success.
                            mHttpProxy.makePost(ChangePhoneNumberActivity.this, data, Config.LOGIN_URL+"user/checkUserPwd", 0);
                            // The progress dialog is shown after makePost returns; success and
                            // failed each hide it.
                            showProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ChangePhoneNumberActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("userToken", UserInfoManager.getUser(ChangePhoneNumberActivity.this).getUserToken());
                        json.put("userPwd",DigestUtils.md5Hex(pwd_old.getText().toString()));
                        // JSONObject.put with a null value removes the key, so userPhone is absent
                        // from the body.
                        json.put("userPhone", null);
                        String data=json.toString();
                        HttpProxy mHttpProxy = new HttpProxy();
                        // Action 3 routes the reply to the set-password branch of success.
                        mHttpProxy.makePost(ChangePhoneNumberActivity.this, data, Config.LOGIN_URL+"user/configPwd", 3);
                        showProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hides the progress dialog first on every reply, then branches on the action passed to
     * makePost. These responses carry a numeric code field, where 1 means success. A non-JSON
     * body, or one without code, is caught and only printed.
     */
    @Override
    public void success(String data, int action) {
        hideProgressDialog();
        Log.v(TAG, "原始数据==》" + data);
        if(action==0) {
            try {
                JSONObject obj = new JSONObject(data);
                if (obj.getInt("code") == 1) {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    // The hash is recomputed from the field's current text when the reply arrives,
                    // not stored from the request.
                    intent.putExtra("oldPassWord", DigestUtils.md5Hex(pwd_old.getText().toString()));
                    intent.putExtra("type",1);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "密码填写错误", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }if(action==3) {
            try {
                JSONObject obj = new JSONObject(data);
                // On success both branches start BindPhoneActivity with the same two extras; only
                // the failure message differs between them.
                if (obj.getInt("code") == 1) {
                    Intent intent = new Intent(this, BindPhoneActivity.class);
                    intent.putExtra("oldPassWord", DigestUtils.md5Hex(pwd_old.getText().toString()));
                    intent.putExtra("type",1);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "设置密码失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Also hides the progress dialog, so a failed request does not leave it showing.
     */
    @Override
    public void failed(String msg, int action) {
        hideProgressDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 返回
     *
     * @param v
     */
    public void back(View v) {
        // The right-push animation pair is applied after finish() to animate leaving this screen.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
