// Stand-in for Tencent's X5 WebViewClient (not served): the callback the platform client hands on.
package com.tencent.smtt.sdk;

public class WebViewClient {
    public void onPageFinished(WebView view, String url) {
    }
}
