/*
 * Injects a key press into the focused window from a new background thread.
 */
package com.weldenor.conferencesystem.utils;

import android.app.Instrumentation;

/**
 * 模拟键盘按键
 */
public class KeyboradUtils {

    /**
     * 向前台窗口发送该键的按下和抬起（不能在主线程同步注入，放到子线程）
     */
    public static void onKeyEvent(final int keyCode) {
        // Each call starts its own thread, so the caller is not blocked and the order of several
        // calls is not fixed.
        new Thread(() -> new Instrumentation().sendKeyDownUpSync(keyCode), "KeyboradUtils").start();
    }
}
