/*
 * Final sign-up step. The user sets a password, which is checked locally, MD5-hashed and posted
 * together with the phone number from the "mPhone" extra. The network layer reports back through
 * success or failed. A reply with code 1 records a registration analytics event and leaves the
 * screen. Where it goes depends on the "regionId" extra read in findView: with a region,
 * MainActivity opens; without one, SelectCityActivity opens. The skip link takes the same route
 * without setting a password.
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
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.standard.MainActivity;
import com.miletra.standard.switchcity.SelectCityActivity;
import com.miletra.standard.switchcity.model.CityDataModel;

import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码页面
 */
public class RegisterThreeActivity extends BaseActivity implements NetWorkInterface {


    private static final String TAG = "RegisterThreeActivity";
    EditText edit_phone_pwd;
    String mPwd;
    private ImageButton btn_reister_hide_password;
    private ImageButton btn_reister_show_password;
    private Button mReady_regBut;
    TextView mJump;
    /**
     * Null or empty sends the user to city selection instead of the main screen, both after
     * registration and on skip.
     */
    private String regionId;
    private boolean isThirdLogin = false;

    @Override
    public void success(String json, int value) {
        Log.v(TAG, "原始数据==》" + json);
        try {
            JSONObject j = new JSONObject(json);
            // Only code 1 counts as success; other codes show the failure toast and keep the
            // screen open. A reply without a numeric code throws JSONException, which is only
            // logged.
            if (j.getInt("code") == 1) {
                MANService manService = MANServiceProvider.getService();
                manService.getMANAnalytics().userRegister("注册");
                // The region is written both through CityDataModel and into the static
                // CommonConstant.NEWSTYPE.REGION_ID, so readers of either see the new value before
                // MainActivity starts.
                if (!StringUtil.isEmpty(regionId)) {
                    CityDataModel.getInstance(this).setRegionIdSP(regionId);
                    CommonConstant.NEWSTYPE.REGION_ID = regionId;
                    Intent intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP closes any activities above an existing MainActivity in this task
                    // instead of stacking another one on them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intent = new Intent(this, SelectCityActivity.class);
                    // The picker is started in a new task with type 0, the same extra the skip
                    // link passes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    finish();
                }
            } else {
                Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the network layer's message as is; the password field keeps its text, so the user can
     * tap register again.
     */
    @Override
    public void failed(String msg, int value) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the views and reads the extras; control() attaches listeners to these fields, so this
     * must have run first.
     */
    @Override
    protected void findView() {
        setContentView(R.layout.set_password);
        mReady_regBut = (Button) findViewById(R.id.ready_reg);
        btn_reister_hide_password = (ImageButton) findViewById(R.id.btn_reister_hide_password);
        btn_reister_show_password = (ImageButton) findViewById(R.id.btn_reister_show_password);
        edit_phone_pwd = (EditText) findViewById(R.id.edit_phone_pwd);
        edit_phone_pwd.setSelection(edit_phone_pwd.getText().length());
        mJump = (TextView) findViewById(R.id.jump);
        // The skip link is made visible unconditionally, so skipping is offered whatever the
        // layout default is.
        mJump.setVisibility(View.VISIBLE);
        isThirdLogin = getIntent().getBooleanExtra("isThirdLogin", false);
        regionId = getIntent().getStringExtra("regionId");
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void control() {
        // Only one of the two eye buttons is visible at a time; each click swaps their visibility
        // and switches the field between clear and masked text.
        btn_reister_hide_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_reister_show_password.setVisibility(View.VISIBLE);
                btn_reister_hide_password.setVisibility(View.INVISIBLE);
                // Changing the input type can move the caret, so setSelection puts it back after
                // the last character.
                edit_phone_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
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
                mPwd = edit_phone_pwd.getText().toString();
                // Accepts six or more characters made only of ASCII letters and digits, with no
                // upper limit; matches() requires the whole string to fit. For example, "abc12"
                // fails on length, "abc12!" fails on the symbol, and "abc123" passes.
                if (edit_phone_pwd.getText() != null && edit_phone_pwd.getText().length() >= 6 && Pattern.compile("[a-zA-Z0-9]*").matcher(mPwd).matches()) {
                    JSONObject json = new JSONObject();
                    try {
                        // The body carries the lowercase hex MD5 of the password rather than the
                        // plain text, next to the phone passed in by the verification screen.
                        json.put("userPwd", DigestUtils.md5Hex(edit_phone_pwd.getText().toString()));
                        json.put("userPhone", getIntent().getStringExtra("mPhone"));
                        String s = json.toString();
                        HttpProxy mHttpProxy = new HttpProxy();
                        mHttpProxy.makePost(RegisterThreeActivity.this, s, Config.LOGIN_URL + "/user/configPwd", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(RegisterThreeActivity.this, "密码格式有误，请输入正确的密码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as a successful registration in success, with the branches in the
                // opposite order.
                if (StringUtil.isEmpty(regionId)) {
                    Intent intent = new Intent(RegisterThreeActivity.this, SelectCityActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    finish();
                } else {
                    CityDataModel.getInstance(RegisterThreeActivity.this).setRegionIdSP(regionId);
                    CommonConstant.NEWSTYPE.REGION_ID = regionId;
                    Intent intent = new Intent(RegisterThreeActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    public void back(View view) {
        View lonV = View.inflate(this, R.layout.diolog_register_layout, null);
        // Not cancelable, so the back key and outside taps cannot close it; both dialog buttons
        // dismiss it and finish this screen.
        final AlertDialog ad = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setCancelable(false).setView(lonV).create();
        ad.show();
        TextView mLogB = (TextView) lonV.findViewById(R.id.mLogB);
        mLogB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button calls UserInfoManager.logainAgain before closing; the cancel
                // button just closes.
                UserInfoManager.logainAgain(RegisterThreeActivity.this, false);
                ad.dismiss();
                finish();
            }
        });
        TextView mCanleB = (TextView) lonV.findViewById(R.id.mCanleB);
        mCanleB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                finish();
            }
        });
    }
}
