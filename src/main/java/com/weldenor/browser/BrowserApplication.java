/*
 * Application start-up for the browser: onCreate runs init, which configures logging and starts
 * WebRTC. When running under the system uid, init also swaps in a WebView provider. It then runs
 * board-specific hardware setup chosen by Platform and records the current UI mode type. MODE_TYPE
 * is shared static state that getUiMode and isTVUiMode read, so it reflects the device only once
 * init has run. release undoes the WebRTC setup.
 */
package com.weldenor.browser;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.weldenor.browser.platform.Platform;
import com.weldenor.common.Logger.LogConfig;
import com.weldenor.common.Logger.LogUtil;
import com.weldenor.media.MediaApplication;
import com.weldenor.media.log.MLog;
import com.weldenor.sdk.Weldenor;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BrowserApplication extends MediaApplication {

    /**
     * Holds 0, which is Configuration.UI_MODE_TYPE_UNDEFINED, until init sets it; it is public and
     * static, so any caller can read or overwrite it.
     */
    public static int MODE_TYPE;

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtil.d("Browser", "Browser version=" + BuildConfig.BUILD_TIME);

        init(this);
    }

    public static void init(Context context) {
        initLogCfg(context);
        initWebRtc(context);

        // Only a process running as the system uid gets the WebView provider replaced; ordinary
        // app processes skip this step.
        if(android.os.Process.myUid()==android.os.Process.SYSTEM_UID){
            hookWebView();
        }

        // At most one board branch runs, and HISI3798 is checked first, so the LangGuo setup runs
        // only on boards that are not HISI3798.
        if (Platform.isHISI3798()) {
            initWeldenor();
            if (!Platform.isTS1500()) {
                // Runs after initWeldenor. It is skipped on TS1500 boards.
                Weldenor.getIVideoControl().setVIFormat(2, 1920, 1080, 30);
            }
        }else if(Platform.isLangGuo()){
            initLangGuo(context);
        }

        // The normal type is the default, so a missing UiModeManager still leaves a defined value,
        // and isTVUiMode then returns false.
        MODE_TYPE = Configuration.UI_MODE_TYPE_NORMAL;
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null) {
            MODE_TYPE = uiModeManager.getCurrentModeType();
            LogUtil.d("Browser", "Browser MODE_TYPE=" + MODE_TYPE);
        }
    }

    private static void initLogCfg(Context context) {
        LogConfig logCfg = new LogConfig();
        // Log files go under share/Log and debug stream dumps under share/stream, both resolved
        // through filesDir.
        String logPath = filesDir(context, "share/Log");
        logCfg.setLogPath(logPath);
        Log.d("37844",logPath);
        LogUtil.init(logCfg);
        MLog.setIsDebug_save_path(filesDir(context, "share/stream"));
    }

    // The app's external files folder of that name, or the internal one while shared storage is
    // unavailable.
    private static String filesDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        return (dir != null ? dir : new File(context.getFilesDir(), name)).getAbsolutePath();
    }

    public static void release() {
        releaseWebRtc();
    }

    public static int getUiMode() {
        return MODE_TYPE;
    }

    public static boolean isTVUiMode() {
        // True only when UiModeManager reported the television type during init.
        return MODE_TYPE == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    // Lets a system-uid process use WebView by creating the provider instance directly
    private static void hookWebView() {
        // Each supported release finds the provider class through a hidden static WebViewFactory
        // method: getProviderClass on 6.0 and getFactoryClass on 5.0 and 5.1. On any other SDK,
        // sProviderInstance stays null and nothing is changed.
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Object sProviderInstance = null;

            if (sdkInt == Build.VERSION_CODES.M) {  // Android 6.0
                Method getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
                getProviderClassMethod.setAccessible(true);
                // The method is static, so the receiver passed to invoke is ignored.
                Class<?> factoryProviderClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
                Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
                Constructor<?> providerConstructor = factoryProviderClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
                    delegateConstructor.setAccessible(true);
                    // The provider is built through its constructor that takes a WebViewDelegate,
                    // and that delegate is itself created through its no-argument constructor once
                    // it is made accessible.
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {  // Android 5.1
                Method getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
                getProviderClassMethod.setAccessible(true);
                Class<?> factoryProviderClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
                Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
                Constructor<?> providerConstructor = factoryProviderClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
                    delegateConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {  // Android 5.0
                Method getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
                getProviderClassMethod.setAccessible(true);
                // On 5.0 the provider class is instantiated through its no-argument constructor,
                // with no delegate.
                sProviderInstance = ((Class<?>) getProviderClassMethod.invoke(factoryClass)).newInstance();
            }

            if (sProviderInstance != null) {
                Field sProviderInstanceField = factoryClass.getDeclaredField("sProviderInstance");
                sProviderInstanceField.setAccessible(true);
                // sProviderInstance is a static field, so Field.set ignores the string passed as
                // its target object.
                sProviderInstanceField.set("sProviderInstance", sProviderInstance);
            }

        } catch (Exception e) {
            // Any reflection failure is printed and swallowed; if it happens before the final set,
            // WebViewFactory is left untouched.
            e.printStackTrace();
        }
    }
}
