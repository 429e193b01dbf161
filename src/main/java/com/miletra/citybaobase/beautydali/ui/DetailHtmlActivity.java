package com.miletra.citybaobase.beautydali.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.view.MyCacheWebView;

/**
 * 网页详情：按 extra "type" 选页面。
 * type 3 (the only one sent, by the old home page when there are no past elections) is the
 * 最美大理 page of the contest host (the host of elect/getList), with the user's token.
 */
public class DetailHtmlActivity extends BaseActivity {

    private static final String ELECT_URL = "http://www.servicehub.example:3000/web/dali/elect/index.html";

    private TextView mBackTV;
    private TextView mTitleTV;
    private RelativeLayout mContainerRL;
    private TextView mErrorTV;
    private MyCacheWebView cacheWebView;
    private String mURL;

    @Override
    protected void findView() {
        setContentView(R.layout.detail_html_layout);
        mBackTV = (TextView) findViewById(R.id.cb_back);
        mTitleTV = (TextView) findViewById(R.id.title);
        mContainerRL = (RelativeLayout) findViewById(R.id.detail_html_container);
        mErrorTV = (TextView) findViewById(R.id.detail_html_error);
    }

    @Override
    protected void setDate() {
        int type = getIntent().getIntExtra("type", 0);
        if (type == 3) {
            String token = UserInfoManager.getUser(this) == null ? "" : UserInfoManager.getUser(this).getUserToken();
            mTitleTV.setText("最美大理");
            mURL = ELECT_URL + "?userToken=" + token + "&appId=" + Config.APPID;
        }
        loadPage();
    }

    @Override
    protected void control() {
        mBackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mErrorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
    }

    private void loadPage() {
        if (cacheWebView != null) {
            mContainerRL.removeView(cacheWebView);
            cacheWebView.destroy();
            cacheWebView = null;
        }
        // 未知的 type 没有页面可显示
        if (mURL == null) {
            mErrorTV.setVisibility(View.VISIBLE);
            return;
        }
        mErrorTV.setVisibility(View.GONE);
        cacheWebView = new MyCacheWebView(this, mURL);
        cacheWebView.setAll();
        cacheWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cacheWebView.setHtmlLoadListner(new MyCacheWebView.HtmlLoadListner() {
            @Override
            public void htmlLoadFaild() {
                hideProgressDialog();
                cacheWebView.setVisibility(View.GONE);
                mErrorTV.setVisibility(View.VISIBLE);
            }

            @Override
            public void htmlLoadStart() {
                showProgressDialog();
            }

            @Override
            public void htmlLoadFinish() {
                hideProgressDialog();
            }
        });
        mContainerRL.addView(cacheWebView, 0);
    }

    @Override
    public void onBackPressed() {
        if (cacheWebView != null && cacheWebView.canGoBack()) {
            cacheWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (cacheWebView != null) {
            cacheWebView.destroy();
            cacheWebView = null;
        }
        super.onDestroy();
    }
}
