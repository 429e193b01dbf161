/*
 * Wraps a WebView that forwards page-load progress and main-page failures to one optional
 * HtmlLoadListner. Two anonymous clients set in the constructor do the forwarding, and the caller
 * loads URLs itself.
 */
package com.miletra.citybaobase.base.view;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports the loading progress (0-100) and a failure of the page to its
 * HtmlLoadListner. The caller loads the URL itself.
 */
public class MyWebView extends WebView {
    private HtmlLoadListner mListener;

    public interface HtmlLoadListner {
        void htmlLoadFaild();

        void htmlProgress(int newProgress);
    }

    public MyWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            // The older error callback counts every failure it receives; the request-based one and
            // the HTTP-error callback count only the main-frame request, so a failing sub-resource
            // does not report the page as failed.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mListener != null) {
                    mListener.htmlLoadFaild();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && mListener != null) {
                    mListener.htmlLoadFaild();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (request.isForMainFrame() && mListener != null) {
                    mListener.htmlLoadFaild();
                }
            }
        });
        // Progress comes from the chrome client as a number from 0 to 100 and is passed on
        // unchanged.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mListener != null) {
                    mListener.htmlProgress(newProgress);
                }
            }
        });
    }

    /**
     * May be set or replaced at any time; while it is null, every callback is dropped.
     */
    public void setHtmlLoadListner(HtmlLoadListner listener) {
        mListener = listener;
    }
}
