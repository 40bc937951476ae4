/*
 * Works out the current screen orientation from the default display's rotation and its pixel size,
 * and returns one of the four constants below. The rotation alone is ambiguous, so the
 * width/height comparison first tells whether the device's natural orientation is portrait, and
 * then each rotation is mapped to a constant.
 */
package cn.sh.ideal.lib.ydl.util.screen;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import cn.sh.ideal.lib.ydl.util.service.SystemServiceUtil;

public class ScreenUtil {

    /**
     * Constant corresponding to portrait orientation.
     */
    public static int SCREEN_ORIENTATION_PORTRAIT = 1;

    /**
     * Constant corresponding to landscape orientation.
     */
    public static int SCREEN_ORIENTATION_LANDSCAPE = 0;

    /**
     * Constant corresponding to reverse landscape orientation.
     */
    public static int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = 8;

    /**
     * Constant corresponding to reverse portrait orientation.
     */
    public static int SCREEN_ORIENTATION_REVERSE_PORTRAIT = 9;

    public static int getScreenOrientation() {
        WindowManager windowManager = SystemServiceUtil.getWindowManager();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // These pixel sizes already follow the current rotation, which is why comparing them
        // against the rotation shows the natural orientation.
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // Natural portrait means taller than wide at rotation 0 or 180, or wider than tall at
            // 90 or 270. Example: a phone turned a quarter turn reports ROTATION_90 with width
            // 1920 and height 1080, so it lands here and gives LANDSCAPE (0).
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                // Reached only if getRotation gives a value outside the four Surface constants.
                default:
                    Log.e("ScreenUtil", "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // A square screen fails both strict comparisons, so it always lands here and is
            // treated as landscape. Example: a tablet at ROTATION_0 with width 1280 and height 800
            // gives LANDSCAPE, and at ROTATION_90 it gives PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e("ScreenUtil", "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }


}
