/*
 * Sends log calls to LogUtil, using the fixed tag when the caller gives none, and holds
 * process-wide static debug switches that other code sets and reads. The switches are plain static
 * fields that start as false, zero or null until a setter runs. Only the save-path fallback getter
 * does any work beyond storing or returning a value.
 */
package com.weldenor.media.log;

import android.os.Environment;

import com.weldenor.common.Logger.LogUtil;

public class MLog {
    /**
     * Tag used by every one-argument overload; the two-argument overloads pass the caller's tag
     * through unchanged.
     */
    private static final String TAG = "MediaLog";
    private static boolean isDebug = false;
    private static boolean isSave3519Audio = false;
    private static boolean isShowNet = false;
    private static boolean isSaveYUV = false;
    private static boolean isDebug_audio_remove_rtp = false;
    /**
     * Null until setIsDebug_save_path runs; the plain getter returns it as stored, including null.
     */
    private static String isDebug_save_path;
    /**
     * Stored and returned as given; no range is checked here.
     */
    private static int debug_level = 0;

    public static void d(String msg) {
        LogUtil.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void e(String msg) {
        LogUtil.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }

    public static void i(String msg) {
        LogUtil.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void w(String msg) {
        LogUtil.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        LogUtil.w(tag, msg);
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isSave3519Audio() {
        return isSave3519Audio;
    }

    public static void setIsSave3519Audio(boolean isSave3519Audio) {
        MLog.isSave3519Audio = isSave3519Audio;
    }

    public static boolean isShowNet() {
        return isShowNet;
    }

    public static void setIsShowNet(boolean isShowNet) {
        MLog.isShowNet = isShowNet;
    }

    public static void setIsDebug(boolean isDebug) {
        MLog.isDebug = isDebug;
    }

    public static boolean isSaveYUV() {
        return isSaveYUV;
    }

    public static void setIsSaveYUV(boolean isSaveYUV) {
        MLog.isSaveYUV = isSaveYUV;
    }

    public static boolean isIsDebug_audio_remove_rtp() {
        return isDebug_audio_remove_rtp;
    }

    public static void setIsDebug_audio_remove_rtp(boolean isDebug_audio_remove_rtp) {
        MLog.isDebug_audio_remove_rtp = isDebug_audio_remove_rtp;
    }

    public static String getIsDebug_save_path() {
        return isDebug_save_path;
    }

    public static void setIsDebug_save_path(String isDebug_save_path) {
        MLog.isDebug_save_path = isDebug_save_path;
    }

    /**
     * Both null and an empty string fall back to the external storage root. For example, with no
     * path ever set this returns that root, while any non-empty string set earlier is returned
     * unchanged.
     */
    public static String getIsDebug_save_path_default() {
        if (MLog.isDebug_save_path == null || MLog.isDebug_save_path.isEmpty()) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return MLog.isDebug_save_path;
    }

    public static int getDebug_level() {
        return debug_level;
    }

    public static void setDebug_level(int debug_level) {
        MLog.debug_level = debug_level;
    }
}
