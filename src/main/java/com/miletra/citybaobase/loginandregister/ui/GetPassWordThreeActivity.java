/*
 * Last step of password recovery: the user types a new password of at least six characters, and
 * its MD5 hex digest is posted with the phone number from the previous screen to the login
 * service's configPwd endpoint. findView binds the views, setDate sets the title and control wires
 * the show/hide toggle and the submit button. setDate uses the title view bound in findView, so
 * findView has to run first. HttpProxy reports back through success or failed on this activity. A
 * response with code 1 opens LoginActivity, and any other code shows the server's errMsg.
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
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.standard.login.LoginActivity;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：找回密码设置密码
 */
public class GetPassWordThreeActivity extends BaseActivity implements NetWorkInterface {

    private Button mReadySet;
    private TextView mTitleText;
    private String TAG = "GetPassWord";
    /**
     * Holds the new password; it is read when submitting and masked or shown by the two toggle
     * buttons.
     */
    EditText edit_phone_pwd;
    private ImageButton btn_reister_hide_password;
    private ImageButton btn_reister_show_password;

    @Override
    protected void findView() {
        setContentView(R.layout.recover_password);
        mReadySet = (Button) findViewById(R.id.ready_set);
        mTitleText = (TextView) findViewById(com.yongchun.library.R.id.title);
        edit_phone_pwd = (EditText) findViewById(R.id.edit_phone_pwd);
        btn_reister_hide_password= (ImageButton) findViewById(R.id.btn_reister_hide_password);
        btn_reister_show_password= (ImageButton) findViewById(R.id.btn_reister_show_password);

    }

    @Override
    protected void setDate() {
        mTitleText.setText("设置密码");

    }

    @Override
    protected void control() {

        // Clicking this button reveals the password by switching to a visible-password input type.
        // It then hides itself and shows the other button in its place.
        btn_reister_hide_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_reister_show_password.setVisibility(View.VISIBLE);
                btn_reister_hide_password.setVisibility(View.INVISIBLE);
                //显示密码
                edit_phone_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Puts the cursor after the last character once the input type has changed, so
                // typing continues at the end of the field.
                edit_phone_pwd.setSelection(edit_phone_pwd.getText().length());
            }
        });
        // Reverse of the handler above: it masks the password again and swaps the two buttons
        // back.
        btn_reister_show_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_reister_show_password.setVisibility(View.INVISIBLE);
                btn_reister_hide_password.setVisibility(View.VISIBLE);
                //隐藏密码
                edit_phone_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edit_phone_pwd.setSelection(edit_phone_pwd.getText().length());
            }
        });


        mReadySet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked. Null text or fewer than six characters gets the
                // format toast, so "12345" (5 chars) is rejected and "123456" passes.
                if (edit_phone_pwd.getText() != null&&edit_phone_pwd.getText().length()>=6){
                    JSONObject json = new JSONObject();
                    try {
                        // The request carries the 32-character lowercase MD5 hex of the typed text
                        // rather than the text itself.
                        json.put("userPwd", DigestUtils.md5Hex(edit_phone_pwd.getText().toString()));
                        // GetPassWordTwoActivity puts mPhone from its displayed phone number. If
                        // the extra is absent, getStringExtra returns null.
                        json.put("userPhone",getIntent().getStringExtra("mPhone"));
                        json.put("userToken", null);
                        HttpProxy mHttpProxy = new HttpProxy();
                        // Action 0 is passed back to success/failed. This screen sends only one
                        // kind of request, so the handlers ignore it.
                        mHttpProxy.makePost(GetPassWordThreeActivity.this,json.toString(),Config.LOGIN_URL+"user/configPwd",0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(GetPassWordThreeActivity.this,"密码格式有误，请输入正确的密码",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void back(View view) {
        finish();
        // Called right after finish() so that leaving this screen uses the push-right animation
        // pair.
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    @Override
    public void success(String resultmsg, int action) {
        Log.v(TAG,"原始数据==》"+resultmsg);
        try {
            JSONObject j=new JSONObject(resultmsg);
            // A response without a code field throws JSONException. It is only printed, so the
            // user sees nothing.
            if (j.getInt("code")==1){
                // data must be present: getString throws if it is missing, and the navigation
                // below is then skipped.
                Log.v(TAG,"解密前==》"+j.getString("data"));
               Intent intent=new Intent(this,LoginActivity.class);
                startActivity(intent);
                Toast.makeText(this,"密码找回成功",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this,j.getString("errMsg"),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failed(String resultMes, int action) {
        // The proxy's failure message is shown as-is.
        Toast.makeText(GetPassWordThreeActivity.this,resultMes, Toast.LENGTH_SHORT).show();
    }
}
