/*
 * Collects feedback text and submits it. The send button stays disabled while a request is out, so
 * only one post is in flight, and success and failed both re-enable it. The back text simply
 * closes the screen.
 */
package com.miletra.citybaobase.setting.ui;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈：posts plain JSON {userToken, content, appId} to LOGIN_URL + "feedback/add"
 * (userToken "" for a logged-out user); code 1 thanks the user and closes the screen.
 */
public class FeedBackActivity extends BaseActivity implements NetWorkInterface {

    private TextView mBackTV;
    private EditText mContentET;
    private Button mSendB;

    @Override
    protected void findView() {
        setContentView(R.layout.feed_back_layout);
        mBackTV = (TextView) findViewById(R.id.back_tv);
        mContentET = (EditText) findViewById(R.id.feed_back_content);
        mSendB = (Button) findViewById(R.id.feed_back_send);
    }

    /**
     * Nothing needs loading before input.
     */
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
        mSendB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed first, so whitespace-only text such as three spaces becomes empty and is
        // rejected.
        String content = mContentET.getText().toString().trim();
        if (content.isEmpty()) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            if (UserInfoManager.getUser(this) == null) {
                json.put("userToken", "");
            } else {
                json.put("userToken", UserInfoManager.getUser(this).getUserToken());
            }
            json.put("content", content);
            json.put("appId", Config.APPID);
            // Disabled only after the JSON is built; a JSONException leaves the button usable and
            // no dialog shown.
            mSendB.setEnabled(false);
            showProgressDialog();
            // Action 0 is not checked in the callbacks, since this screen sends one kind of
            // request.
            new HttpProxy().makePost(this, json.toString(), Config.LOGIN_URL + "feedback/add", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String s, int action) {
        hideProgressDialog();
        // Re-enabled before parsing so every reply, including an unparsable one, restores the
        // button.
        mSendB.setEnabled(true);
        try {
            JSONObject j = new JSONObject(s);
            if (j.getInt("code") == 1) {
                Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The server's message is shown when the reply has one; otherwise a generic
                // failure text is shown.
                Toast.makeText(this, j.optString("message", "提交失败"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A body that is not JSON or lacks an integer code is treated as a failed submission.
            Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void failed(String s, int action) {
        hideProgressDialog();
        mSendB.setEnabled(true);
        // The message from HttpProxy is shown unchanged.
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
