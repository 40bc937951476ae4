/*
 * Turns a numeric error code into text from the app's string resources by looking up a resource
 * named prefix plus code, and falls back to a default when no such resource exists.
 */
package cn.sh.ideal.lib.ydl.http.observer;

import android.content.Context;
import android.content.res.Resources;

import cn.sh.ideal.lib.ydl.YdlUtil;
import cn.sh.ideal.lib.ydl.java.TextUtil;

/**
 * 错误码工具类
 */
public class ErrorCodeUtil {
    private static String prefix = "y_error_";

    /**
     * getIdentifier returns 0 when the app package has no string resource of that name.
     */
    private static int getResourceId(Context context, String name) {
        Resources resources = context.getResources();
        String defType = "string";  //类型
        String defPackage = context.getPackageName();    //应用包名
        return resources.getIdentifier(name, defType, defPackage);
    }

    /**
     * 根据错误码返回中文描述
     * 在 strings.xml 中以 前缀+错误码 为名称定义值 即可
     * 错误代码为负数会在数字前加 下划线“_”, 如 y_error__1 对应 -1
     * @param code
     * @return
     */
    public static String getString(long code) {
        return getString(prefix, code, null);
    }

    public static String getString(long code, String defaultStr) {
        return getString(prefix, code, defaultStr);
    }

    public static String getString(String prefix, long code) {
        return getString(prefix, code, null);
    }

    public static String getString(String prefix, long code, String defaultStr) {
        Context appContext = YdlUtil.getAppContext();
        // A negative sign becomes an extra underscore: -1 gives y_error__1, while 404 gives
        // y_error_404.
        String prefixKey = code < 0 ? "_" : ""; // 负数加“_”
        String key = prefix + prefixKey + Math.abs(code);
        if (TextUtil.isEmpty(defaultStr)) {
            // With no caller default, a missing resource yields 未定义 followed by the key, e.g. 未定义
            // y_error_404.
            defaultStr = "未定义 " + key;
        }
        int resId = getResourceId(appContext, key);
        if (resId != 0) {
            return appContext.getString(resId);
        }
        return defaultStr;
    }
}
