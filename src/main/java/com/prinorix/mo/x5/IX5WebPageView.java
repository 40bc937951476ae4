/*
 * Callbacks that an X5 web page screen implements, so that its chrome and view clients can report
 * progress, title and page finish, and can drive file choosing and full-screen video.
 */
package com.prinorix.mo.x5;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 网页页面：接收网页的进度、标题、加载完成，以及文件选择和全屏视频
 */
public interface IX5WebPageView {
    void startFileChooserForResult(Intent intent, int requestCode);

    void startProgress(int newProgress);

    void onReceivedTitle(WebView view, String title);

    void onPageFinished(WebView view, String url);

    void showWebView();

    void hindWebView();

    void showVideoFullView();

    void hindVideoFullView();

    View getVideoLoadingProgressView();

    void fullViewAddView(View view);

    FrameLayout getVideoFullView();

    boolean isOpenThirdApp(String url);
}
