/*
 * Shows a web page under a fixed title in a CacheWebView that fills the container. The URL comes
 * from the mURL intent extra, which AboutActivity sets when its about text is tapped.
 */
package com.miletra.citybaobase.setting.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.view.CacheWebView;

public class AboutHtmlActivity extends BaseActivity {

    private TextView mTitleTV;
    private RelativeLayout mContainerRL;

    CacheWebView cacheWebView;

    @Override
    protected void findView() {
        setContentView(R.layout.base_html);

        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        mTitleTV.setText("更新历史");

        mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);

        //初始化webview
        cacheWebView = new CacheWebView(this, getFilesDir().getAbsolutePath() + "/webcache",true,getIntent().getStringExtra("mURL"));
        cacheWebView.setAll(true);
        // Makes the web view fill the whole container RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cacheWebView.setLayoutParams(params);
        cacheWebView.clearWebViewCache();
        cacheWebView.getSettings().setDisplayZoomControls(false);
        mContainerRL.addView(cacheWebView);
        // A javascript: URL passed to loadUrl calls the page's fillContent function with a fixed
        // string.
        cacheWebView.loadUrl("javascript:fillContent('haha ')");
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void control() {

    }


    /**
     * Finishes with the push_left slide animations instead of the default transition.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Holds a reference to the activity; setUserToken has an empty body.
     */
    class JSkit {
        private AboutHtmlActivity context;

        public JSkit(AboutHtmlActivity context) {
            this.context = context;
        }


        public void setUserToken(String token) {
        }

    }
}
