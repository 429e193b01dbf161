/*
 * Shows the page from the "mURL" extra in a CacheWebView whose cache is under the app's files
 * directory, with the "mTitle" extra as the heading, and reports resume and pause to Umeng
 * analytics. findView builds the view and links its load callbacks to the progress dialog and to a
 * swap to an inflated error view. The error view's retry button rebuilds the web view the same
 * way. back, onKeyDown and onBackPressed walk page history and close the screen with a slide
 * animation once none is left.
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
import com.miletra.citybaobase.base.view.CacheWebView;

public class BaseHtmlActivity extends BaseActivity {
    private TextView mTitleTV;
    private RelativeLayout mContainerRL;

    /**
     * Set in findView and replaced on each retry; nothing here sets it to null, and the back
     * handlers use it without a check.
     */
    protected CacheWebView cacheWebView;

    private RelativeLayout mLoadRL;
    private ImageView mCircle1IV;
    private ImageView mCircle2IV;
    Animation animation1;
    Animation animation2;
    RelativeLayout common_head;
    View mErrorRL;
    private Button mTryAgainB;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so Umeng sees when this screen becomes active
        // and when it stops being active.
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
        common_head = (RelativeLayout) findViewById(R.id.common_head);
        mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);
        mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);
        mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);

        animation1 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate1);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate2);

        // Inflated with no parent and kept. It joins mContainerRL only on a failed load.
        mErrorRL = View.inflate(this, R.layout.html_error, null);
        mErrorRL.setVisibility(View.GONE);
        mTryAgainB = (Button) mErrorRL.findViewById(R.id.mTryAgainB);
        // A retry builds a new web view from the same "mURL" extra and cache path and replaces
        // whatever the container holds. The field then refers to the new view, so back walks its
        // history.
        mTryAgainB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorRL.setVisibility(View.VISIBLE);
                cacheWebView = new CacheWebView(BaseHtmlActivity.this,
                        getFilesDir().getAbsolutePath() + "/webcache", true,
                        getIntent().getStringExtra("mURL"));
                cacheWebView.setAll(true);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cacheWebView.setLayoutParams(params);
                // Cleared on every build: once when the screen opens and again on each retry.
                cacheWebView.clearWebViewCache();
                // 是否显示缩放工具
                cacheWebView.getSettings().setDisplayZoomControls(false);
                cacheWebView.setHtmlLoadListner(new CacheWebView.HtmlLoadListner() {
                    @Override
                    public void htmlLoadFaild() {
                        Log.v("html", "htmlLoadFaild");
                        mErrorRL.setVisibility(View.VISIBLE);
                        // removeAllViews also detaches mErrorRL left by an earlier failure. Adding
                        // a view that still has a parent throws IllegalStateException.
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
                // Clearing the container detaches the error view, so the next failure can add it
                // again.
                mContainerRL.removeAllViews();
                mContainerRL.addView(cacheWebView);
            }
        });
        // Builds the first web view; the retry listener above repeats these settings step for
        // step.
        cacheWebView = new CacheWebView(BaseHtmlActivity.this, getFilesDir().getAbsolutePath() + "/webcache",
                true, getIntent().getStringExtra("mURL"));
        cacheWebView.setAll(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cacheWebView.setLayoutParams(params);
        cacheWebView.clearWebViewCache();
        // 是否显示缩放工具
        cacheWebView.getSettings().setDisplayZoomControls(false);
        cacheWebView.setHtmlLoadListner(new CacheWebView.HtmlLoadListner() {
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
     * Steps back one page while history exists. Otherwise it closes this screen with no next
     * screen, unlike the advert screen, which routes on.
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
     * Back is handled here; every other key goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key without calling super. Activity's default back tracking,
        // which would call onBackPressed on key up, does not start for this key.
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
        // The default back handling runs first, before the page-history check.
        super.onBackPressed();
        if (cacheWebView.canGoBack()) {
            cacheWebView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

}
