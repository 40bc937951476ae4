/*
 * Frame layout that owns one HiWebView filling the whole layout and serves as the path for native
 * events into the page, where pushEvent turns a JSON string into a call to window.onNativeEvent.
 * From construction until destroy it keeps a headset and bluetooth receiver registered on the
 * application context and a call-state listener on the TelephonyManager, both built with this
 * layout. Page finishes and main-frame load errors go to the OnConnectionListener when one is set.
 * The host activity forwards onStart, onStop, orientation changes and destroy to it.
 */
package com.weldenor.browser.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.weldenor.browser.WebInterface;
import com.weldenor.browser.broadcast.HeadsetPlugReceiver;
import com.weldenor.browser.broadcast.WeldenorPhoneStateListener;
import com.weldenor.browser.callback.MeetingCallback;

/**
 * 承载会议网页的布局：网页事件的出口；存在期间监听耳机、蓝牙和通话状态并推送给网页
 */
public class HiWebLayout extends FrameLayout implements IWebEvent {

    private final HiWebView webView;
    /**
     * Built with this layout when the field is initialised, registered in the constructor and
     * unregistered in destroy.
     */
    private final HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver(this);
    private final WeldenorPhoneStateListener phoneStateListener = new WeldenorPhoneStateListener(this);
    private WebInterface.WebOperator webOperator;
    private MeetingCallback meetCallback;
    private OnConnectionListener connectionListener;

    public HiWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new HiWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The callbacks read connectionListener when they fire, so a listener set after loadUrl
        // still gets the result; when none is set, the result is dropped.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (connectionListener != null) {
                    connectionListener.onSuccess();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on subresources such as images are ignored, so only a failed main
                // document counts as a connection failure; getDescription returns a CharSequence,
                // hence String.valueOf.
                if (connectionListener != null && request.isForMainFrame()) {
                    connectionListener.onFailed(request.getUrl().toString(), String.valueOf(error.getDescription()));
                }
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Registered on the application context, so it stays registered after this view is gone
        // unless destroy removes it through the same context.
        context.getApplicationContext().registerReceiver(headsetPlugReceiver, filter);
        telephony().listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setWebOperator(WebInterface.WebOperator operator) {
        webOperator = operator;
    }

    public void setWebViewConnectListener(OnConnectionListener listener) {
        connectionListener = listener;
    }

    public void setMeetCallback(MeetingCallback callback) {
        meetCallback = callback;
    }

    public HiWebView getWebView() {
        return webView;
    }

    @Override
    public void pushEvent(String event) {
        pushEvent(event, true);
    }

    @Override
    public void pushEvent(String event, boolean post) {
        // post queues the script on the UI thread, so this path can be used from any thread; the
        // direct path is for callers already on the UI thread.
        if (post) {
            // For example, the event {"type":"x"} runs window.onNativeEvent &&
            // window.onNativeEvent({"type":"x"}).
            post(() -> webView.runJavaScript(event));
        } else {
            webView.runJavaScript(event);
        }
    }

    /**
     * Resumes the WebView processing that onStop paused.
     */
    public void onStart() {
        webView.onResume();
    }

    public void onStop() {
        webView.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 网页没有打开其他页面，没有结果要交回
    }

    /**
     * 横竖屏切换后通知网页重新布局
     */
    public void handleOrientation() {
        // Dispatches a DOM resize event so that page scripts listening for resize recompute their
        // layout.
        webView.evaluateJavascript("window.dispatchEvent(new Event('resize'))", null);
    }

    /**
     * Call this once only: unregisterReceiver throws IllegalArgumentException for a receiver that
     * is no longer registered, and the WebView cannot be used after destroy.
     */
    public void destroy() {
        getContext().getApplicationContext().unregisterReceiver(headsetPlugReceiver);
        // LISTEN_NONE removes the listener, so the telephony service stops calling into it.
        telephony().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        webView.destroy();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * onSuccess fires on every page finish, including later navigations; onFailed carries the
     * failing url and the error text.
     */
    public interface OnConnectionListener {
        void onSuccess();

        void onFailed(String url, String errorMsg);
    }

    /**
     * 网页通过 window.onNativeEvent(message) 接收原生消息
     */
    public static class HiWebView extends WebView {
        public HiWebView(Context context) {
            super(context);
        }

        public void runJavaScript(String json) {
            // json is inserted as a JavaScript expression rather than as a quoted string, so it
            // must be a valid literal such as an object; the && guard skips the call when the page
            // defines no handler.
            evaluateJavascript("window.onNativeEvent && window.onNativeEvent(" + json + ")", null);
        }
    }
}
