/*
 * Mixin whose default methods forward debug, info, warn and error logging, including throwables,
 * to the library's Log class, so implementers log without keeping a logger field.
 */
package cn.sh.ideal.lib.ydl.base;

import cn.sh.ideal.lib.ydl.java.log.Log;

public interface ILog {

    default void logDebug(String text) {
        Log.d(text);
    }

    default void logError(String text) {
        Log.e(text);
    }

    default void logError(Throwable throwable) {
        Log.e(throwable);
    }

    default void logInfo(String text) {
        Log.i(text);
    }

    default void logWarn(String text) {
        Log.w(text);
    }
}
