/*
 * Shortcuts for the ActivityManager system service, looked up either from the library's
 * application context or from a given context, plus a pass-through for the running process list.
 */
package cn.sh.ideal.lib.ydl.util.service;

import android.app.ActivityManager;
import android.content.Context;

import cn.sh.ideal.lib.ydl.YdlUtil;

import java.util.List;

public class AM {

    public static ActivityManager get() {
        // Delegates to the Context overload, using the library-wide application context from
        // YdlUtil.
        return get(YdlUtil.getAppContext());
    }

    public static ActivityManager get(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * 取得当前手机上运行的进程列表集合
     *
     * @param context application context
     * @return 正在运行的进程信息列表
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        return get(context).getRunningAppProcesses();
    }

}
