/*
 * Wraps resource lookups against the context from YdlUtil.getAppContext(). It adds two ways to
 * turn a resource name into an id: the framework's identifier lookup, or reading the static field
 * of a generated R class by reflection. getString(String) chains the second lookup to the string
 * lookup.
 */
package cn.sh.ideal.lib.ydl.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import cn.sh.ideal.lib.ydl.R;
import cn.sh.ideal.lib.ydl.YdlUtil;

import java.lang.reflect.Field;

public class ResourceUtil {

    public static Resources get() {
        return YdlUtil.getAppContext().getResources();
    }

    public static int[] getIntArray(int id) {
        return YdlUtil.getAppContext().getResources().getIntArray(id);
    }

    public static int getResId(Context context, String name, String resourceType, String packageName) {
        return context.getResources().getIdentifier(name, resourceType, packageName);
    }

    public static int getResId(String name, Class<?> rClazz) {
        try {
            Field field = rClazz.getDeclaredField(name);
            // The fields read are static, so the object passed to getInt is ignored. A missing
            // field is logged with nested-class dollars shown as dots, so R$string prints as
            // R.string, and 0 is returned.
            return field.getInt(field);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            Log.w("ResourceUtil", "can not found " + rClazz.getName().replaceAll("\\$", ".") + "." + name);
        }

        return 0;
    }

    public static String getString(int id) {
        return YdlUtil.getAppContext().getResources().getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        return YdlUtil.getAppContext().getResources().getString(id, formatArgs);
    }

    public static String getString(String name) {
        int id = getResId(name, R.string.class);
        // A missing name yields 0 from getResId, so only positive ids go on to the lookup, and
        // anything else returns null.
        if (id > 0) {
            try {
                return YdlUtil.getAppContext().getString(id);
            } catch (Resources.NotFoundException exception) {
                Log.w("ResourceUtil", "can not found R.string." + name);
            }
        }
        return null;
    }

    public static String[] getStringArray(int id) {
        return YdlUtil.getAppContext().getResources().getStringArray(id);
    }

}
