package com.miletra.citybaobase.smartcardpass.ui;

import android.os.Bundle;

import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.miletra.citybaobase.beautydali.ui.DetailHtmlActivity;

/**
 * 市民卡：市民卡页面（与“走进大理”同一门户主机），带用户 token。
 * Opened from the citizen-card button of the old home page, no extras.
 */
public class SmartCardPassActivity extends MyBaseHtmlActivity {

    private static final String CARD_URL = "http://www.servicehub.example:3000/web/dali/citizencard/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DetailHtmlActivity.putTokenPage(this, CARD_URL, "市民卡");
        super.onCreate(savedInstanceState);
    }
}
