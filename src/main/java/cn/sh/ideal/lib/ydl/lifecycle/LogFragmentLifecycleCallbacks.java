/*
 * Logs fragment lifecycle events at info level under the tag LogFragmentLifecycle, each as the
 * fragment's toString followed by the event name. Only creation, activity creation, view creation,
 * start, resume, pause, stop, view destruction and destruction are logged. Attach, detach,
 * pre-attach, pre-create and save-state callbacks have empty bodies. The activity logger registers
 * an instance recursively, so fragments nested in child managers are reported through the same
 * methods.
 */
package cn.sh.ideal.lib.ydl.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 *
 * Fragment 生命周期的实现类
 *
 */

public class LogFragmentLifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks {

    /**
     * Attaching produces no log entry, and neither do the detach and pre-attach callbacks below.
     */
    @Override
    public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {

    }

    @Override
    public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        logFragmentEvent(f, "onFragmentCreated");
    }

    @Override
    public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
        logFragmentEvent(f,"onFragmentActivityCreated");
    }

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
        logFragmentEvent(f, "onFragmentViewCreated");
    }

    @Override
    public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logFragmentEvent(f, "onFragmentStarted");
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logFragmentEvent(f, "onFragmentResumed");
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logFragmentEvent(f, "onFragmentPaused");
    }

    @Override
    public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logFragmentEvent(f, "onFragmentStopped");
    }

    /**
     * Saving instance state is not logged.
     */
    @Override
    public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {

    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logFragmentEvent(f, "onFragmentViewDestroyed");
    }

    @Override
    public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        logFragmentEvent(f, "onFragmentDestroyed");
    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {

    }

    @Override
    public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {

    }

    /**
     * Pre-creation is not logged; logging starts with onFragmentCreated.
     */
    @Override
    public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {

    }

    /**
     * All logged callbacks funnel through here, so changing the tag or format here changes every
     * fragment log line.
     */
    private void logFragmentEvent(Fragment f, String event) {
        Log.i("LogFragmentLifecycle", f.toString() + " -   " + event);
    }
}
