package cn.sh.ideal.lib.ydl.java;

/**
 * 解析调用堆栈的工具类
 * 查找 指定类 在调用堆栈中 之后的 第一个 其他类的 堆栈元素
 */
public class StackTraceUtil {

    /**
     * 获取上一层 调用 方法的类名
     * @return 返回 调用.上一层 方法的类名
     */
    public static String getUpStackTraceClassName(Class<?> stopClass) {
        StackTraceElement stackTraceElement = getUpStackTraceElement(stopClass);
        if (stackTraceElement != null) {
            return stackTraceElement.getClassName();
        }
        return null;
    }

    /**
     * Returns the first frame that comes after a frame of stopClass and belongs to another class,
     * which is the caller of stopClass. Returns null if stopClass is not on the stack.
     */
    public static StackTraceElement getUpStackTraceElement(Class<?> stopClass) {
        // 调用堆栈
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String className = stopClass.getName();
        boolean findEnd = false;
        for (StackTraceElement stackTraceElement : stackTrace) {
            if (stackTraceElement.getClassName() == null) {
                continue;
            }
            // Names are compared exactly, so nested and anonymous classes of stopClass count as
            // other classes.
            boolean isEnd = stackTraceElement.getClassName().equals(className);
            if (findEnd && !isEnd) {    // 发现 调用 此方法 的 地方 的 上面一层
                return stackTraceElement;
            }
            if (isEnd) {
                findEnd = true;
            }
        }
        return null;
    }

}
