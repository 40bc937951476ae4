// Stand-in for Tencent's X5 QbSdk (not served): hands on to the platform WebView's cache and storage.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.WebStorage;

public class QbSdk {
    public static void clearAllWebViewCache(Context context, boolean includeCookie) {
        new android.webkit.WebView(context).clearCache(true);
        WebStorage.getInstance().deleteAllData();
        if (includeCookie) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
        }
    }
}
