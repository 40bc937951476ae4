/*
 * Reflection helpers that list a class's declared fields, read their values and build instances by
 * assigning values to those fields in array order. The positional methods pair the i-th value with
 * the i-th element of getDeclaredFields, which leaves out inherited fields, includes static ones
 * and has no guaranteed order, so callers such as CsvUtil depend on how the runtime lists fields.
 * Failures are printed and give null or leave the field unset instead of throwing.
 */
package cn.sh.ideal.lib.ydl.java;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射工具类
 */
public class ReflectUtil {

    // 获取属性--------------------------------------------------------------------------------------

    /**
     * 获得所有属性
     * @param aClass
     * @return
     */
    public static List<String> getAllFieldName(Class<?> aClass) {
        // Names only, in getDeclaredFields order; inherited fields are not included.
        List<String> list = new ArrayList<>();
        Field[] fields = aClass.getDeclaredFields();
        for (Field field : fields) {
            // 字符串可见性，比如 public static final int
            String modifier = Modifier.toString(field.getModifiers());
            // 属性类型
            Class<?> type = field.getType();
            // 名称
            String name = field.getName();
            list.add(name);
        }
        return list;
    }

    public static List<String> getAllFieldName(Object object) {
        return getAllFieldName(object.getClass());
    }

    public static Field[] getAllFields(Class<?> cls) {
        return cls.getDeclaredFields();
    }

    public static Field[] getPublicFields(Class<?> cls) {
        // Unlike getAllFields, returns only public fields, inherited ones included.
        return cls.getFields();
    }

    // 获取值----------------------------------------------------------------------------------

    public static <T> Object getFieldValue(T t, String fieldName) {
        // Searches only fields declared by the runtime class, and returns null both when no field
        // matches and when the field's value is null.
        Field[] fields = ReflectUtil.getAllFields(t.getClass());
        for (Field field : fields) {
            field.setAccessible(true);
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(t);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static <T> List<Object> getFieldValues(T t) {
        List<Object> objects = new ArrayList<>();
        // One entry per declared field, static fields included; a field that cannot be read is
        // left out, which shifts every later value one place.
        for (Field field : ReflectUtil.getAllFields(t.getClass())) {
            field.setAccessible(true);
            try {
                Object o = field.get(t);
                objects.add(o);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return objects;
    }

    /**
     * 实例化 指定 实体类
     * @param cls
     * @param <T>
     * @return 指定类的实例
     */
    public static <T> T newInstance(Class<T> cls) {
        try {
            // Needs a no-argument constructor the caller can reach; otherwise the error is printed
            // and null is returned.
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 实例化 对象  Object
     * @param cls
     * @param objects 依次赋给字段的值
     * @param <T>
     * @return 实例化 对象 Object
     */
    public static <T> T newInstance(Class<T> cls, Object... objects) {

        T obj = newInstance(cls);
        Field[] declaredFields = getAllFields(cls);
        // A length mismatch is only printed; the first min(values, fields) pairs are still
        // assigned.
        if (objects.length != declaredFields.length) {
            System.out.println("实体bean 与 数据 长度 不等!" +
                    "实体bean:" + objects.length + ",文件列数:" + declaredFields.length);
        }
        int min = Math.min(objects.length, declaredFields.length);
        for (int i = 0; i < min; i++) {
            try {
                Field field = declaredFields[i];
                field.setAccessible(true);
                Object value = objects[i];
                // Each value must be assignable to its field, and a primitive field takes the
                // matching boxed value; otherwise Field.set throws IllegalArgumentException, which
                // this catch does not cover.
                field.set(obj, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 实例化 对象  Object
     * 只处理 String、char 和 基本数据类型 的字段，其他类型的字段跳过
     * @param cls
     * @param strings 依次赋给字段的值
     * @param <T>
     * @return 实例化 对象 Object
     */
    public static <T> T newInstance(Class<T> cls, String... strings) {

        T obj = newInstance(cls);
        Field[] declaredFields = getAllFields(cls);
        int min = Math.min(strings.length, declaredFields.length);
        for (int i = 0; i < min; i++) {
            try {
                Field field = declaredFields[i];
                field.setAccessible(true);
                Class<?> type = field.getType();
                Object value = null;
                if (type == String.class) {
                    value = strings[i];
                } else if (type == char.class) {
                    // Only the first character is used. An empty string throws
                    // StringIndexOutOfBoundsException, which is caught below, so the field keeps
                    // its default.
                    value = (char) strings[i].charAt(0);
                } else if (type == byte.class
                        || type == short.class
                        || type == int.class
                        || type == long.class
                        || type == float.class
                        || type == double.class
                        || type == boolean.class
                ) {
                    Class<?> cls2 = null;
                    // 基本数据类型
                    if (type == int.class) {
                        cls2 = Integer.class;
                    } else {
                        String name = type.getName(); // 比如 long
                        String formatName = name
                                .substring(0, 1).toUpperCase()  // 大写
                                + name.substring(1);
                        // Example: a long field gives "Long" and so java.lang.Long, whose
                        // valueOf("42") returns 42.
                        String clsName = "java.lang." + formatName; // 类名称，
                        cls2 = Class.forName(clsName);
                    }
                    Method valueOf = cls2.getMethod("valueOf", String.class);
                    // Text that does not parse, such as "abc" for an int, makes valueOf throw;
                    // invoke wraps that in InvocationTargetException, caught below, and the field
                    // keeps its default. Boolean.valueOf gives true only for "true" in any letter
                    // case.
                    value = valueOf.invoke(null, strings[i]);
                } else {
                    // Fields of any other type, boxed wrappers included, are not set and keep
                    // their default.
                    continue;
                }
                field.set(obj, value);
            } catch (IllegalAccessException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return obj;
    }
}
