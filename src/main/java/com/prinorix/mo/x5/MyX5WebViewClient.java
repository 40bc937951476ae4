/*
 * Passes the X5 WebView's page-finished event to the page view and leaves all other navigation
 * handling to the base WebViewClient.
 */
package com.prinorix.mo.x5;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 把网页加载完成交给页面
 */
public class MyX5WebViewClient extends WebViewClient {
    private final IX5WebPageView pageView;

    public MyX5WebViewClient(IX5WebPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        pageView.onPageFinished(view, url);
    }
}
