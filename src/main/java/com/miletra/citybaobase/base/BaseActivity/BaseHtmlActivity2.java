/*
 * Shows the page from the "mURL" extra in a MyWebView2, with the "mTitle" extra as the heading,
 * and reports resume and pause to Umeng analytics. The steps match the cached HTML screen, but
 * there is no cache folder and no cache clearing. findView builds the view and links its load
 * callbacks to the progress dialog and to an inflated error view whose retry button rebuilds it.
 * back, onKeyDown and onBackPressed walk page history and close with a slide animation when none
 * is left.
 */
package com.miletra.citybaobase.base.BaseActivity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.view.MyWebView2;

public class BaseHtmlActivity2 extends BaseActivity {
    private TextView mTitleTV;
    private RelativeLayout mContainerRL;

    /**
     * Set in findView and replaced on each retry. The back handlers call it without a null check.
     */
    protected MyWebView2 cacheWebView;

    private RelativeLayout mLoadRL;
    private ImageView mCircle1IV;
    private ImageView mCircle2IV;
    Animation animation1;
    Animation animation2;
    View mErrorRL;
    private Button mTryAgainB;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so Umeng sees this screen's active span.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void findView() {
        setContentView(R.layout.base_html);
        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);
        mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);
        mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);
        mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);

        animation1 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate1);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate2);

        // Inflated once with no parent. It is added to mContainerRL only when a load fails.
        mErrorRL = View.inflate(this, R.layout.html_error, null);
        mErrorRL.setVisibility(View.GONE);
        mTryAgainB = (Button) mErrorRL.findViewById(R.id.mTryAgainB);
        // A retry builds a new MyWebView2 from the same "mURL" extra and replaces the container's
        // content. The field then points at the new view, so back follows its history.
        mTryAgainB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorRL.setVisibility(View.VISIBLE);
                cacheWebView = new MyWebView2(BaseHtmlActivity2.this,
                        getIntent().getStringExtra("mURL"));
                cacheWebView.setAll();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cacheWebView.setLayoutParams(params);
                // 是否显示缩放工具
                cacheWebView.getSettings().setDisplayZoomControls(false);
                cacheWebView.setHtmlLoadListner(new MyWebView2.HtmlLoadListner() {
                    @Override
                    public void htmlLoadFaild() {
                        Log.v("html", "htmlLoadFaild");
                        mErrorRL.setVisibility(View.VISIBLE);
                        // Clearing first detaches the web view and any mErrorRL left from an
                        // earlier failure. A view that still has a parent cannot be added again.
                        mContainerRL.removeAllViews();
                        mContainerRL.addView(mErrorRL);
                    }

                    @Override
                    public void htmlLoadStart() {
                        Log.v("html", "htmlLoadStart");
                        showProgressDialog();
                    }

                    @Override
                    public void htmlLoadFinish() {
                        Log.v("html", "htmlLoadFinish");
                        hideProgressDialog();
                    }
                });
                // This also removes the error view, so it can be added again if the new load
                // fails.
                mContainerRL.removeAllViews();
                mContainerRL.addView(cacheWebView);
            }
        });
        Log.v("aa", getIntent().getStringExtra("mURL"));
        // Builds the first web view; the retry listener above repeats the same settings and
        // callbacks.
        cacheWebView = new MyWebView2(BaseHtmlActivity2.this, getIntent().getStringExtra("mURL"));
        cacheWebView.setAll();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cacheWebView.setLayoutParams(params);
        // 是否显示缩放工具
        cacheWebView.getSettings().setDisplayZoomControls(false);
        cacheWebView.setHtmlLoadListner(new MyWebView2.HtmlLoadListner() {
            @Override
            public void htmlLoadFaild() {
                Log.v("html", "htmlLoadFaild");
                mErrorRL.setVisibility(View.VISIBLE);
                mContainerRL.removeAllViews();
                mContainerRL.addView(mErrorRL);
            }

            @Override
            public void htmlLoadStart() {
                Log.v("html", "htmlLoadStart");
                showProgressDialog();
            }

            @Override
            public void htmlLoadFinish() {
                Log.v("html", "htmlLoadFinish");
                hideProgressDialog();
            }
        });

        mContainerRL.addView(cacheWebView);
    }

    @Override
    protected void setDate() {
        mTitleTV.setText(getIntent().getStringExtra("mTitle"));
    }

    @Override
    protected void control() {
    }

    /**
     * Steps back one page while history exists, and otherwise closes the screen with the slide
     * animation.
     */
    public void back(View view) {
        if (cacheWebView.canGoBack()) {
            cacheWebView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Back is consumed here and walks the page history before closing; every other key goes on to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so Activity's own back tracking, which would call
        // onBackPressed on key up, does not start for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cacheWebView.canGoBack()) {
                cacheWebView.goBack();
            } else {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before the page-history check.
        super.onBackPressed();
        if (cacheWebView.canGoBack()) {
            cacheWebView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

}
