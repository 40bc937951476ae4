/*
 * One shared instance that forwards the automatic audio setting to Weldenor's audio control; this
 * is not android.media.AudioManager.
 */
package com.weldenor.conferencesystem.Settings;

import com.weldenor.sdk.Weldenor;

/**
 * 会议板的音频设置
 */
public class AudioManager {

    private static final AudioManager instance = new AudioManager();

    public static AudioManager getInstance() {
        return instance;
    }

    public void setAudioAiAuto(boolean auto) {
        Weldenor.getIAudioControl().setAudioAiAuto(auto);
    }
}
