/*
 * Reads the language string that SPUtil has saved under KEY_LOCALE, and the locale currently set
 * on a context's resources.
 */
package cn.sh.ideal.lib.ydl.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class MultiLanguageUtil {

    private static final String KEY_LOCALE = "KEY_LOCALE";

    /**
     * 保存的语言（如 zh_CN），没有时为 null
     */
    public static String getSavedLocaleString() {
        return SPUtil.get(KEY_LOCALE, null);
    }

    /**
     * context 当前配置的语言
     */
    public static Locale getLocaleByContent(Context context) {
        // From Android N the configuration holds a list of locales; its first entry is the primary
        // one and takes the place of the older single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
