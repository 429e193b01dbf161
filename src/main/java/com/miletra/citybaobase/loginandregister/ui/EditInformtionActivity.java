/*
 * Lets the user edit one line of text and returns the trimmed text to the caller as a result, or
 * cancels. The layout lookup and the empty-text toast are overridable hooks, findView(int, int,
 * int) and emptyMessage. A subclass can therefore reuse the same save and back logic with its own
 * screen.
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
 * 修改昵称: the text comes in as "sign" and goes back as "mydata" with RESULT_OK
 * (IndividualCenterActivity request code 3).
 */
public class EditInformtionActivity extends BaseActivity {
    private TextView mTitleTV;
    private EditText mContentET;
    private Button mSaveB;

    @Override
    protected void findView() {
        findView(R.layout.edit_informtion_layout, R.id.edit_informtion_content, R.id.edit_informtion_save);
    }

    /** The screen's layout with its text field and save button (Edit_Sign_InformtionActivity has its own). */
    protected void findView(int layout, int content, int save) {
        setContentView(layout);
        mTitleTV = (TextView) findViewById(com.yongchun.library.R.id.title);
        mContentET = (EditText) findViewById(content);
        mSaveB = (Button) findViewById(save);
    }

    /** The toast when the text is empty. */
    protected String emptyMessage() {
        return "昵称不能为空";
    }

    @Override
    protected void setDate() {
        // Both extras are optional. Without title, the layout's title stays; without sign, the
        // field starts empty.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            mTitleTV.setText(title);
        }
        String sign = getIntent().getStringExtra("sign");
        if (sign != null) {
            mContentET.setText(sign);
            // Places the cursor after the prefilled text.
            mContentET.setSelection(mContentET.getText().length());
        }
    }

    @Override
    protected void control() {
        mSaveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty; for example, "  Tom " is
                // returned as "Tom".
                String name = mContentET.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(EditInformtionActivity.this, emptyMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("mydata", name);
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    // 返回键: 不修改
    public void back(View view) {
        // RESULT_CANCELED lets the caller tell a back press from a save, since only a save
        // attaches mydata.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
