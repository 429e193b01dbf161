package com.miletra.citybaobase.services;

import android.util.Log;
import android.view.View;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseHtmlActivity;

public class IdentificationCardActivity extends BaseHtmlActivity {
    /**
     * titlebar中的返回btn
     *
     * @param view
     */
    @Override
    public void back(View view) {
        // Back walks the web history first and closes the screen only when there is no page left
        // to return to.
        if (cacheWebView.canGoBack()) {
            cacheWebView.goBack();
        } else {
            Log.v("123456", cacheWebView.getUrl());
            finish();
        }
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (cacheWebView.canGoBack()) {
            cacheWebView.goBack();
        } else {
            Log.v("123456", cacheWebView.getUrl());
            finish();
        }
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
