/*
 * Second step of changing the phone number: validates the new number the user types, then asks the
 * server whether it is already bound. The request is JSON with fixed SMS fields, the number and
 * the app id, AES-encoded and posted through HttpProxy with action 0. On errCode 0, success passes
 * the number, plus the oldPassWord extra this screen was launched with, to
 * ChangePhoneNumberActivity3 and closes itself. Any other code shows a message and keeps the user
 * here.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.utils.StringUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumberActivity2 extends BaseActivity implements NetWorkInterface {
    private static String TAG = "ChangePhoneNumberActivity2";
    private EditText miphoneText;
    private ImageView mClearBtn;
    private TextView mTitle;
    private Button mGetBut;
    /**
     * Number from the last press of the check button; success re-reads it from the field before
     * forwarding.
     */
    private String mPhoneS;
    private String passWord;
    String phone = null;
    @Override
    protected void findView() {
        setContentView(R.layout.change_phone_layout_two);
        miphoneText = (EditText) findViewById(R.id.iphone);
        mClearBtn = (ImageView) findViewById(R.id.clear_but);
        mTitle = (TextView)findViewById(com.yongchun.library.R.id.title);
        mGetBut = (Button) findViewById(R.id.yanzheng_btn);
    }
    @Override
    protected void setDate() {
        mTitle.setText("更换手机号");
    }

    @Override
    protected void control() {
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miphoneText.setText("");
            }
        });
        mGetBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneS =miphoneText.getText().toString();
                // The number must be exactly 11 digits, or a plus sign followed by three or more
                // digits. So "12345678901" passes, while "1234567890" (ten digits) and "+12" fail;
                // an empty string already fails the pattern.
                if(!Pattern.compile("(\\d{11})|(\\+\\d{3,})").matcher(mPhoneS).matches() || StringUtil.isEmptyAfterTrim(mPhoneS) ){
                    Toast.makeText(ChangePhoneNumberActivity2.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }else if(UserInfoManager.getUser(ChangePhoneNumberActivity2.this).getUserPhone().equals(mPhoneS)){
                    Toast.makeText(ChangePhoneNumberActivity2.this,"该手机号与当前绑定的手机号相同",Toast.LENGTH_SHORT).show();
                }else {

                    JSONObject json = new JSONObject();

                    try {
                        // smsType, signName and templateCode are sent as fixed values alongside
                        // the number.
                        json.put("smsType", "1");
                        json.put("signName", "在大理");
                        json.put("templateCode", "SMS_8265825");
                        json.put("userPhone", miphoneText.getText().toString());
                        json.put("appId", Config.APPID);
                        Log.v(TAG, "加密前==>" + json.toString());
                        // The whole JSON string is AES-encoded before posting.
                        String jsonContentAfterAes = AES.encode(json.toString());
                        Log.v(TAG, "加密后==>" + jsonContentAfterAes);
                        HttpProxy mHttpProxy = new HttpProxy();
                        mHttpProxy.makePost(ChangePhoneNumberActivity2.this, jsonContentAfterAes, "http://api.service.example:8060/core/user/checkPhoneExist", 0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * 返回
     *
     * @param v
     */
    public void back(View v) {
        finish();

        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * errCode 40042 means the number is already bound, and 0 means it is free and the flow moves
     * on. Any other code shows the server's errMsg. Parsing errors are only printed.
     */
    @Override
    public void success(String json, int action) {
        try {

            JSONObject jb = new JSONObject(json);
            // 40042: 手机号已被绑定
            if (jb.getInt("errCode")==40042){
                Toast.makeText(this, "此手机已被绑定，请更换新的手机号码", Toast.LENGTH_SHORT).show();
            }
            else if (jb.getInt("errCode")==0){
                Intent intent =new Intent(ChangePhoneNumberActivity2.this,ChangePhoneNumberActivity3.class);
                mPhoneS =miphoneText.getText().toString();
               // The password hash is not entered on this screen; it is passed through from this
               // intent's oldPassWord extra under the key password.
               passWord  =getIntent().getStringExtra("oldPassWord");
                intent.putExtra("IPhoneNum",mPhoneS);
                intent.putExtra("password",passWord);
                startActivity(intent);
                // Uses the left-push animation for moving forward. finish() drops this screen from
                // the back stack, so going back from the next step skips it.
                this.overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                finish();
            } else {// 失败(这里根据返回的错误码来进行判断)
                Toast.makeText(this, jb.getString("errMsg"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



    }


    /**
     * Network failures are ignored here: no message is shown and the button can be pressed again.
     */
    @Override
    public void failed(String msg, int action) {

    }
}
