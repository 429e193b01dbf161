/*
 * Third step of changing the account phone. It sends an SMS code to the new number as soon as the
 * screen loads and keeps the decrypted code from the reply. Only when the typed code equals that
 * stored code does it post the new phone together with the password and the user token. Both
 * requests go through HttpProxy and come back to success or failed tagged with an action number: 0
 * for the code and 1 for the change. On a successful change, the cached user gets the new phone
 * and is saved, and the app returns to MainActivity.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.standard.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换手机号 第三步 (ChangePhoneNumberActivity2: IPhoneNum, password = md5 of the old password):
 * the SMS code of the new phone (compared on the phone, like RegisterTwoActivity), then the change
 * is posted to the old AES host.
 */
public class ChangePhoneNumberActivity3 extends BaseActivity implements NetWorkInterface {
    private static final String TAG = "ChangePhoneNumberActivity3";
    private TextView mTitle;
    private TextView mPhoneTV;
    private EditText mCodeET;
    private Button mGetCodeB;
    private Button mReadyB;
    /**
     * The new number passed from the previous step as IPhoneNum. It is both shown and sent in the
     * two requests.
     */
    private String mPhoneS;
    /**
     * The password extra from the previous step; changePhone sends an empty string when it is
     * absent.
     */
    private String passWord;
    private String mMessageCode;//解密验证码
    /**
     * Kept so that onDestroy can cancel the countdown; each send assigns a new timer.
     */
    private CountDownTimer timer;

    @Override
    protected void findView() {
        setContentView(R.layout.change_phone_layout_three);
        mTitle = (TextView) findViewById(com.yongchun.library.R.id.title);
        mPhoneTV = (TextView) findViewById(R.id.change_phone_three_phone);
        mCodeET = (EditText) findViewById(R.id.change_phone_three_code);
        mGetCodeB = (Button) findViewById(R.id.change_phone_three_get_code);
        mReadyB = (Button) findViewById(R.id.change_phone_three_ok);
    }

    @Override
    protected void setDate() {
        mTitle.setText("更换手机号");
        mPhoneS = getIntent().getStringExtra("IPhoneNum");
        passWord = getIntent().getStringExtra("password");
        mPhoneTV.setText(mPhoneS);
        // Sends the first code right away, so the user does not have to press the button.
        getMessageCode();
    }

    @Override
    protected void control() {
        mGetCodeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMessageCode();
            }
        });
        // Until a successful code reply arrives, mMessageCode is null and every entry is rejected.
        // After a resend, the code from the latest successful reply is the one compared.
        mReadyB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断验证码
                if (mMessageCode != null && mMessageCode.equals(mCodeET.getText().toString())) {
                    changePhone();
                } else {
                    Toast.makeText(ChangePhoneNumberActivity3.this, "输入验证码错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** 获取短信验证码，60秒后可重发 */
    private void getMessageCode() {
        Toast.makeText(this, "我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
        // The button stays disabled for the whole countdown, so another code cannot be requested
        // from it within 60 seconds.
        mGetCodeB.setEnabled(false);
        // Runs 60000 ms in total with a tick every 1000 ms. The label shows whole seconds by
        // integer division, so 45500 ms left shows 45. onFinish re-enables the button.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCodeB.setText(getString(R.string.later_try, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mGetCodeB.setEnabled(true);
                mGetCodeB.setText(getString(R.string.resend));
            }
        }.start();
        JSONObject json = new JSONObject();
        try {
            json.put("userPhone", mPhoneS);
            json.put("smsType", "1");
            json.put("signName", "城市宝");
            json.put("templateCode", "SMS_8265825");
            Log.v(TAG, "加密前==>" + json.toString());
            // The JSON is AES-encoded before posting, and success decodes the reply's data field
            // the same way.
            String s = AES.encode(json.toString());
            // Action 0 sends this reply to the code branch in success.
            new HttpProxy().makePost(this, s, "http://api.smsgateway.example:8061/sdk/sms/getCode", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 更换绑定的手机号 */
    private void changePhone() {
        JSONObject json = new JSONObject();
        try {
            json.put("userPhone", mPhoneS);
            // A missing password is sent as an empty string, so the key is still present.
            json.put("userPwd", passWord == null ? "" : passWord);
            json.put("appId", Config.APPID);
            json.put("userToken", UserInfoManager.getUser(this).getUserToken());
            String s = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + s);
            // The dialog is hidden again in success for action 1, or in failed.
            showProgressDialog();
            // Action 1 sends this reply to the change-phone branch in success.
            new HttpProxy().makePost(this, s, "http://api.service.example:8060/core/user/replacePhone", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String json, int action) {
        Log.v(TAG, "原始数据==》" + json);
        try {
            JSONObject j = new JSONObject(json);
            if (action == 0) {
                // Any nonzero errCode on the code request is shown as the too-frequent message,
                // whatever its cause.
                if (j.getInt("errCode") == 0) {
                    // Storing the decoded code is what lets the confirm button accept the typed
                    // input.
                    mMessageCode = AES.decode(j.getString("data"));
                } else {
                    Toast.makeText(this, "发送过于频繁，请60秒之后再试", Toast.LENGTH_SHORT).show();
                }
            } else if (action == 1) {
                hideProgressDialog();
                if (j.getInt("errCode") == 0) {// 更换成功
                    // Updates the in-memory user first, then saveDate persists it.
                    UserInfoManager.getUser(this).setUserPhone(mPhoneS);
                    UserInfoManager.saveDate();
                    Toast.makeText(this, "手机号更换成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP finishes the activities above an existing MainActivity in the
                    // task, so the change-phone steps are closed along with this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (j.getInt("errCode") == 40042) {// 手机号已被绑定
                    Toast.makeText(this, "此手机已被绑定，请更换新的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    // Shows the server's errMsg when present, and otherwise a generic failure
                    // text.
                    Toast.makeText(this, j.optString("errMsg", "手机号更换失败"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON or has no errCode is only printed; the user sees
            // nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void failed(String msg, int action) {
        // Runs for both actions, including the code request, which never showed a dialog.
        hideProgressDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onTick and onFinish from touching the button after the screen
        // is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
