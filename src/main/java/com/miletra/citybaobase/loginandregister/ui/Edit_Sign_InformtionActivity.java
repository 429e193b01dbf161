package com.miletra.citybaobase.loginandregister.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;

/**
 * 修改个性签名: the text comes in as "sign" and goes back as "mydata" with RESULT_OK
 * (IndividualCenterActivity request code 4).
 */
public class Edit_Sign_InformtionActivity extends BaseActivity {
    private TextView mTitleTV;
    private EditText mContentET;
    private Button mSaveB;

    @Override
    protected void findView() {
        setContentView(R.layout.edit_sign_informtion_layout);
        mTitleTV = (TextView) findViewById(com.yongchun.library.R.id.title);
        mContentET = (EditText) findViewById(R.id.edit_sign_informtion_content);
        mSaveB = (Button) findViewById(R.id.edit_sign_informtion_save);
    }

    @Override
    protected void setDate() {
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            mTitleTV.setText(title);
        }
        String sign = getIntent().getStringExtra("sign");
        if (sign != null) {
            mContentET.setText(sign);
            mContentET.setSelection(mContentET.getText().length());
        }
    }

    @Override
    protected void control() {
        mSaveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sign = mContentET.getText().toString().trim();
                if (sign.isEmpty()) {
                    Toast.makeText(Edit_Sign_InformtionActivity.this, "个性签名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("mydata", sign);
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    // 返回键: 不修改
    public void back(View view) {
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
