package com.miletra.citybaobase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.view.MyCacheWebView;
import com.misarix.zaozhuang.CommonConstant;

/**
 * 周边：首页头部按钮打开的周边服务网页，标题来自 "title"。
 * The page is the nearby-services page of the home-page host for the current region.
 */
public class ShowActivity extends BaseActivity {

    private static final String SHOW_URL = "http://portal.example:30283/web/views/around/index.html?regionId=";

    private TextView mTitleTV;
    private TextView mBackTV;
    private RelativeLayout mContainerRL;
    private TextView mErrorTV;
    private MyCacheWebView cacheWebView;

    @Override
    protected void findView() {
        setContentView(R.layout.show_activity_layout);
        mTitleTV = (TextView) findViewById(R.id.title);
        mBackTV = (TextView) findViewById(R.id.cb_back);
        mContainerRL = (RelativeLayout) findViewById(R.id.show_container);
        mErrorTV = (TextView) findViewById(R.id.show_error);
    }

    @Override
    protected void setDate() {
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            mTitleTV.setText(title);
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
        //加载失败后点击重试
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
        }
        mErrorTV.setVisibility(View.GONE);
        cacheWebView = new MyCacheWebView(this, SHOW_URL + CommonConstant.NEWSTYPE.REGION_ID);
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
        //先回退网页历史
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
