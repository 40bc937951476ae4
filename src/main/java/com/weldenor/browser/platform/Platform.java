/*
 * Answers device checks from static Build fields and from BrowserApplication's TV UI mode; model
 * and manufacturer checks ignore case but must match the whole string.
 */
package com.weldenor.browser.platform;

import android.os.Build;

import com.weldenor.browser.BrowserApplication;

/**
 * 运行的设备：会议板型号取自 Build.MODEL，海思 3798 取自 Build.HARDWARE，电视取自 UI 模式
 */
public class Platform {

    public static boolean isHISI3798() {
        return "bigfish".equalsIgnoreCase(Build.HARDWARE);
    }

    public static boolean isTS1500() {
        return isModel("TS1500");
    }

    public static boolean isTS1500WHD() {
        return isModel("TS1500WHD");
    }

    public static boolean isTS2000CANON() {
        return isModel("TS2000CANON");
    }

    public static boolean isTS2000X3() {
        return isModel("TS2000X3");
    }

    public static boolean isTS2000X10B() {
        return isModel("TS2000X10B");
    }

    public static boolean isTS3000() {
        return isModel("TS3000");
    }

    public static boolean isTS4000() {
        return isModel("TS4000");
    }

    public static boolean isLangGuo() {
        return "langguo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isTV() {
        return BrowserApplication.isTVUiMode();
    }

    /**
     * Calling equalsIgnoreCase on the constant keeps a null Build.MODEL from throwing; because the
     * whole string must match, TS1500 does not match TS1500WHD.
     */
    private static boolean isModel(String model) {
        return model.equalsIgnoreCase(Build.MODEL);
    }
}
