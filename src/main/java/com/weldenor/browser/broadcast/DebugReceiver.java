/*
 * Lets a broadcast with action "debug" toggle MLog debug flags, call forceIFrame on a video
 * channel, or log the build's version code. The "opt" string extra selects which of these happens.
 */
package com.weldenor.browser.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldenor.browser.BuildConfig;
import com.weldenor.media.log.MLog;
import com.weldenor.sdk.Weldenor;

public class DebugReceiver extends BroadcastReceiver {

    public static final String DEBUG = "debug";

    public DebugReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (DEBUG.equals(intent.getAction())) {
            String opt = intent.getStringExtra("opt");
            // A missing "opt" extra, like any unknown value, falls through to default and does
            // nothing.
            switch (opt == null ? "" : opt) {
                // Each start/stop pair sets one MLog flag to true or false, and repeating the same
                // opt simply sets the flag again.
                case "debug_start":
                    MLog.setIsDebug(true);
                    break;
                case "debug_stop":
                    MLog.setIsDebug(false);
                    break;
                case "debug_yuv_start":
                    MLog.setIsSaveYUV(true);
                    break;
                case "debug_yuv_stop":
                    MLog.setIsSaveYUV(false);
                    break;
                case "requestI":
                    // A missing "chn" extra targets channel 0.
                    int chn = intent.getIntExtra("chn", 0);
                    Weldenor.getIVideoControl().forceIFrame(chn);
                    break;
                case "hdmi_audio_start":
                    MLog.setIsSave3519Audio(true);
                    break;
                case "hdmi_audio_stop":
                    MLog.setIsSave3519Audio(false);
                    break;
                case "version":
                    // Logged under the tag "debug" as VERSION_CODE followed directly by the
                    // number, with no separator.
                    MLog.d(DEBUG, "VERSION_CODE" + BuildConfig.VERSION_CODE);
                    break;
                default:
                    break;
            }
        }
    }
}
