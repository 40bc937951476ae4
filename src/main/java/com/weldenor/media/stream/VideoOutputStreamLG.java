/*
 * Runs the IPC channel assignment unchanged, adding a VideoCaptureLG object in init; the other
 * overrides only delegate or restate the limit of 3.
 */
package com.weldenor.media.stream;

import android.view.WindowManager;

import com.weldenor.media.capture.VideoCaptureLG;
import com.weldenor.media.config.Config;
import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetManager;

public class VideoOutputStreamLG extends VideoOutputStreamIPC {

    public VideoOutputStreamLG(int camera, WindowManager windowManager, HiVideoView videoView, Config mConfig) {
        super(camera, windowManager, videoView, mConfig);
    }

    @Override
    protected void init(int camera, WindowManager windowManager, HiVideoView videoView)
    {
        // super.init records the camera id for getCameraID; the capture is then built from the
        // same arguments.
        super.init(camera, windowManager, videoView);
        mCapture = new VideoCaptureLG(camera, windowManager, videoView);
    }

    @Override
    protected void createOutputStreamAndroid(StreamLevel level, int bitrate, long key, boolean main, NetManager net, int mode) {
        super.createOutputStreamAndroid(level, bitrate, key, main, net, mode);
    }

    @Override
    protected int getSupportMaxChn()
    {
        return 3;
    }

}
