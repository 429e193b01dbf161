package com.miletra.citybaobase.services;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.view.MyWebView;

/**
 * Hosts a MyWebView that loads the "mURL" extra. On a load failure the web view is swapped out of
 * mContainerRL for an error view with a retry button.
 */
public class IllegaActicity extends BaseActivity {


    private TextView mTitleTV;
    private RelativeLayout mContainerRL;
    protected MyWebView mWebView;
    View mErrorRL;
    private Button mTryAgainB;
    private ProgressBar pb;

    @Override
    protected void findView() {

        setContentView(R.layout.illega_html);
        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);
        mTitleTV.setText("违章");
        pb = (ProgressBar) findViewById(R.id.pb);
        pb.setMax(100);
        // Inflated without a parent, so it can be added to mContainerRL only when a load fails.
        mErrorRL = View.inflate(this, R.layout.html_error, null);
        mErrorRL.setVisibility(View.GONE);
        mTryAgainB = (Button) mErrorRL.findViewById(R.id.mTryAgainB);
        // Retry reloads the same extra URL, installs a fresh listener and puts the web view back
        // in the container.
        mTryAgainB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorRL.setVisibility(View.VISIBLE);
                mWebView.loadUrl(getIntent().getStringExtra("mURL"));
                mWebView.getSettings().setDisplayZoomControls(false);
                pb.setVisibility(View.VISIBLE);
                mWebView.setHtmlLoadListner(new MyWebView.HtmlLoadListner() {
                    @Override
                    public void htmlLoadFaild() {
                        Log.v("html", "bbbbbb");
                        mErrorRL.setVisibility(View.VISIBLE);
                        mContainerRL.removeAllViews();
                        mContainerRL.addView(mErrorRL);
                    }

                    @Override
                    public void htmlProgress(int newProgress) {
                        Log.v("newProgress", "" + newProgress);
                        pb.setProgress(newProgress);
                        // The bar hides at 100 and is shown again by retry.
                        if (newProgress == 100) {
                            pb.setVisibility(View.GONE);
                        }
                    }
                });
                mContainerRL.removeAllViews();
                mContainerRL.addView(mWebView);
            }
        });
        // Created after the retry listener is set; that listener reads mWebView only on click,
        // when this field is already assigned.
        mWebView = new MyWebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(params);
        WebSettings webSettings = mWebView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width. Zoom is allowed, but
        // the on-screen zoom buttons are hidden.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        mWebView.loadUrl(getIntent().getStringExtra("mURL"));
        Log.v("aaaa", getIntent().getStringExtra("mURL"));
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.setHtmlLoadListner(new MyWebView.HtmlLoadListner() {
            @Override
            public void htmlLoadFaild() {
                mErrorRL.setVisibility(View.VISIBLE);
                mContainerRL.removeAllViews();
                mContainerRL.addView(mErrorRL);
            }

            @Override
            public void htmlProgress(int newProgress) {
                pb.setProgress(newProgress);
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                }
            }
        });
        mContainerRL.addView(mWebView);
    }

    @Override
    protected void setDate() {

    }

    @Override
    protected void control() {

    }

    /**
     * Pages under index.html or list.html close the screen instead of stepping back through the
     * web history.
     */
    public void back(View view) {
        if (mWebView.canGoBack()) {
            if (mWebView.getUrl().startsWith("http://web.portal-svc.example:30283/web/views/weizhang/index.html")) {
                finish();
            } else if (mWebView.getUrl().startsWith("http://web.portal-svc.example:30283/web/views/weizhang/list.html")) {
                finish();
            } else {
                mWebView.goBack();
            }
        } else {
            Log.v("123456", mWebView.getUrl());
            finish();
        }
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mWebView.canGoBack()) {
            // Any page under the weizhang path closes the screen here, a wider prefix than the two
            // checked in back().
            if (mWebView.getUrl().startsWith("http://web.portal-svc.example:30283/web/views/weizhang")) {
                finish();
            } else {
                mWebView.goBack();
            }
        } else {
            Log.v("123456", mWebView.getUrl());
            finish();
        }
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here; every other key goes on to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                if (mWebView.getUrl().startsWith("http://web.portal-svc.example:30283/web/views/weizhang")) {
                    finish();
                } else {
                    mWebView.goBack();
                }
            } else {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
