/*
 * Streams the screen through VideoEncoderLGScreen, built from a Context, with no capture and no
 * channel scan of its own: every createOutputStreamAndroid call adds a new encoder and sender pair
 * to mArray.
 */
package com.weldenor.media.stream;

import android.content.Context;
import android.view.WindowManager;

import com.weldenor.media.config.Config;
import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.dispatcher.DistSenderDD;
import com.weldenor.media.encoder.VideoEncoderLGScreen;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetManager;

public class VideoOutputStreamLGScreen extends VideoOutputStream {
	protected final String TAG=this.getClass().getSimpleName();

    private int mCameraID;

    private Context mContext;

    public VideoOutputStreamLGScreen(int camera, Config mConfig,Context context) {
        // No window manager or view is passed up; init ignores them and only stores the camera id
        // for getCameraID.
        super(camera, null, null, mConfig);
        mContext = context;
    }

    @Override
    protected void init(int camera, WindowManager windowManager, HiVideoView videoView) {
        mCameraID = camera;
    }


    @Override
    protected void createOutputStreamAndroid(StreamLevel level, int bitrate, long key, boolean main, NetManager net, int mode) {
        OutputStream stream = new OutputStream();
        // The encoder gets only the context, while only the sender receives the level's fps, size,
        // codec and the bitrate.
        stream.mEncoder = new VideoEncoderLGScreen(mContext);
        stream.mSender = new DistSenderDD(key, 1, level.getFps(), level.getWidth(), level.getHeight(), 0, bitrate, level.getCodec(), net);
        ((VideoEncoderLGScreen)stream.mEncoder).link((DistSenderDD)stream.mSender,0);
        stream.create(level);
        mArray.add(stream);
    }

    @Override
    public int getCameraID() {
        return mCameraID;
    }


}
