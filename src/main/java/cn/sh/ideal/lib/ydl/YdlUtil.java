/*
 * Sets up the library's shared helpers from one context. init stores the application context and
 * passes it to SPUtil, ToastUtil, CrashHandler and WebViewUtil, and sets the log switch. When the
 * context given is an Application, init also registers lifecycle listeners that keep ActUtil's
 * activity list and current activity up to date. In debug mode it adds a logging listener as well.
 */
package cn.sh.ideal.lib.ydl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.sh.ideal.lib.ydl.crash.CrashHandler;
import cn.sh.ideal.lib.ydl.java.log.Log;
import cn.sh.ideal.lib.ydl.lifecycle.LogActivityLifecycleCallbacks;
import cn.sh.ideal.lib.ydl.lifecycle.SimpleActivityLifecycleCallbacks;
import cn.sh.ideal.lib.ydl.util.ActUtil;
import cn.sh.ideal.lib.ydl.util.SPUtil;
import cn.sh.ideal.lib.ydl.util.ToastUtil;
import cn.sh.ideal.lib.ydl.util.view.WebViewUtil;

/**
 * 初始化工具类
 *
 */
public class YdlUtil {

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Null until init runs. After that it holds whatever the most recent init stored.
     */
    private static Context appContext;

    /**
     * 进行初始化（默认关闭日志）
     *
     * @param context 上下文
     */
    public static void init(final Context context) {
        // Logging stays off on this path.
        init(context, false);
    }

    /**
     * 进行简单初始化
     *
     * @param context 上下文
     * @param isDebug 是否打开日志开关
     */
    public static void init(final Context context, boolean isDebug) {
        // Taken even when an Activity is passed, so the helpers below never hold an Activity. It
        // must be set first because every helper below is handed it.
        appContext = context.getApplicationContext();
        // 1. 全局上下文初始化
        SPUtil.init(appContext);

        // 2. ToastUtil 初始化
        ToastUtil.init(appContext);

        // 3. 崩溃日志进行初始化
        CrashHandler.getInstance().init(appContext);

        // 4. 日志开关
        Log.doLog(isDebug);

        // 5. 初始化多进程下的 WebView 兼容
        WebViewUtil.multiProcess(appContext);

        // Activity 生命周期监听
        if (context instanceof Application) {
            Application application = (Application) context;

            application.registerActivityLifecycleCallbacks(
                    new SimpleActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(
                                Activity activity, Bundle savedInstanceState) {
                            ActUtil.addActivity(activity);
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            ActUtil.removeActivity(activity);
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            ActUtil.setCurrentActivity(activity);
                        }
                    });
        }

        if (isDebug && context instanceof Application) {
            Application application = (Application) context;

            application.registerActivityLifecycleCallbacks(new LogActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    super.onActivityCreated(activity, savedInstanceState);

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);

                }
            });

        }
    }

}
