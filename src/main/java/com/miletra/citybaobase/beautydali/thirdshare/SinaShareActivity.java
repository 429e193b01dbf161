package com.miletra.citybaobase.beautydali.thirdshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * 新浪微博分享窗口
 * The share text is built from the extras
 * "content" and "url" (a picture link, may be empty) and handed on through an ACTION_SEND chooser,
 * then the window closes. "sina_type" 1 is a text share, the only one callers send.
 */
public class SinaShareActivity extends Activity {

    private static final String TAG = "SinaShareActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int sinaType = getIntent().getIntExtra("sina_type", 1);
        String content = getIntent().getStringExtra("content");
        String url = getIntent().getStringExtra("url");
        Log.v(TAG, "sina_type=" + sinaType);

        StringBuilder text = new StringBuilder(content == null ? "" : content);
        if (url != null && !url.isEmpty() && text.indexOf(url) < 0) {
            text.append(" ").append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            startActivity(Intent.createChooser(send, "分享到新浪微博"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
