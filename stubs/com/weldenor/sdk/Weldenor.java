// Stand-in for the vendor's native conference-board SDK (not in the repository): keeps what it is told.
package com.weldenor.sdk;

import android.content.Context;

import com.weldenor.sdk.audio.IAudioControl;
import com.weldenor.sdk.video.IVideoControl;

public class Weldenor {

    private static final IVideoControl videoControl = new IVideoControl();
    private static final IAudioControl audioControl = new IAudioControl();
    public static boolean initialized;
    public static Context langGuoContext;

    public static void init() {
        initialized = true;
    }

    public static void initLangGuo(Context context) {
        langGuoContext = context;
    }

    public static IVideoControl getIVideoControl() {
        return videoControl;
    }

    public static IAudioControl getIAudioControl() {
        return audioControl;
    }
}
