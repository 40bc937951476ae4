/*
 * One shared instance that forwards video configuration setup to Weldenor's video control and
 * keeps no state of its own.
 */
package com.weldenor.conferencesystem.Settings;

import com.weldenor.sdk.Weldenor;

/**
 * 会议板的视频设置
 */
public class VideoConfigHelper {

    private static final VideoConfigHelper instance = new VideoConfigHelper();

    public static VideoConfigHelper getInstance() {
        return instance;
    }

    public void initConfig() {
        Weldenor.getIVideoControl().initConfig();
    }
}
