package com.miletra.citybaobase.base.view;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * 不用缓存的 WebView: every load goes to the network. Otherwise a MyCacheWebView: the URL given to
 * the constructor is loaded at once; start, finish and failure of the page go to the HtmlLoadListner.
 */
public class MyWebView2 extends MyCacheWebView {

    public MyWebView2(Context context, String url) {
        super(context, url);
    }

    /**
     * 打开 js 和 DOM 存储，不用缓存
     */
    @Override
    public void setAll() {
        super.setAll();
        getSettings().setDatabaseEnabled(false);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
}
