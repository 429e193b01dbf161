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
 * 最美大理：我参与的作品。
 * Opened from the notice list; shows the user's own entries page of the contest host
 * (the host of elect/getList), with the user's token.
 */
public class BeautyDaliJoinMyProductActivity extends BaseActivity {

    private static final String MY_PRODUCT_URL = "http://www.servicehub.example:3000/web/dali/elect/myProduct.html";

    private TextView mBackTV;
    private RelativeLayout mContainerRL;
    private TextView mErrorTV;
    private MyCacheWebView cacheWebView;

    @Override
    protected void findView() {
        setContentView(R.layout.beauty_dali_join_my_product_layout);
        mBackTV = (TextView) findViewById(R.id.cb_back);
        mContainerRL = (RelativeLayout) findViewById(R.id.my_product_container);
        mErrorTV = (TextView) findViewById(R.id.my_product_error);
    }

    @Override
    protected void setDate() {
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
        }
        mErrorTV.setVisibility(View.GONE);
        String token = UserInfoManager.getUser(this) == null ? "" : UserInfoManager.getUser(this).getUserToken();
        cacheWebView = new MyCacheWebView(this, MY_PRODUCT_URL + "?userToken=" + token + "&appId=" + Config.APPID);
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
