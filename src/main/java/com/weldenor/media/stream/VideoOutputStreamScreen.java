/*
 * Encodes a MediaProjection screen capture into one stream per call, each VideoEncoderScreen
 * linked to a DistSenderDD. Before encoding, the level is adjusted for display rotation and, on
 * displays under 1080 pixels in either dimension, set to 720p in the level's orientation.
 */
package com.weldenor.media.stream;

import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.weldenor.media.config.Config;
import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.dispatcher.DistSenderDD;
import com.weldenor.media.encoder.VideoEncoderScreen;
import com.weldenor.media.log.MLog;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetManager;

public class VideoOutputStreamScreen extends VideoOutputStream {
	protected final String TAG=this.getClass().getSimpleName();

    private int mCameraID;
    /**
     * Kept from the constructor and handed to every screen encoder.
     */
    private MediaProjection projection;

    public VideoOutputStreamScreen(int camera, WindowManager windowManager, MediaProjection projection, Config mConfig)
    {
        super(camera, windowManager, null, mConfig);
        this.projection = projection;
    }

    @Override
    protected void init(int camera, WindowManager windowManager, HiVideoView videoView)
    {
        mCameraID = camera;
    }

    @Override
    protected void createOutputStreamAndroid(StreamLevel levelSrc, int bitrate, long key, boolean main, NetManager net, int mode)
    {
        // Encoder, sender and create all use the adjusted level, so they agree on size.
        StreamLevel level = getStreamLevelByDisplayRotation(levelSrc);

        OutputStream stream = new OutputStream();
        stream.mEncoder = new VideoEncoderScreen(projection, level.getWidth(), level.getHeight(), bitrate, level.getFps(), level.getI_interval(), level.getCodec());
        stream.mSender = new DistSenderDD(key, 1, level.getFps(), level.getWidth(), level.getHeight(), 0, bitrate, level.getCodec(), net);
        stream.mEncoder.link((DistSenderDD) stream.mSender, 0);
        stream.create(level);
        mArray.add(stream);
    }

    @Override
    public int getCameraID() {
        return mCameraID;
    }


    @Override
    protected int getSupportMaxChn() {
        return 1;
    }

    @Override
    protected StreamLevel getStreamLevel(StreamLevel levelSrc, int bitRate, String lv)
    {
        // Without a config or stream config the requested level is used as is; otherwise lookup
        // runs with false as the first argument.
        if(mConfig == null || mConfig.mStreamConfig == null)
            return levelSrc;
        return mConfig.mStreamConfig.getStreamLevelByBitrate(false, levelSrc, bitRate, lv);
    }

    @Override
    public StreamLevel getStreamLevelByDisplayRotation(StreamLevel level)
    {
        // The level returned by the base method is changed in place through its setters.
        level = super.getStreamLevelByDisplayRotation(level);
        //屏幕宽或高低于1080时，按方向限定为720p
        if(mWindowManager != null){
            DisplayMetrics metrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(metrics);
            MLog.d(TAG, "DefaultDisplay heightPixels" + metrics.heightPixels + " widthPixels" + metrics.widthPixels);
            // For example a 1280x720 display fails the check, so a 1920x1080 level becomes
            // 1280x720 and a 1080x1920 level becomes 720x1280; a 1920x1080 display keeps the
            // rotated level.
            if(metrics.heightPixels < 1080 || metrics.widthPixels < 1080){
                if(level.getHeight() > level.getWidth()){
                    level.setHeight(1280);
                    level.setWidth(720);
                }
                else {
                    level.setHeight(720);
                    level.setWidth(1280);
                }
            }
        }
        return level;
    }
}
