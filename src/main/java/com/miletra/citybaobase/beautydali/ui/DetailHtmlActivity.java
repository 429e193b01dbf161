package com.miletra.citybaobase.beautydali.ui;

import android.app.Activity;
import android.os.Bundle;

import com.misarix.zaozhuang.Config;
import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;

/**
 * 网页详情：按 extra "type" 选页面。
 * type 3 (the only one sent, by the old home page when there are no past elections) is the
 * 最美大理 page of the contest host (the host of elect/getList), with the user's token.
 */
public class DetailHtmlActivity extends MyBaseHtmlActivity {

    private static final String ELECT_URL = "http://www.servicehub.example:3000/web/dali/elect/index.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getIntExtra("type", 0) == 3) {
            putTokenPage(this, ELECT_URL, "最美大理");
        }
        super.onCreate(savedInstanceState);
    }

    /** Gives a MyBaseHtmlActivity the page url with the user's token and the app id, and its title. */
    public static void putTokenPage(Activity a, String url, String title) {
        String token = UserInfoManager.getUser(a) == null ? "" : UserInfoManager.getUser(a).getUserToken();
        a.getIntent().putExtra("mURL", url + "?userToken=" + token + "&appId=" + Config.APPID).putExtra("mTitle", title);
    }
}
