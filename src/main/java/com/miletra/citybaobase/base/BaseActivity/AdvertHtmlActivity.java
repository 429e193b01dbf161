/*
 * Shows a web page from the "mURL" extra under a title from the "mTitle" extra, then sends the
 * user on once they back out of it. findView builds a MyCacheWebView, links its load callbacks to
 * the progress dialog and to an inflated error view, and puts it in the container. The error
 * view's retry button builds a fresh web view the same way and swaps it in. back and onBackPressed
 * step through page history; with none left they destroy the view and call goNext, which opens the
 * login or main screen based on the stored user and click count.
 */
package com.miletra.citybaobase.base.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.view.MyCacheWebView;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;

public class AdvertHtmlActivity extends BaseActivity {
    private TextView mTitleTV;
    private RelativeLayout mContainerRL;

    /**
     * Replaced on each retry and set to null once the history runs out; both back handlers treat
     * null as already leaving.
     */
    protected MyCacheWebView cacheWebView;

    private RelativeLayout mLoadRL;
    private ImageView mCircle1IV;
    private ImageView mCircle2IV;
    Animation animation1;
    Animation animation2;
    /**
     * Inflated once with no parent and kept for the whole screen; it enters mContainerRL only when
     * a load fails.
     */
    View mErrorRL;
    private Button mTryAgainB;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void findView() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.base_html);
        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);
        mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);
        mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);
        mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);

        animation1 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate1);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate2);

        // With a null root the error view stays detached, so it takes no space until a failure
        // adds it.
        mErrorRL = View.inflate(this, R.layout.html_error, null);
        mErrorRL.setVisibility(View.GONE);
        mTryAgainB = (Button) mErrorRL.findViewById(R.id.mTryAgainB);
        // A retry drops the current web view and builds another from the same "mURL" extra. The
        // field then points at the new view, so back walks the new view's history, not the old
        // one's.
        mTryAgainB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorRL.setVisibility(View.VISIBLE);
                cacheWebView = new MyCacheWebView(AdvertHtmlActivity.this,
                        getIntent().getStringExtra("mURL"));
                cacheWebView.setAll();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cacheWebView.setLayoutParams(params);
                // 是否显示缩放工具
                cacheWebView.getSettings().setDisplayZoomControls(false);
                cacheWebView.setHtmlLoadListner(new MyCacheWebView.HtmlLoadListner() {
                    @Override
                    public void htmlLoadFaild() {
                        Log.v("html", "htmlLoadFaild");
                        mErrorRL.setVisibility(View.VISIBLE);
                        // Clearing first removes the web view, and also detaches mErrorRL if an
                        // earlier failure left it here. Adding a view that still has a parent
                        // throws IllegalStateException.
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
                // Removing everything also detaches the error view, so a later failure can add it
                // again without a parent clash.
                mContainerRL.removeAllViews();
                mContainerRL.addView(cacheWebView);
            }
        });
        // Builds the first web view with the same settings and listener the retry button repeats,
        // so both behave alike.
        cacheWebView = new MyCacheWebView(AdvertHtmlActivity.this, getIntent().getStringExtra("mURL"));
        cacheWebView.setAll();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cacheWebView.setLayoutParams(params);
        // 是否显示缩放工具
        cacheWebView.getSettings().setDisplayZoomControls(false);
        cacheWebView.setHtmlLoadListner(new MyCacheWebView.HtmlLoadListner() {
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
     * Walks back through the page history first. Only when there is no history left is the web
     * view destroyed and the next screen started; a press after that, before the screen is gone,
     * does nothing.
     */
    public void back(View view) {
        if (cacheWebView == null) {
            return;
        }
        if (cacheWebView.canGoBack()) {
            cacheWebView.goBack();
        } else {
            // From here on cacheWebView is null; the rest of this path does not use it, and a
            // later press returns at once.
            cacheWebView.destroy();
            cacheWebView = null;
            goNext(this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the system back action never closes this screen on its own. It
        // follows back() and also plays the slide-out animation.
        if (cacheWebView == null) {
            return;
        }
        if (cacheWebView.canGoBack()) {
            cacheWebView.goBack();
        } else {
            cacheWebView.destroy();
            cacheWebView = null;
            goNext(this);
            finish();
            // Comes after finish so the slide animation applies to this screen's exit.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * With no stored user, the stored click count picks the login screen: below 5 opens
     * CodeLoginActivity, and 5 or more opens LoginActivity. For example, a count of 4 gives
     * CodeLoginActivity and 5 gives LoginActivity. With a stored user, MainActivity opens instead.
     * AdvertActivity routes on the same way when its advert is not tapped.
     */
    public static void goNext(Activity activity) {
        if (UserInfoManager.getUser(activity) == null) {
            if (CityBaoApplication.getApplication().getSharedPreferencesUserClickCount() < 5) {
                activity.startActivity(new Intent(activity, CodeLoginActivity.class));
            } else {
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        } else {
            Intent i = new Intent(activity, MainActivity.class);
            // Only the signed-in branch forwards the caller's "url" and "moduleId" extras; the
            // login screens get neither.
            i.putExtra("url", activity.getIntent().getStringExtra("url"));
            i.putExtra("moduleId", activity.getIntent().getStringExtra("moduleId"));
            activity.startActivity(i);

        }
        // Runs in every branch, so the caller is closed whichever screen was started.
        activity.finish();
    }

}
