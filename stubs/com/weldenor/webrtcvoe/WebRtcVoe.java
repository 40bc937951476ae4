// Stand-in for the vendor's native WebRTC voice engine (not in the repository): keeps whether it runs.
package com.weldenor.webrtcvoe;

import android.content.Context;

public class WebRtcVoe {
    public static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void release() {
        context = null;
    }
}
