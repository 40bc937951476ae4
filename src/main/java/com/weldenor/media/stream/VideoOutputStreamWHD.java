/*
 * Encodes frames from a VideoCaptureWHD into network streams, choosing for each stream an FFmpeg
 * encoder or a WHD encoder by the level's target value. Capture and encoder are linked both ways,
 * and the encoder also to its DistSenderDD sender, before the stream is created and stored.
 */
package com.weldenor.media.stream;

import android.view.WindowManager;

import com.weldenor.media.capture.VideoCaptureWHD;
import com.weldenor.media.config.Config;
import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.dispatcher.DistSenderDD;
import com.weldenor.media.encoder.VideoEncoder;
import com.weldenor.media.encoder.VideoEncoderBase;
import com.weldenor.media.encoder.VideoEncoderFFmpegWHD;
import com.weldenor.media.encoder.VideoEncoderWHD;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetManager;

public class VideoOutputStreamWHD extends VideoOutputStream {

    public VideoOutputStreamWHD(int camera, WindowManager windowManager, HiVideoView videoView, Config mConfig) {
        super(camera, windowManager, videoView, mConfig);
    }

    @Override
    protected void init(int camera, WindowManager windowManager, HiVideoView videoView) {
        // mConfig is read here, so a config must be given to the constructor.
        mCapture = new VideoCaptureWHD(camera, windowManager, videoView, mConfig.mCaptureCapture);
    }

    @Override
    protected void createOutputStreamAndroid(StreamLevel level, int bitrate, long key, boolean main, NetManager net, int mode) {
        OutputStream output = new OutputStream();
        // A target of 50 or less selects the FFmpeg encoder; for example 50 does, while 51 gives
        // the WHD encoder.
        if(level.getTarget() <= 50)
        {
            //小码流，使用ffmpeg编码
            output.mEncoder = new VideoEncoderFFmpegWHD(level.getWidth(), level.getHeight(), bitrate, level.getFps(), level.getI_interval(),level.getCodec());
        }
        else {
            output.mEncoder = new VideoEncoderWHD(level.getWidth(), level.getHeight(), bitrate, level.getFps(), level.getI_interval(),level.getCodec());
        }
        VideoEncoder encoder = output.mEncoder;
        // The sender takes fps, size and format from the encoder rather than the level, so it
        // matches what the encoder reports.
        output.mSender = new DistSenderDD(key, 1, encoder.getFps(), encoder.getEncoderWidth(), encoder.getEncoderHeight(), 0, bitrate, encoder.getFormat(), net);
        // The capture gets an encoder link, and the encoder links back to the capture on index 1
        // and to the sender on index 0, all before create.
        mCapture.link((VideoEncoderBase)output.mEncoder);
        ((VideoEncoderBase)output.mEncoder).link(mCapture, 1);
        ((VideoEncoderBase)output.mEncoder).link((DistSenderDD)output.mSender, 0);
        output.create(level);
        mArray.add(output);
    }

    @Override
    protected int getSupportMaxChn()
    {
        return 3;
    }

}
