/*
 * Lets a logged-in user change a password or set one for the first time, picking the mode from
 * whether the stored user already has one. A valid tap hashes the new password into mNewPwdMd5 and
 * then sends either the old hash as action 0 or the new hash as action 1. When the check returns
 * code 1, success chains action 0 into action 1, so mNewPwdMd5 carries the new hash across both
 * requests.
 */
package com.miletra.citybaobase.setting.ui;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.greendao.User;

import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码: a user with a password first has the old one checked (user/checkUserPwd), then the new
 * one is set (user/configPwd, 6 or more letters and digits); the new md5 is kept on the stored user.
 */
public class EditPwdActivity extends BaseActivity implements NetWorkInterface {
    private static final String TAG = "EditPwdActivity";
    private TextView mTitleTV;
    private EditText mOldPwdET;
    private EditText mNewPwdET;
    private Button mReadyB;
    /**
     * Decided once in setDate; it sets the title, the old-password field's visibility and whether
     * the check step runs.
     */
    private boolean hasPwd;
    private String mNewPwdMd5;

    @Override
    protected void findView() {
        setContentView(R.layout.edit_pwd_layout);
        mTitleTV = (TextView) findViewById(com.yongchun.library.R.id.title);
        mOldPwdET = (EditText) findViewById(R.id.edit_pwd_old);
        mNewPwdET = (EditText) findViewById(R.id.edit_pwd_new);
        mReadyB = (Button) findViewById(R.id.edit_pwd_ok);
    }

    @Override
    protected void setDate() {
        User user = UserInfoManager.getUser(this);
        // Without a stored user nothing is set up: the login prompt is raised and the screen
        // closes, and the return keeps the code below from reading the null user.
        if (user == null) {
            // 未登录
            UserInfoManager.logainAgain(this, false);
            finish();
            return;
        }
        // Both a null and an empty stored password count as none.
        hasPwd = user.getUserPwd() != null && !user.getUserPwd().isEmpty();
        if (hasPwd) {
            mTitleTV.setText("修改密码");
            mOldPwdET.setVisibility(View.VISIBLE);
        } else {
            mTitleTV.setText("设置密码");
            mOldPwdET.setVisibility(View.GONE);
        }
    }

    @Override
    protected void control() {
        mReadyB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = mNewPwdET.getText().toString();
                if (hasPwd && mOldPwdET.getText().toString().isEmpty()) {
                    Toast.makeText(EditPwdActivity.this, "请填写原密码", Toast.LENGTH_SHORT).show();
                } else if (newPwd.length() < 6 || !Pattern.compile("[a-zA-Z0-9]*").matcher(newPwd).matches()) {
                    Toast.makeText(EditPwdActivity.this, "密码格式有误，请输入正确的密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Hashed before branching so configPwd sends the same value whether it runs
                    // now or after the check.
                    mNewPwdMd5 = DigestUtils.md5Hex(newPwd);
                    if (hasPwd) {
                        post(DigestUtils.md5Hex(mOldPwdET.getText().toString()), "user/checkUserPwd", 0);
                    } else {
                        post(mNewPwdMd5, "user/configPwd", 1);
                    }
                }
            }
        });
    }

    /** action 0 = 校验原密码, 1 = 设置新密码 */
    private void post(String pwdMd5, String path, int action) {
        JSONObject json = new JSONObject();
        try {
            json.put("userToken", UserInfoManager.getUser(this).getUserToken());
            json.put("userPwd", pwdMd5);
            // The dialog is shown only once the JSON is built, so a JSONException leaves none
            // open.
            showProgressDialog();
            new HttpProxy().makePost(this, json.toString(), Config.LOGIN_URL + path, action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String data, int action) {
        // Hidden before parsing so every reply closes it; after a passed check, post shows it
        // again for the second request.
        hideProgressDialog();
        Log.v(TAG, "原始数据==》" + data);
        try {
            JSONObject obj = new JSONObject(data);
            if (action == 0) {
                if (obj.getInt("code") == 1) {
                    post(mNewPwdMd5, "user/configPwd", 1);
                } else {
                    Toast.makeText(this, "原密码填写错误", Toast.LENGTH_SHORT).show();
                }
            } else if (action == 1) {
                if (obj.getInt("code") == 1) {
                    // The new hash is written to the stored user and persisted, so the next visit
                    // finds hasPwd true.
                    UserInfoManager.getUser(this).setUserPwd(mNewPwdMd5);
                    UserInfoManager.saveDate();
                    Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void failed(String msg, int action) {
        hideProgressDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
