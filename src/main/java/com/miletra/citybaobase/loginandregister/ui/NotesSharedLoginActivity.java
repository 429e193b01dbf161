/*
 * Tells a user whose phone number is already registered in a sibling app that the same account can
 * log in, shows the number, and hands it on to the code login screen. setDate and control use the
 * views bound in findView, so findView must run before them.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.standard.login_new.CodeLoginActivity;

/**
 * 手机号已在旗下其他 APP 注册过 (RegisterOneActivity: appName, otherAppId, phoneNumber, tittle):
 * shows the phone and logs in with the same account through CodeLoginActivity ("Phone").
 */
public class NotesSharedLoginActivity extends BaseActivity {
    private static final String TAG = "NotesSharedLogin";
    private TextView mTitleTV;
    private TextView mTextTV;
    private TextView mPhoneTV;
    private Button mLoginB;
    /**
     * Read from the phoneNumber extra in setDate and forwarded by the login button, so it is null
     * if the caller sent no number.
     */
    private String mPhone;

    @Override
    protected void findView() {
        setContentView(R.layout.notes_shared_login_layout);
        mTitleTV = (TextView) findViewById(com.yongchun.library.R.id.title);
        mTextTV = (TextView) findViewById(R.id.notes_shared_login_text);
        mPhoneTV = (TextView) findViewById(R.id.notes_shared_login_phone);
        mLoginB = (Button) findViewById(R.id.notes_shared_login_btn);
    }

    @Override
    protected void setDate() {
        // The title is replaced only when the tittle extra exists; otherwise the layout's own text
        // stays.
        if (getIntent().getStringExtra("tittle") != null) {
            mTitleTV.setText(getIntent().getStringExtra("tittle"));
        }
        mPhone = getIntent().getStringExtra("phoneNumber");
        String appName = getIntent().getStringExtra("appName");
        Log.v(TAG, "otherAppId==>" + getIntent().getStringExtra("otherAppId"));
        // A missing appName leaves the brackets empty instead of printing null.
        mTextTV.setText("检测到您已经注册过城市宝旗下的其他APP:【" + (appName == null ? "" : appName)
                + "】,可用该账户直接登录");
        mPhoneTV.setText(mPhone);
    }

    @Override
    protected void control() {
        mLoginB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotesSharedLoginActivity.this, CodeLoginActivity.class);
                intent.putExtra("Phone", mPhone);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so backing out of code login
                // does not return here.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
