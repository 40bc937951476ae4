/*
 * Every level method writes to logcat first and then hands the same message to write, which
 * appends one line to a file named for the day. write is synchronized, so lines from different
 * threads do not mix within a file.
 */
package com.weldenor.common.Logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志输出到 logcat，init 之后同时追加到配置目录下的 log-日期.txt
 */
public class LogUtil {

    private static LogConfig config;

    public static void init(LogConfig logConfig) {
        config = logConfig;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        // Before init, or while no path is set, messages go to logcat only.
        if (config == null || config.getLogPath() == null) {
            return;
        }
        Date now = new Date();
        // The file name and the line's time come from the same Date, so the day in the name always
        // matches the time on the line.
        File file = new File(config.getLogPath(), "log-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
        // mkdirs creates any missing directories and does nothing when they already exist; if
        // creation fails, FileWriter then throws an IOException.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            // Each line reads time, level/tag and message, for example 09:05:07.042 E/Net:
            // timeout.
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // IO failures are only logged to logcat, so they never reach the caller.
            Log.e("LogUtil", "write log failed", e);
        }
    }
}
