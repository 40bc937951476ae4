/*
 * Shows toasts through one shared Toast, cancelling the previous one so messages replace each
 * other instead of queueing. Calls made off the main thread are moved onto it through a Handler
 * bound to the main looper. init stores the application context used by the overloads without a
 * Context, and an optional gravity.
 */
package cn.sh.ideal.lib.ydl.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    private static Context appContext;
    private static Toast toast;
    /**
     * 0 means no gravity was set, so the system's default placement is kept.
     */
    private static int gravity = 0;

    /**
     * Bound to the main looper whatever thread loads the class, so posted work runs on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static void showToastOnMain(Context context, CharSequence text, int duration) {
        showToastNow(context, text, duration);
    }

    private ToastUtil() {
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    private static void showToastNow(Context context, CharSequence text, int duration) {
        // Cancelling and dropping the old toast first keeps at most one on screen. This runs on
        // the main thread, because safeShow posts it there otherwise.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context.getApplicationContext(), null, duration);
        toast.setText(text);
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void init(Context appContext) {
        init(appContext, 0);
    }

    public static void init(Context appContext, int gravity) {
        ToastUtil.appContext = appContext.getApplicationContext();
        ToastUtil.gravity = gravity;
    }

    /**
     * 安全显示
     *
     * @param duration 0-short 1-long
     */
    public static void safeShow(final Context context, final CharSequence msg, final int duration) {
        // Off the main thread, the arguments are captured in the posted lambda, and the toast
        // appears after safeShow has returned.
        if (isMainThread()) {
            showToastNow(context, msg, duration);
        } else {
            mainHandler.post(() -> ToastUtil.showToastOnMain(context, msg, duration));
        }
    }

    public static void showLongToast(Context context, CharSequence text) {
        safeShow(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(CharSequence text) {
        showLongToast(appContext, text);
    }

    public static void showShortToast(int messageId) {
        showShortToast(appContext, messageId);
    }

    public static void showShortToast(Context context, int messageId) {
        showShortToast(context, context.getText(messageId));
    }

    public static void showShortToast(Context context, CharSequence msg) {
        safeShow(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(CharSequence msg) {
        showShortToast(appContext, msg);
    }

}
