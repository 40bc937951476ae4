// Stand-in for the vendor board SDK's audio control (not in the repository): keeps what it is told.
package com.weldenor.sdk.audio;

public class IAudioControl {
    public boolean aiAuto;

    public void setAudioAiAuto(boolean auto) {
        aiAuto = auto;
    }
}
