package com.miletra.citybaobase;

import android.os.Bundle;

import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.misarix.zaozhuang.CommonConstant;

/**
 * 周边：首页头部按钮打开的周边服务网页，标题来自 "title"。
 * The page is the nearby-services page of the home-page host for the current region.
 */
public class ShowActivity extends MyBaseHtmlActivity {

    private static final String SHOW_URL = "http://portal.example:30283/web/views/around/index.html?regionId=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("mURL", SHOW_URL + CommonConstant.NEWSTYPE.REGION_ID)
                .putExtra("mTitle", getIntent().getStringExtra("title"));
        super.onCreate(savedInstanceState);
    }
}
