/*
 * Stores and reads settings in SharedPreferences, either in a default file whose name init can
 * replace or in a named file. Integers, longs, booleans and floats are stored as they are. Strings
 * are AES encrypted, and other objects are turned into JSON with GsonUtil and then encrypted, with
 * a key taken from APPUtil.getSelfSignMd5 of the context kept by init. On reading, the type of
 * defaultValue picks the getter, stored text is decrypted, and a Class default makes the JSON
 * parse into that type. init must run before any overload without a Context, and before text is
 * encrypted or decrypted.
 */
package cn.sh.ideal.lib.ydl.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sh.ideal.lib.ydl.java.GsonUtil;
import cn.sh.ideal.lib.ydl.util.encrypt.AES_ECB_Util;

import java.security.GeneralSecurityException;
import java.util.List;

public class SPUtil {

    /**
     * Set only by init, to the application context. It supplies the encryption key even when a
     * caller passes its own context.
     */
    private static Context appContext;
    /**
     * File used by every overload without an spName; init(context, spName) replaces it for all
     * later calls.
     */
    private static String defaultSpName = "ydl_config";

    /**
     * Reads the stored text with no decryption, so a string saved through save comes back still
     * encrypted. It pairs with writeString, which stores plain text.
     */
    private static String readString(Context context, String key) {
        SharedPreferences preferences = context.getApplicationContext().
                getSharedPreferences(defaultSpName, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    private static void writeString(Context context, String key, String value) {
        context.getApplicationContext()
                .getSharedPreferences(defaultSpName, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    /**
     * 保存值，可加密，自定加密方法
     * 1、存字符串都做一次加密
     * 2、存Object(Class) 转成gson 字符串后再加密
     * 3、存标准类型，不加密(因为取的时候总要识别类型，
     * 如果是其他类型一律转成字符串再加密，会增加取的复杂度)
     */
    private static void saveValue(Context context, String spName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        // A null value writes a null string, which SharedPreferences treats as removing the key. A
        // later get then falls back to its default, or to null for a Class default.
        if (value == null) {
            editor
                    .putString(key, null)
                    .apply();
        } else {
            // The four primitive wrappers are stored unencrypted with their typed putters. get
            // reads them back only when given a default of the same wrapper type, for example
            // get("count", 0) for an Integer.
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                String data;
                if (value instanceof String) {
                    data = (String) value;
                } else {
                    data = GsonUtil.gson2String(value);
                }
                try {
                    // The key is the part of the signature digest from index 16 on. If encryption
                    // throws, the plain text is stored instead, and get still returns it because a
                    // failed decryption keeps the raw value.
                    data = AES_ECB_Util.encrypt(data, APPUtil.getSelfSignMd5(appContext).substring(16));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                editor.putString(key, data);
            }
            editor.apply();
        }
    }

    /**
     * 清除默认保存配置
     */
    public static void clear() {
        clear(defaultSpName);
    }

    /**
     * 清除指定名称保存的配置
     */
    public static void clear(String spName) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        editor.clear().apply();
    }

    /**
     * 取默认保存的配置
     * 注意：如果是自定义对象类型，请在 defaultValue 传入该类型的 Class，会按该类型解析gson
     *
     * @param key          配置的key
     * @param defaultValue 没有值时返回的默认值，可能为null；传入 Class 时按该类型解析
     */
    public static <T> T get(Context context, String key, Object defaultValue) {
        return get(context, defaultSpName, key, defaultValue);
    }

    /**
     * 取指定name的配置
     */
    public static <T> T get(Context context, String spName, String key, Object defaultValue) {
        // The default decides the type. An Integer default reads with getInt, so get("count", 5)
        // returns 5 when the key is absent. Any other default, including null or a Class, reads a
        // string.
        SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);

        if (defaultValue instanceof Integer) {
            int def = (int) defaultValue;
            return (T) ((Integer) preferences.getInt(key, def));
        } else if (defaultValue instanceof Long) {
            long def = (long) defaultValue;
            return (T) ((Long) preferences.getLong(key, def));
        } else if (defaultValue instanceof Boolean) {
            boolean def = (boolean) defaultValue;
            return (T) ((Boolean) preferences.getBoolean(key, def));
        } else if (defaultValue instanceof Float) {
            float def = (float) defaultValue;
            return (T) ((Float) preferences.getFloat(key, def));
        }

        //字符串(string) 需要解密，其他特殊类型和字符串一样按保存是加密的方式取
        String value = preferences.getString(key, null);
        Object result = value;
        if (result == null) {
            //没有值：传入的是 Class 时返回null，否则返回默认值
            if (defaultValue instanceof Class) {
                return null;
            }
            return (T) defaultValue;
        }
        try {
            // Text stored plain, by saveString or after an encryption failure in saveValue, fails
            // to decrypt here and is carried on unchanged.
            value = AES_ECB_Util.decrypt(value, APPUtil.getSelfSignMd5(appContext).substring(16));
            result = value;
        } catch (GeneralSecurityException e) {
            //可能未加密，保留原值
        }
        if (result == null) {
            return (T) result;
        }
        if (defaultValue == null) {
            //无默认值，是标准类型，不用gson 解析
            return (T) result;
        }

        // With a null, String or other non-Class default, the decrypted text is returned as is. So
        // an object saved as JSON but read without its Class comes back as JSON text.
        if (defaultValue instanceof Class) {
            //按 defaultValue 类型 解析gson
            return (T) (GsonUtil.gson2Bean(value, (Class<?>) defaultValue));
        } else {
            return (T) result;
        }
    }

    /**
     * 取默认保存的配置
     * 注意：如果是自定义对象类型，请在 defaultValue 传入该类型的 Class，会按该类型解析gson
     *
     * @param key          配置的key
     * @param defaultValue 没有值时返回的默认值，可能为null；传入 Class 时按该类型解析
     */
    public static <T> T get(String key, Object defaultValue) {
        return get(appContext, defaultSpName, key, defaultValue);
    }

    /**
     * 取指定name的配置
     */
    public static <T> T get(String spName, String key, Object defaultValue) {
        return get(appContext, spName, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getApplicationContext()
                .getSharedPreferences(defaultSpName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(appContext, key, defaultValue);
    }

    /**
     * 取List对象
     */
    public static <ITEM> List<ITEM> getList(Context context, String spName, String key, Class<ITEM> itemClass) {
        // Uses the same decrypt-or-keep-raw step as get, then parses the text with
        // GsonUtil.gson2List into items of itemClass. An absent key gives null, not an empty list.
        SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        String value = preferences.getString(key, null);

        if (value == null) {
            return null;
        }
        try {
            value = AES_ECB_Util.decrypt(value, APPUtil.getSelfSignMd5(appContext).substring(16));
        } catch (GeneralSecurityException e) {
            //可能未加密，保留原值
        }

        return GsonUtil.gson2List(value, itemClass);
    }

    /**
     * 取List对象
     *
     * @param itemClass ITEM的类型
     */
    public static <ITEM> List<ITEM> getList(String key, Class<ITEM> itemClass) {
        return getList(appContext, defaultSpName, key, itemClass);
    }

    /**
     * 取List对象
     */
    public static <ITEM> List<ITEM> getList(String spName, String key, Class<ITEM> itemClass) {
        return getList(appContext, spName, key, itemClass);
    }

    public static String getString(String key) {
        return readString(appContext, key);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void init(Context context, String spName) {
        appContext = context.getApplicationContext();
        // Changing the default name redirects every later default-file call, including readString,
        // writeString and the boolean helpers.
        defaultSpName = spName;
    }

    /**
     * 保存Object(标准类型(字符串 long等) 或 实体类)
     * 保存实体类实现原理是gson String
     */
    public static void save(Context context, String key, Object value) {
        saveValue(context, defaultSpName, key, value);
    }

    /**
     * 保存Object到默认保存的配置
     */
    public static void save(String key, Object value) {
        saveValue(appContext, defaultSpName, key, value);
    }

    /**
     * 保存Object到指定name的配置
     */
    public static void save(String spName, String key, Object value) {
        saveValue(appContext, spName, key, value);
    }

    /**
     * Writes to the default file through the application context, unencrypted, in the same form
     * save uses for a Boolean.
     */
    public static void saveBoolean(Context context, String key, Boolean value) {
        context.getApplicationContext()
                .getSharedPreferences(defaultSpName, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    public static void saveBoolean(String key, Boolean value) {
        saveBoolean(appContext, key, value);
    }

    public static void saveString(String key, String value) {
        writeString(appContext, key, value);
    }
}
