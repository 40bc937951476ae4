/*
 * Walks a class's superclass chain to find the first generic type argument assignable to a given
 * type, and returns that given type when none is found.
 */
package cn.sh.ideal.lib.ydl.java;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 遍历 超类 泛型参数的工具类
 */
public class ClassUtil {

    /**
     * Looks only at the direct generic superclass; a parameterized argument such as List<X> is
     * matched by its raw type, and type variables or wildcards are skipped.
     */
    private static Class findMatchingSuperArgument(Class clazz, Class<?> interType) {
        Type genericSuperclass = clazz.getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType) {
            for (Type type : ((ParameterizedType) genericSuperclass).getActualTypeArguments()) {
                if (type instanceof Class) {
                    Class modelClass = (Class) type;
                    if (interType.isAssignableFrom(modelClass)) {
                        return modelClass;
                    }
                } else if (type instanceof ParameterizedType) {
                    Type rawType = ((ParameterizedType) type).getRawType();
                    if (rawType instanceof Class) {
                        Class modelClass = (Class) rawType;
                        if (interType.isAssignableFrom(modelClass)) {
                            return modelClass;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static <SON_CLASS> Class<SON_CLASS> getGenericClass(Class clazz, Class<? super SON_CLASS> inter) {
        Class<?> modelClass = null;
        // Stops at the first class in the chain that yields a match. Example: for Sub extends
        // Base<String, UserModel> with inter Model, UserModel is returned if it implements Model.
        for (; modelClass == null && clazz != null; clazz = clazz.getSuperclass()) {
            modelClass = findMatchingSuperArgument(clazz, inter);
        }
        if (modelClass == null) {
            return (Class<SON_CLASS>) inter;
        } else {
            return (Class<SON_CLASS>) modelClass;
        }
    }


}
