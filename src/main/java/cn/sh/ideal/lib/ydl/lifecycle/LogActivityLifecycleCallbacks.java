/*
 * Logs activity lifecycle events at info level, except saving of instance state. For activities
 * that are FragmentActivity instances, it also attaches a fragment logger on creation and detaches
 * it on destruction. The attached logger is kept in one field that is shared by every activity
 * this object observes.
 */
package cn.sh.ideal.lib.ydl.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

/**
 *
 * Activity 生命周期的实现类
 *
 */
public class LogActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds the fragment logger most recently registered in onActivityCreated. It is replaced on
     * each FragmentActivity creation and set back to null in onActivityDestroyed once it has been
     * unregistered.
     */
    private LogFragmentLifecycleCallbacks fragmentCallbacks;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logActivityEvent(activity, "onActivityCreated");
        //打印Activity 内部所有的Fragment
        if(activity instanceof FragmentActivity){
            // The true argument makes the fragment manager also report fragments nested inside
            // child fragment managers.
            fragmentCallbacks =new LogFragmentLifecycleCallbacks();
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(fragmentCallbacks,true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logActivityEvent(activity, "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logActivityEvent(activity, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logActivityEvent(activity, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logActivityEvent(activity, "onActivityStopped");
    }

    /**
     * Saving instance state produces no log entry.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        logActivityEvent(activity, "onActivityDestroyed");
        // The null check means a destruction that finds no stored logger unregisters nothing.
        if(activity instanceof FragmentActivity && fragmentCallbacks!=null){
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
            fragmentCallbacks=null;
        }
    }

    private void logActivityEvent( Activity activity,String event){
        // The message is the activity's toString, a separator and the event name, logged under the
        // tag LogActivityLifecycle.
        Log.i("LogActivityLifecycle", activity.toString() + " -    " + event);
    }
}
