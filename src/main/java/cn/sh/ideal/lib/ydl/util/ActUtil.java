/*
 * Keeps a static list of live activities and a weak reference to the current one; lifecycle
 * callbacks add and remove entries and set the current activity.
 */
package cn.sh.ideal.lib.ydl.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的 Activity 和当前前台的 Activity（由 YdlUtil 的生命周期监听维护）
 */
public class ActUtil {

    /**
     * Holds strong references, so an activity stays reachable until removeActivity is called for
     * it.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static WeakReference<Activity> currentActivity;

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        // Clears the current reference only when the removed activity is the one it points at.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity = null;
        }
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
