/*
 * Static entry points that start and release the WebRtcVoe engine and that start the Weldenor SDK,
 * either the default way or the LangGuo way.
 */
package com.weldenor.media;

import android.app.Application;
import android.content.Context;

import com.weldenor.sdk.Weldenor;
import com.weldenor.webrtcvoe.WebRtcVoe;

/**
 * 媒体引擎的 Application：初始化和释放语音引擎、会议板 SDK
 */
public class MediaApplication extends Application {

    public static void initWebRtc(Context context) {
        WebRtcVoe.init(context.getApplicationContext());
    }

    public static void initWeldenor() {
        Weldenor.init();
    }

    public static void initLangGuo(Context context) {
        Weldenor.initLangGuo(context.getApplicationContext());
    }

    public static void releaseWebRtc() {
        WebRtcVoe.release();
    }
}
