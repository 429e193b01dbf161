/*
 * Password step of binding a phone number: the user types a password, and the screen sends it with
 * the phone number it received in its launch intent. The password must be at least six ASCII
 * letters or digits. It is MD5-hashed, packed into JSON with the app id and the stored user token,
 * AES-encoded and posted through HttpProxy, which answers through success or failed with action 0.
 * On errCode 0 the screen records a registration event and opens MainActivity. findView must run
 * before setDate, because the title view that setDate fills is looked up there.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.standard.MainActivity;

import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入密码
 */
public class BindPhoneNunberActivty3 extends BaseActivity implements NetWorkInterface{
    /**
     * Title TextView looked up by an id from com.yongchun.library's R class; null until findView
     * runs.
     */
    private TextView mTittle;
private Button mReady_regBut;
    private static final String TAG = "BindPhoneNunberActivty3";
    private ImageButton btn_reister_hide_password;
    private ImageButton btn_reister_show_password;
    EditText edit_phone_pwd;
    /**
     * Raw password text captured on each button press; only the format check reads it, while the
     * request re-reads the field.
     */
    String mPwd;

    /**
     * Handles the bind response, and errCode selects the outcome. A body that is not JSON, or has
     * no errCode, is caught as JSONException and only printed, so the user sees nothing.
     */
    @Override
    public void success(String json, int action) {
        Log.v(TAG, "原始数据==》" + json);
        try {
            JSONObject jb = new JSONObject(json);
            if (jb.getInt("errCode") == 0) {// 绑定成功
                Log.v(TAG, "解密前==》" + jb.getString("data"));
                // The data payload is AES-decoded only for the log; nothing else reads it.
                Log.v(TAG, "解密后==》" + AES.decode(jb.getString("data")));
                // Reports the successful bind to MAN analytics as a user registration before
                // leaving the screen.
                MANService manService = MANServiceProvider.getService();
                manService.getMANAnalytics().userRegister("注册");
                Intent intent = new Intent(this, MainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the back stack, the
                // activities above it are cleared, including this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
            } else if (jb.getInt("errCode") == 40042) {// 手机已经存在（已注册）
                // Code 40042 (phone already registered) is only logged; the user gets no message
                // and stays on this screen.
                Log.v(TAG, "================手机号已存在=============");
            } else {// 失败/未知错误(这里可根据返回的展示给用户)
                Toast.makeText(this, "手机号绑定失败", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the error message as given, with no retry.
     */
    @Override
    public void failed(String msg, int action) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void findView() {
        // setContentView has to come first so that the findViewById calls below find the views of
        // this layout.
        setContentView(R.layout.bind_phone_layout_three);
        mReady_regBut = (Button)findViewById(R.id.ready_reg);
        btn_reister_hide_password = (ImageButton) findViewById(R.id.btn_reister_hide_password);
        btn_reister_show_password = (ImageButton) findViewById(R.id.btn_reister_show_password);
        edit_phone_pwd = (EditText) findViewById(R.id.edit_phone_pwd);
        // Places the cursor after any text already in the field.
        edit_phone_pwd.setSelection(edit_phone_pwd.getText().length());
        mTittle =(TextView)findViewById(com.yongchun.library.R.id.title) ;
    }

    @Override
    protected void setDate() {
        mTittle.setText("绑定手机");

    }

    @Override
    protected void control() {
        // The two eye buttons take turns: clicking one reveals or masks the password, hides itself
        // and shows the other, so only one is visible at a time.
        btn_reister_hide_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_reister_show_password.setVisibility(View.VISIBLE);
                btn_reister_hide_password.setVisibility(View.INVISIBLE);
                edit_phone_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Changing the input type can move the cursor, so it is put back at the end.
                edit_phone_pwd.setSelection(edit_phone_pwd.getText().length());
            }
        });
        btn_reister_show_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_reister_show_password.setVisibility(View.INVISIBLE);
                btn_reister_hide_password.setVisibility(View.VISIBLE);
                edit_phone_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edit_phone_pwd.setSelection(edit_phone_pwd.getText().length());
            }
        });
        mReady_regBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPwd =edit_phone_pwd.getText().toString();
                // Accepts only six or more characters, each an ASCII letter or digit. matches()
                // needs the whole string to fit, so "abc123" passes, while "abc12" (too short) and
                // "abc 123" (space) are rejected.
                if(edit_phone_pwd.getText() == null || edit_phone_pwd.getText().length()<6 || !Pattern.compile("[a-zA-Z0-9]*").matcher(mPwd).matches()){

                    Toast.makeText(BindPhoneNunberActivty3.this,"密码格式有误，请输入正确的密码",Toast.LENGTH_SHORT).show();
                }  else {
                    JSONObject json = new JSONObject();

                    try {
                        // Phone number comes from the launch intent extra mPhone; if it is absent
                        // the value is null and JSONObject.put drops the key.
                        json.put("userPhone", getIntent().getStringExtra("mPhone"));
                        // Only the MD5 hex digest of the password goes into the request, not the
                        // typed text.
                        json.put("userPwd", DigestUtils.md5Hex(edit_phone_pwd.getText().toString()));
                        json.put("appId", Config.APPID);
                        json.put("userToken", UserInfoManager.getUser(BindPhoneNunberActivty3.this).getUserToken());
                        // The whole JSON string is AES-encoded and sent as the request body.
                        String jsonContentAfterAes = AES.encode(json.toString());
                        Log.v(TAG, "加密后==>" + jsonContentAfterAes);
                        HttpProxy mHttpProxy = new HttpProxy();
                        // Action code 0 is echoed back to success or failed; this screen makes
                        // only this one request, so the handlers do not branch on it.
                        mHttpProxy.makePost(BindPhoneNunberActivty3.this, jsonContentAfterAes, "http://api.service.example:8060/core/user/bindPhone", 0);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        });

    }
    /**
     * Shows a dialog that cannot be cancelled by the back key or an outside touch, so the user has
     * to pick one of its two buttons.
     */
    public void back(View view) {
        View convertView = View.inflate(this, R.layout.diolog_register_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setCancelable(false)
                .setView(convertView).create();
        dialog.show();
        TextView mLogB = (TextView) convertView.findViewById(R.id.mLogB);
        mLogB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLogB calls UserInfoManager.logainAgain with false before closing, while mCanleB
                // below only closes. Both dismiss the dialog before finish() so it is not left
                // attached to a finishing activity.
                UserInfoManager.logainAgain(BindPhoneNunberActivty3.this,false);
                dialog.dismiss();
                finish();
            }
        });
        TextView mCanleB = (TextView) convertView.findViewById(R.id.mCanleB);
        mCanleB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
