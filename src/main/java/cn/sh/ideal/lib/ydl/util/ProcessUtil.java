/*
 * Works out which process of the app the code is running in. The main process is taken to be the
 * one named after the package, and the current process name is found by matching this process's
 * pid in the running-process list.
 */
package cn.sh.ideal.lib.ydl.util;

import android.app.ActivityManager;
import android.content.Context;

import cn.sh.ideal.lib.ydl.util.service.AM;

import java.util.List;

public class ProcessUtil {

    /**
     * 获取当前app的主进程名称
     */
    public static String getMainProcessName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取当前进程名
     */
    public static String getProcessName(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = AM.getRunningAppProcesses(context);
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processes) {
                if (runningAppProcessInfo.pid == android.os.Process.myPid()) {
                    return runningAppProcessInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * 是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        String mainProcess = getMainProcessName(context);
        String process = getProcessName(context);
        // Calling equals on the package name makes a null process name, from a null or unmatched
        // list, give false rather than throw.
        return mainProcess.equals(process);
    }
}
