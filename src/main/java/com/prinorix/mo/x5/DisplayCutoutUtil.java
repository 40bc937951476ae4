/*
 * Adjusts one activity's window so that content draws into the display cutout and under the status
 * bar. The two methods change separate things, the window attributes and the decor view's UI
 * flags, so they can be called in either order.
 */
package com.prinorix.mo.x5;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 刘海屏适配
 */
public class DisplayCutoutUtil {
    private final Activity activity;

    public DisplayCutoutUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 内容延伸到刘海区域（Android 9 起）
     */
    public void openFullScreenModel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Setting the attributes back is what makes the window apply the changed cutout mode.
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * 内容延伸到状态栏下，状态栏文字为深色
     */
    public void controlView() {
        // LAYOUT_STABLE keeps the insets fixed while system bars show or hide; LIGHT_STATUS_BAR
        // needs Android 6 and has no effect on older versions.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
