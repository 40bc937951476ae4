// Stand-in for the vendor board SDK's video control (not in the repository): keeps what it is told.
package com.weldenor.sdk.video;

public class IVideoControl {
    public int[] viFormat;
    public int lastIFrameChannel = -1;
    public boolean configured;

    public void setVIFormat(int channel, int width, int height, int fps) {
        viFormat = new int[]{channel, width, height, fps};
    }

    public void forceIFrame(int channel) {
        lastIFrameChannel = channel;
    }

    public void initConfig() {
        configured = true;
    }
}
