// Stand-in for Tencent's X5 WebChromeClient (not served): the callbacks the platform client hands on.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
