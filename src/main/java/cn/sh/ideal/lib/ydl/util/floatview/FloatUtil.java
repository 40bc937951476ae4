/*
 * Shows a draggable view floating either inside an activity's content or above other apps through
 * the window manager. Window-manager views get fresh overlay layout params and a
 * WindowsFloatTouchListener that feeds touches to a GestureDetector: drags move the window by
 * updating its x and y, and quick taps and long presses go to the view's own click handlers.
 * Activity views get MoveViewTouchListener, which moves them by FrameLayout margins. From API 23
 * the overlay needs the draw-over-other-apps permission; canShow checks it, and the two permission
 * methods open its settings page.
 */
package cn.sh.ideal.lib.ydl.util.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * <p>@Description: 悬浮窗 </p>
 */
public class FloatUtil {
    /**
     * Turns gestures on an overlay window into window moves and clicks. The layout params are
     * shared with the window manager and changed in place on every drag.
     */
    private static class WindowsFloatTouchListener implements View.OnTouchListener {

        /**
         * 状态栏的高度偏移
         */
        private int statusBarOffset = 0;

        public WindowsFloatTouchListener(WindowManager windowManager, WindowManager.LayoutParams layoutParams, View view) {
            this(windowManager, layoutParams, view, null, null);
        }

        public WindowsFloatTouchListener(WindowManager windowManager, final WindowManager.LayoutParams layoutParams, final View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
            this.windowManager = windowManager;
            this.view = view;
            this.layoutParams = layoutParams;

            // Without FLAG_LAYOUT_IN_SCREEN the window's y is measured below the status bar, while
            // raw touch y is measured from the screen top, so the bar height is subtracted on each
            // drag.
            if ((layoutParams.flags & WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) {
                statusBarOffset = getStatusBarHeight(view.getContext());
            }

            gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {

                private long downTime;

                @Override
                public boolean onDown(MotionEvent e) {
                    // downTime is set only for clickable views; otherwise it stays 0, the 500 ms
                    // check in onSingleTapUp fails and no click is sent. Returning true makes the
                    // detector keep following the gesture.
                    if (WindowsFloatTouchListener.this.view.isClickable()) {
                        this.downTime = System.currentTimeMillis();
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    if (view.isLongClickable()) {
                        view.performLongClick();
                    }
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Places the window so the finger stays at the point inside the view where the
                    // drag began: e1's local x,y is that point, and e2's raw x,y is the finger
                    // now. Down at local (20,30), finger at raw (300,500), bar height 60: x = 280,
                    // y = 500 - 30 - 60 = 410.
                    layoutParams.x = (int) (e2.getRawX() - e1.getX());
                    layoutParams.y = (int) (e2.getRawY() - e1.getY()) - statusBarOffset;
                    WindowsFloatTouchListener.this.windowManager.updateViewLayout(WindowsFloatTouchListener.this.view, layoutParams);
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }


                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (System.currentTimeMillis() - this.downTime < 500) {
                        view.callOnClick();
                    }
                    return false;
                }
            });

        }

        private WindowManager windowManager;
        private final WindowManager.LayoutParams layoutParams;
        private View view;

        private GestureDetector gestureDetector;

        private static int getStatusBarHeight(Context ctx) {

            int result = 0;
            // Looks up the platform dimen by name; the result stays 0 when it is not found.
            int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = ctx.getResources().getDimensionPixelSize(resourceId);
            }
            return result;

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    private static WindowManager.LayoutParams createLayoutParams() {

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from Android O; older versions use
        // TYPE_SYSTEM_ALERT.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app below; not touch modal, so touches
        // outside the view pass to the windows behind it.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the drag
        // math in onScroll assumes.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        return layoutParams;
    }

    /**
     * 显示在Activity上面
     */
    public static void addToActivity(Activity activity, View view) {
        // MoveViewTouchListener casts the layout params to FrameLayout.LayoutParams and moves the
        // view through its margins, so this params type is needed.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);


        activity.getWindow().addContentView(view, layoutParams);
        view.setOnTouchListener(new MoveViewTouchListener());
    }

    public static void addViewToApplicationWindow(View view) {
        Context context = view.getContext();
        // Without permission, the settings page is opened and nothing is added; the caller must
        // call again once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context.getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            // A non-Activity context, such as the application's, needs a new task to start it.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // addView throws for a view that is already attached, so any earlier attachment, to an
        // activity or to the window manager, is removed first.
        if (view.getParent() != null) {
            removeViewFromWindow(view);
        }

        // Fresh params each time, held by this view's touch listener, which changes x and y in
        // place.
        WindowManager.LayoutParams layoutParams = createLayoutParams();
        windowManager.addView(view, layoutParams);
        view.setOnTouchListener(new WindowsFloatTouchListener(windowManager, layoutParams, view));
    }

    /**
     * 是否可以显示在前面
     */
    public static boolean canShow(Context context){
        // Settings.canDrawOverlays exists only from API 23; below it the permission comes with
        // the install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context.getApplicationContext());
    }


    /**
     * 移除
     */
    public static void removeViewFromWindow(View view) {
        if (view == null) {
            return;
        }
        // A view inside an activity has a ViewGroup parent; a view added through the window
        // manager does not, so that view is removed through the window manager instead.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        } else {
            WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(view);
        }
    }

    public static void requestPermission(Activity activity,int requestCode){
        // The result arrives in onActivityResult with requestCode. canShow tells whether
        // permission was granted. Below API 23 there is no such page, and nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
