/*
 * Wraps a WebView that loads the constructor's URL at once and turns page start, page finish and
 * main-page failures into calls on one optional HtmlLoadListner. LoadWebViewClient receives the
 * WebView callbacks and forwards them, skipping them while no listener is set. setAll, called
 * separately, turns on JavaScript, DOM storage and the database, and keeps the default cache mode.
 */
package com.miletra.citybaobase.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 用 WebView 自带缓存的 WebView. The URL given to the constructor is loaded at once; start, finish
 * and failure of the page go to the HtmlLoadListner.
 */
public class MyCacheWebView extends WebView {
    private HtmlLoadListner mListener;

    public interface HtmlLoadListner {
        void htmlLoadStart();

        void htmlLoadFinish();

        void htmlLoadFaild();
    }

    public MyCacheWebView(Context context, String url) {
        super(context);
        // The client is installed before loadUrl so the constructor's load already goes through
        // LoadWebViewClient; a null url loads nothing.
        setWebViewClient(new LoadWebViewClient());
        setWebChromeClient(new WebChromeClient());
        if (url != null) {
            loadUrl(url);
        }
    }

    /**
     * 打开 js、DOM 存储和数据库，缓存模式用默认（有缓存且未过期就用缓存）
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setAll() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public void setHtmlLoadListner(HtmlLoadListner listener) {
        mListener = listener;
    }

    class LoadWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mListener != null) {
                mListener.htmlLoadStart();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mListener != null) {
                mListener.htmlLoadFinish();
            }
        }

        /**
         * The older error callback reports every failure it receives as a failed page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mListener != null) {
                mListener.htmlLoadFaild();
            }
        }

        /**
         * The request-based error callback counts only failures of the main frame, so a missing
         * image or script does not fail the page.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && mListener != null) {
                mListener.htmlLoadFaild();
            }
        }

        /**
         * HTTP error responses such as 404 or 500 fail the page only when they answer the
         * main-frame request.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (request.isForMainFrame() && mListener != null) {
                mListener.htmlLoadFaild();
            }
        }
    }
}
