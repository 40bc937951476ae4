/*
 * Static logging front end over android.util.Log that writes nothing until doLog(true) sets the
 * shared flag. Each call works out its tag from the first class above Log on the call stack, found
 * through StackTraceUtil.
 */
package cn.sh.ideal.lib.ydl.java.log;

import cn.sh.ideal.lib.ydl.java.StackTraceUtil;

/**
 * 日志工具：tag 取调用者的类名，默认关闭（YdlUtil.init 打开）
 * 只在传入 args 时按 String.format 格式化，消息本身可以含 %
 */
public class Log {

    private static boolean doLog = false;

    public static void doLog(boolean doLog) {
        Log.doLog = doLog;
    }

    public static void d(String msg, Object... args) {
        if (doLog) android.util.Log.d(tag(), format(msg, args));
    }

    public static void i(String msg, Object... args) {
        if (doLog) android.util.Log.i(tag(), format(msg, args));
    }

    public static void w(String msg, Object... args) {
        if (doLog) android.util.Log.w(tag(), format(msg, args));
    }

    public static void e(String msg, Object... args) {
        if (doLog) android.util.Log.e(tag(), format(msg, args));
    }

    public static void e(Throwable throwable) {
        if (doLog) android.util.Log.e(tag(), android.util.Log.getStackTraceString(throwable));
    }

    /**
     * 打印调用 Log 的位置
     */
    public static void logStackTrace() {
        logStackTrace(Log.class);
    }

    /**
     * 打印调用 stopClass 的位置
     */
    public static void logStackTrace(Class<?> stopClass) {
        // Logs, at info level, the stack element just above stopClass; String.valueOf makes a null
        // element print as "null".
        if (doLog) android.util.Log.i(tag(), String.valueOf(StackTraceUtil.getUpStackTraceElement(stopClass)));
    }

    /**
     * A message is formatted only when args are given, so a message such as "100%" logged with no
     * args passes through untouched instead of throwing.
     */
    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    private static String tag() {
        String name = StackTraceUtil.getUpStackTraceClassName(Log.class);
        // lastIndexOf gives -1 for a name with no dot, so substring(0) keeps the whole name; for
        // example, a.b.Foo gives Foo.
        return name == null ? "Log" : name.substring(name.lastIndexOf('.') + 1);
    }
}
