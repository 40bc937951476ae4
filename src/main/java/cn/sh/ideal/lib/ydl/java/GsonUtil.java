/*
 * Converts between JSON text and Java objects with Gson. Every method creates a Gson from one
 * shared GsonBuilder, and caught parse errors are printed and turned into a null or empty result.
 */
package cn.sh.ideal.lib.ydl.java;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson工具类
 */
public class GsonUtil {

    /**
     * Never configured, so each Gson built from it uses Gson's default settings.
     */
    private static GsonBuilder gsonBuilder = new GsonBuilder();

    private GsonUtil() {
    }

    /**
     * json字符串转成实体类对象
     * @param gsonstring
     * @return
     */
    public static <T> T gson2Bean(String gsonstring, Class<T> cls) {
        T t = null;
        try {
            // Only JsonSyntaxException is caught; t stays null on a syntax error.
            Gson gson = gsonBuilder.create();
            // json字符串转成实体对象
            t = gson.fromJson(gsonstring, cls);
        } catch (JsonSyntaxException exception) {
            // json语法异常
            exception.printStackTrace();
            System.err.println(exception.getMessage());
        }
        return t;
    }

    /**
     * json字符转List
     * @param json
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> List<T> gson2List(String json, Class<T> cls) {
        // Input that TextUtil.isEmpty accepts gives null, whereas a parse failure gives an empty
        // list.
        if (TextUtil.isEmpty(json)) {
            return null;
        }
        List<T> mList = new ArrayList<>();
        Gson gson = gsonBuilder.create();
        try {
            // json字符串里是一个数组
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            // Each element is parsed with cls on its own, so the list holds T objects rather than
            // the maps Gson makes for an erased List type. Input that is not an array throws and
            // leaves the list empty; a bad element keeps the ones parsed before it.
            for (JsonElement elem : array) {
                mList.add(gson.fromJson(elem, cls));
            }
        } catch (Exception jsonSyntaxException) {
            jsonSyntaxException.printStackTrace();
        }
        return mList;
    }

    /**
     * gson转List<Map<String, Object>>
     * @param gsonString
     * @return
     */
    public static List<Map<String, Object>> gson2ListMaps(String gsonString) {
        List<Map<String, Object>> list = null;
        try {
            Gson gson = gsonBuilder.create();
            // The anonymous TypeToken subclass keeps the full generic type at runtime; JSON
            // numbers in the maps become Double, so 1 reads as 1.0.
            list = gson.fromJson(gsonString, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        } catch (Exception jsonSyntaxException) {
            jsonSyntaxException.printStackTrace();
        }
        return list;
    }

    /**
     * gson转成map的
     * @param gsonString
     * @return
     */
    public static Map<String, Object> gson2Maps(String gsonString) {
        Map<String, Object> map = null;
        try {
            Gson gson = gsonBuilder.create();
            // Unlike gson2ListMaps, only JsonSyntaxException is caught here; other exceptions
            // reach the caller.
            map = gson.fromJson(gsonString,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
        } catch (JsonSyntaxException exception) {
            // json语法异常
            exception.printStackTrace();
            System.err.println(exception.getMessage());
        }
        return map;
    }

    /**
     * obj to json字符串
     * @param obj
     * @return
     */
    public static String gson2String(Object obj) {
        String gsonString = null;
        // A String is returned as is, not encoded as a JSON string literal; a null obj gives the
        // text null.
        if (obj instanceof String) {
            gsonString = (String) obj;
        } else {
            Gson gson = gsonBuilder.create();
            gsonString = gson.toJson(obj);
        }
        return gsonString;
    }
}
