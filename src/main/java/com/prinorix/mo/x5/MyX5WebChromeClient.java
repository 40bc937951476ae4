/*
 * Forwards the X5 WebView's loading progress and received title to the page view; all other chrome
 * events keep the base class behaviour.
 */
package com.prinorix.mo.x5;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 把加载进度和网页标题交给页面
 */
public class MyX5WebChromeClient extends WebChromeClient {
    private final IX5WebPageView pageView;

    public MyX5WebChromeClient(IX5WebPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress runs from 0 to 100.
        pageView.startProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        pageView.onReceivedTitle(view, title);
    }
}
