/*
 * Reads display information from Android system services and shows or hides Presentation windows.
 * Every method is static and keeps no state, so they can be called in any order; the two size
 * methods both measure only the default display, one through Display.getSize and one by copying
 * the pixel fields of DisplayMetrics.
 */
package cn.sh.ideal.lib.ydl.util.display;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * desc   :显示工具
 */
public class DisplayUtil {
    /**
     * 获取所有连接的显示设备
     */
    public static Display[] getDisplays(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Returns null rather than an empty array when the display service cannot be obtained, so
        // callers must check for null before iterating.
        return displayManager == null ? null : displayManager.getDisplays();
    }

    public static Point getSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getSize2(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        DisplayMetrics metrics = new DisplayMetrics();
        // The width and height come from DisplayMetrics.widthPixels and heightPixels and are
        // copied into a new Point, so later changes to metrics do not affect the result.
        wm.getDefaultDisplay().getMetrics(metrics);
        Point size = new Point();
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;
        return size;
    }

    /**
     * 隐藏弹窗
     */
    public static void hidePresentation(Presentation presentation) {
        // A null presentation is ignored, so this can be called before one has been created.
        if (presentation != null) presentation.cancel();
    }

    /**
     * 显示弹窗
     */
    public static void showPresentation(Presentation p) {
        // Nothing is shown when the presentation has no window; the type is set before show()
        // because the window is added with its type when it is shown.
        if (p.getWindow() != null) {
            p.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            p.show();
        }
    }
}
