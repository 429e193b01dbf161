package com.miletra.citybaobase.beautydali.ui;

import android.os.Bundle;

import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;

/**
 * 最美大理：我参与的作品。
 * Opened from the notice list; shows the user's own entries page of the contest host
 * (the host of elect/getList), with the user's token.
 */
public class BeautyDaliJoinMyProductActivity extends MyBaseHtmlActivity {

    private static final String MY_PRODUCT_URL = "http://www.servicehub.example:3000/web/dali/elect/myProduct.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DetailHtmlActivity.putTokenPage(this, MY_PRODUCT_URL, "我的作品");
        super.onCreate(savedInstanceState);
    }
}
