/*
 * First step of password recovery: it checks the typed phone number and passes it to
 * GetPassWordTwoActivity.
 */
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
 * 功能描述：找回密码第一步，输入手机号。
 * Opened from the login error dialog; an 11-digit phone goes on to GetPassWordTwoActivity
 * ("IPhoneNum"), which sends the code.
 */
public class GetPassWordActivity extends BaseActivity {

    private TextView mBackTV;
    private EditText mPhoneET;
    private Button mNextB;

    @Override
    protected void findView() {
        setContentView(R.layout.get_pass_word_layout);
        mBackTV = (TextView) findViewById(R.id.back_tv);
        mPhoneET = (EditText) findViewById(R.id.get_pass_word_phone);
        mNextB = (Button) findViewById(R.id.get_pass_word_next);
    }

    @Override
    protected void setDate() {
    }

    @Override
    protected void control() {
        mBackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNextB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneET.getText().toString().trim();
                // The trimmed input must be exactly 11 digits starting with 1: "10000000000"
                // passes, while a 10-digit number or one starting with 2 fails.
                if (!phone.matches("1\\d{10}")) {
                    Toast.makeText(GetPassWordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(GetPassWordActivity.this, GetPassWordTwoActivity.class);
                intent.putExtra("IPhoneNum", phone);
                startActivity(intent);
                // Finishing here means that back from the next step leaves the recovery flow
                // instead of returning to this screen.
                finish();
            }
        });
    }
}
