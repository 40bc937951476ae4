/*
 * Drives one shared camera capture that feeds a small set of encoded upstream video streams. Each
 * stream is an OutputStream that pairs an encoder with a DistSenderDD sender and is found by the
 * sender's stream ID. startUpStream creates a stream when its ID is unknown and otherwise changes
 * its format. On creation, the level is chosen by bitrate when none is given, turned to match the
 * display orientation, and a portrait width is rounded up to a multiple of 8. The capture and the
 * encoder are then linked to each other, and the encoder to the sender. changeCapture,
 * handleOrientation and release act on the capture and then on every stream in turn.
 */
package com.weldenor.media.stream;

import android.view.Surface;
import android.view.WindowManager;

import com.weldenor.media.capture.VideoCapture;
import com.weldenor.media.capture.VideoCaptureAndroid;
import com.weldenor.media.config.Config;
import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.dispatcher.DistSender;
import com.weldenor.media.dispatcher.DistSenderDD;
import com.weldenor.media.encoder.VideoEncoder;
import com.weldenor.media.encoder.VideoEncoderAndroid;
import com.weldenor.media.encoder.VideoEncoderBase;
import com.weldenor.media.encoder.VideoEncoderFFmpeg;
import com.weldenor.media.info.StreamInfo;
import com.weldenor.media.info.StreamInfoVideo;
import com.weldenor.media.log.MLog;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetManager;

import java.util.ArrayList;

public class VideoOutputStream extends BaseIOStream {
    protected final String TAG = this.getClass().getSimpleName();
    protected VideoCapture mCapture = null;
    /**
     * Holds the output streams in creation order. startUpStream caps its size at
     * getSupportMaxChn() only when it creates a stream, and each lookup here takes the first entry
     * whose stream ID matches.
     */
    protected ArrayList<OutputStream> mArray = new ArrayList<OutputStream>(); //多路输出
    protected Config mConfig;
    protected WindowManager mWindowManager;

    public VideoOutputStream(int cameraId, WindowManager windowManager, HiVideoView textureView, Config config) {
        mConfig = config;
        mWindowManager = windowManager;
        // init runs from the constructor, so an override already sees mConfig and mWindowManager
        // set, but not its own subclass fields.
        init(cameraId, windowManager, textureView);
    }

    protected void init(int cameraId, WindowManager windowManager, HiVideoView textureView) {
        mCapture = new VideoCaptureAndroid(cameraId, windowManager, textureView, mConfig.mCaptureCapture);
    }

    /**
     * Two levels come out of the argument: the oriented one is stored on the stream, and the
     * 8-aligned copy only sizes the encoder. For a 1280x720 level on a portrait display, the
     * stored level is 720x1280 and the encoder gets 720x1280, since 720 is already a multiple of
     * 8.
     */
    protected void createOutputStreamAndroid(StreamLevel streamLevel, int bitrate, long streamID, boolean encoderFormatByAndroid, NetManager netManager, int channel) {
        StreamLevel streamLevel_2 = getStreamLevelByDisplayRotation(streamLevel);
        StreamLevel streamLevel_8 = getStreamLevel8(streamLevel_2);
        OutputStream oStream = new OutputStream();
        if(encoderFormatByAndroid) {
            oStream.mEncoder = new VideoEncoderAndroid(streamLevel_8.getWidth(), streamLevel_8.getHeight(), bitrate,
                    streamLevel_8.getFps(), streamLevel_8.getI_interval(), streamLevel_8.getCodec());
        } else { //use ffmpeg for encoder format
            oStream.mEncoder = new VideoEncoderFFmpeg(streamLevel_8.getWidth(), streamLevel_8.getHeight(), bitrate,
                    streamLevel_8.getFps(), streamLevel_8.getI_interval(), streamLevel_8.getCodec());
        }
        // The rotation comes from the current camera ID and the current display rotation;
        // handleOrientation and changeCapture recompute it later.
        oStream.mEncoder.setRotation(getRotationOfEncoder(getCameraID(), mWindowManager));
        // The sender takes fps, size and format from the encoder rather than from the level, so
        // both report the same values.
        oStream.mSender = new DistSenderDD(streamID, 1, oStream.mEncoder.getFps(), oStream.mEncoder.getEncoderWidth(),
                oStream.mEncoder.getEncoderHeight(), 0, bitrate, oStream.mEncoder.getFormat(), netManager);
        // changeCapture repeats the first two links with a new capture, while the
        // encoder-to-sender link made here stays in place.
        mCapture.link((VideoEncoderBase) oStream.mEncoder);
        ((VideoEncoderBase) oStream.mEncoder).link(mCapture, 1);
        ((VideoEncoderBase) oStream.mEncoder).link((DistSenderDD) oStream.mSender, 0);
        // create runs only after all links exist, and it stores the oriented level, not the
        // 8-aligned one.
        oStream.create(streamLevel_2);
        mArray.add(oStream);
    }

    /**
     * Uses channel 0.
     */
    public void startUpStream(long streamID, int bitrate, StreamLevel streamLevel, boolean encoderFormatByAndroid, NetManager netManager) {
        startUpStream(streamID, bitrate, streamLevel, encoderFormatByAndroid, netManager, 0);
    }

    public void startUpStream(long streamID, int bitrate, StreamLevel streamLevel, boolean encoderFormatByAndroid, NetManager netManager, int chn) {
        // A zero or negative bitrate neither creates nor changes a stream, whereas changeUpStream
        // treats exactly 0 as a request to remove the stream.
        if (bitrate <= 0) {
            MLog.e(TAG, "startUpStream but bitrate=" + bitrate);
            return;
        }
        OutputStream oStream = getOutputStream(streamID);
        if (oStream == null) {  //无此stream则创建
            // The base limit is 2, so a third distinct stream ID is refused while two streams
            // exist; changing an existing stream is not limited.
            if (mArray.size() >= getSupportMaxChn()) {
                MLog.e(TAG, "createOutputStream no support more " + getSupportMaxChn() + " stream");
                return;
            }
            if (streamLevel == null) {
                // Without a stream config, getStreamLevel returns the null it was given, so the
                // check below rejects the request.
                streamLevel = getStreamLevel(null, bitrate);
            }
            // As with a change below, no level means no stream.
            if (streamLevel == null) {
                MLog.e(TAG, "createOutputStream no stream level for bitrate=" + bitrate);
                return;
            }
            MLog.d(TAG, "add stream " + streamID + " bitrate=" + bitrate + " config:" + streamLevel);
            createOutputStreamAndroid(streamLevel, bitrate, streamID, encoderFormatByAndroid, netManager, chn);
        } else {    //有此stream则修改码率
            if (streamLevel == null) {
                // The stream's current level is passed in; without a stream config that same level
                // comes back, so in effect only the bitrate changes.
                streamLevel = getStreamLevel(oStream.getStreamLevel(), bitrate);
            }
            // When no level can be found, the existing stream is left as it is and nothing is
            // logged.
            if (streamLevel != null) {
                MLog.d(TAG, "change stream " + streamID + " bitrate=" + bitrate + " config:" + streamLevel);
                oStream.changeFormat(streamLevel, bitrate);
            }
        }
    }

    /**
     * A null stream is ignored. A bitrate of exactly 0 releases the stream and removes it from the
     * list; any other bitrate goes through the same level selection as startUpStream.
     */
    public void changeUpStream(OutputStream outputStream, int bitrate, StreamLevel streamLevel) {
        if (outputStream == null) {
            return;
        } else if (bitrate == 0) {
            outputStream.release();
            mArray.remove(outputStream);
        } else {
            if (streamLevel == null) {
                streamLevel = getStreamLevel(outputStream.getStreamLevel(), bitrate);
            }
            if (streamLevel != null) {
                MLog.d(TAG, "changeUpStream stream " + outputStream.getStreamID() + " bitrate=" + bitrate + " config:" + streamLevel);
                outputStream.changeFormat(streamLevel, bitrate);
            }
        }
    }

    /**
     * Fixes the mime to "H264" for every call made from within this class.
     */
    private StreamLevel getStreamLevel(StreamLevel streamLevel, int bitrate) {
        return getStreamLevel(streamLevel, bitrate, "H264");
    }

    protected StreamLevel getStreamLevel(StreamLevel streamLevel, int bitrate, String mime) {
        // With no config or no stream config, the given level is returned unchanged, and this may
        // be null.
        if (mConfig == null || mConfig.mStreamConfig == null) {
            return streamLevel;
        } else {
            return mConfig.mStreamConfig.getStreamLevelByBitrate(true, streamLevel, bitrate, mime);
        }
    }

    public OutputStream getOutputStream(long streamID) {
        for (OutputStream oStream : mArray) {
            if (oStream.getStreamID() == streamID) {
                return oStream;
            }
        }
        return null;
    }

    public void create() {
        MLog.i(TAG, "node list ######################################## create " + TAG);
        if (mCapture != null) {
            mCapture.create();
        }
    }

    /**
     * The capture is destroyed first, then each stream is released (each release also unlinks its
     * encoder from mCapture), and finally the list is emptied.
     */
    public void release() {
        MLog.i(TAG, "node list ######################################## release " + TAG);
        if (mCapture != null) {
            mCapture.destroy();
        }
        for (OutputStream oStream : mArray) {
            oStream.release();
        }
        mArray.clear();
    }

    /**
     * Does nothing when there is no capture or the camera ID is unchanged. Otherwise the old
     * capture is destroyed, and a new one is built with the old window manager and texture view.
     * Every encoder is relinked to the new capture and its rotation recomputed for the new camera.
     * The new capture is created only after it has replaced mCapture.
     */
    public void changeCapture(int cameraID) {
        if (mCapture != null) {
            if (mCapture.getCameraID() == cameraID) {
                MLog.d(TAG, "changeCapture but no change, cameraId=" + cameraID);
                return;
            }
            WindowManager windowManager = mCapture.getWindowManager();
            HiVideoView textureView = mCapture.getTextureView();
            mCapture.destroy();
            VideoCapture videoCapture = new VideoCaptureAndroid(cameraID, windowManager, textureView, mConfig.mCaptureCapture);
            for (OutputStream oStream : mArray) {
                videoCapture.link((VideoEncoderBase) oStream.mEncoder);
                ((VideoEncoderBase) oStream.mEncoder).link(videoCapture, 1);
                oStream.mEncoder.setRotation(getRotationOfEncoder(cameraID,mWindowManager));
            }
            mCapture = videoCapture;
            videoCapture.create();
        }
    }

    /**
     * Only the first stream with a matching ID is released and removed; an unknown ID is ignored.
     */
    public void releaseOutStream(long mid) {
        OutputStream oStream = null;
        for (OutputStream candidate : mArray) {
            if (candidate.getStreamID() == mid) {
                oStream = candidate;
                break;
            }
        }
        if (oStream != null) {
            MLog.d(TAG, "releaseOutStream mid=" + mid);
            oStream.release();
            mArray.remove(oStream);
        }
    }

    public int getOutStreamSize() {
        if (mArray != null) {
            return mArray.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the encoder's bitrate for the first matching stream, or 0 when the ID is unknown.
     */
    public int getBitrate(long streamID) {
        for (OutputStream oStream : mArray) {
            if (oStream.getStreamID() == streamID) {
                return oStream.getBitRate();
            }
        }
        return 0;
    }

    /**
     * Sums the encoder bitrates of all streams: two streams at 800 and 300 give 1100.
     */
    public int getBitrateAll() {
        int bitrate = 0;
        for (OutputStream oStream : mArray) {
            if (oStream != null) {
                bitrate = bitrate + oStream.getBitRate();
            }
        }
        return bitrate;
    }

    /**
     * Returns 0 when there is no capture, which cannot be told apart from camera 0.
     */
    public int getCameraID() {
        if (mCapture != null) {
            return mCapture.getCameraID();
        } else {
            return 0;
        }
    }

    public void setTextureView(HiVideoView textureView) {
        if (mCapture != null) {
            mCapture.setTextureView(textureView);
        }
    }

    public HiVideoView getTextureView() {
        if (mCapture != null) {
            return mCapture.getTextureView();
        } else {
            return null;
        }
    }

    @Override
    public StreamInfo getInfo(long mInterval) {
        return super.getInfo(mInterval);
    }

    /**
     * Gives one StreamInfo per stream, in list order, each measured over the same interval.
     */
    public ArrayList<StreamInfo> getInfoList(long interval) {
        ArrayList<StreamInfo> m_info_list = new ArrayList<StreamInfo>();
        for (OutputStream outputStream : mArray) {
            m_info_list.add(outputStream.getInfo(interval));
        }
        return m_info_list;
    }

    public boolean forceIFrame(long streamID) {
        for (OutputStream oStream : mArray) {
            if (oStream.getStreamID() == streamID) {
                oStream.mEncoder.forceIFrame();
                return true;
            }
        }
        return false;
    }

    /**
     * The capture handles the display orientation first, then each stream re-derives its size and
     * rotation from the new display rotation.
     */
    public void handleOrientation() {
        if (mCapture != null) {
            mCapture.handleDisplayOrientation();
        }
        for (OutputStream oStream : mArray) {
            oStream.handleOrientation();
        }
    }

    //根据屏幕方向调整width和height：竖屏时width<=height，横屏时width>=height
    public StreamLevel getStreamLevelByDisplayRotation(StreamLevel streamLevel) {
        // Works on a new StreamLevel built from the argument. For ROTATION_0 or ROTATION_180,
        // 1280x720 becomes 720x1280; for ROTATION_90 or ROTATION_270, 720x1280 becomes 1280x720. A
        // square level, or any level when there is no window manager, keeps its size.
        StreamLevel streamLevel_2 = new StreamLevel(streamLevel);

        if (mWindowManager != null) {
            int mDisplayRotation = mWindowManager.getDefaultDisplay().getRotation();
            if (mDisplayRotation == Surface.ROTATION_0 || mDisplayRotation == Surface.ROTATION_180) {
                if (streamLevel_2.getWidth() > streamLevel_2.getHeight()) {   //如果width>height需要将width和height反转
                    int m_encoder_width_temp = streamLevel_2.getWidth();
                    streamLevel_2.setWidth(streamLevel_2.getHeight());
                    streamLevel_2.setHeight(m_encoder_width_temp);
                }
            } else if (streamLevel_2.getWidth() < streamLevel_2.getHeight()) {   //如果width<height需要将width和height反转
                int m_encoder_width_temp = streamLevel_2.getWidth();
                streamLevel_2.setWidth(streamLevel_2.getHeight());
                streamLevel_2.setHeight(m_encoder_width_temp);
            }
        }
        return streamLevel_2;
    }

    /**
     * Camera 0 maps display rotation 0/90/180/270 to 90/0/90/180. Every other camera ID maps the
     * same rotations to 270/0/270/180. Without a window manager, or for a rotation value outside
     * these four, the result is 0.
     */
    public int getRotationOfEncoder(int id, WindowManager windowManager) {
        int rotation = 0;
        if (windowManager != null) {
            int mDisplayRotation = windowManager.getDefaultDisplay().getRotation();
            if (id == 0) {
                switch (mDisplayRotation) {
                    case Surface.ROTATION_0:
                        rotation = 90;
                        break;
                    case Surface.ROTATION_90:
                        rotation = 0;
                        break;
                    case Surface.ROTATION_180:
                        rotation = 90;
                        break;
                    case Surface.ROTATION_270:
                        rotation = 180;
                        break;
                    default:
                        break;
                }

            } else {
                switch (mDisplayRotation) {
                    case Surface.ROTATION_0:
                        rotation = 270;
                        break;
                    case Surface.ROTATION_90:
                        rotation = 0;
                        break;
                    case Surface.ROTATION_180:
                        rotation = 270;
                        break;
                    case Surface.ROTATION_270:
                        rotation = 180;
                        break;
                    default:
                        break;
                }
            }
            MLog.d(TAG, "Rotation cameraID=" + id + " mDisplayRotation" + mDisplayRotation + " mDisplayRotation_degree" + rotation);
        }
        return rotation;
    }

    //调整m_encoder_width，必须是8的倍数，如果width<height,width不是8位整数倍
    public StreamLevel getStreamLevel8(StreamLevel streamLevel) {
        // Only a portrait width that is not a multiple of 8 is changed, and only the width. For
        // example, 540x960 gives 540/8 = 67, and (67+1)*8 = 544, so the result is 544x960. Any
        // other level is returned as the same object.
        if (streamLevel.getWidth() < streamLevel.getHeight() && (streamLevel.getWidth() % 8) != 0) {
            StreamLevel streamLevel_2 = new StreamLevel(streamLevel);
            streamLevel_2.setWidth((streamLevel_2.getWidth() / 8 + 1) * 8);
            MLog.d(TAG, "createEncoder new m_encoder_width=" + streamLevel_2.getWidth());
            return streamLevel_2;
        } else {
            return streamLevel;
        }
    }

    /**
     * Subclasses may override this to allow more streams.
     */
    protected int getSupportMaxChn() {
        return 2;
    }

    /**
     * An inner class, so it uses the enclosing object's capture, window manager and camera ID.
     */
    public class OutputStream {
        public StreamLevel streamLevel;
        public VideoEncoder mEncoder = null;
        public DistSender mSender = null;
        private StreamInfoVideo info = new StreamInfoVideo();

        /**
         * The sender is created before the encoder. The info format is set only for "video/avc"
         * (h264) and "video/hevc" (h265); any other format leaves it unset.
         */
        public void create(StreamLevel streamLevel) {
            MLog.i(TAG, "node list create OutputStream mid=" + getStreamID());
            this.streamLevel = streamLevel;
            if (mSender != null) {
                mSender.create();
                info.setMid(mSender.getStreamID());
            }
            if (mEncoder != null) {
                mEncoder.create();
                String format = mEncoder.getFormat();
                if ("video/avc".equals(format)) {
                    info.setFormat("h264");
                } else if ("video/hevc".equals(format)) {
                    info.setFormat("h265");
                }
            }
            info.setDirection("up");
        }

        /**
         * Unlinks the encoder from the shared capture before destroying the encoder and then the
         * sender.
         */
        public void release() {
            MLog.i(TAG, "node list release OutputStream mid=" + getStreamID());
            if (mCapture != null) {
                mCapture.unlink(mEncoder);
            }
            if (mEncoder != null) {
                mEncoder.destroy();
            }
            if (mSender != null) {
                mSender.destroy();
            }
        }

        public StreamInfo getInfo(long m_interval) {
            if (mSender != null) {
                // Computes sum difference * 8 / interval: 250000 over 2000 gives 1000. A zero
                // interval makes this long division throw.
                info.setBitrate((int) (mSender.getDataSumDiff() * 8 / m_interval));
                // Frames per second over the interval in milliseconds: 50 frames in 2500 ms give
                // 20.
                info.setFps((int) (mSender.getDataNumDiff() * 1000 / m_interval));
            }
            if (mEncoder != null) {
                info.setResolution(mEncoder.getEncoderWidth(), mEncoder.getEncoderHeight());
            }
            return info;
        }

        /**
         * Returns 0 when there is no sender, so lookups for ID 0 can match a stream that has no
         * sender.
         */
        public long getStreamID() {
            if (mSender != null)
                return mSender.getStreamID();
            else
                return 0;
        }

        public void setBitRate(int bitrate) {
            if (mEncoder != null)
                mEncoder.setBitrate(bitrate);
        }

        public int getBitRate() {
            if (mEncoder != null)
                return mEncoder.getBitrate();
            else
                return 0;
        }

        /**
         * Stores the oriented level, and passes the 8-aligned size to both the encoder and the
         * sender.
         */
        public void changeFormat(StreamLevel streamLevel, int bitrate) {
            this.streamLevel = getStreamLevelByDisplayRotation(streamLevel);
            StreamLevel streamLevel_8 = getStreamLevel8(this.streamLevel);
            if (mEncoder != null) {
                mEncoder.changeFormat(streamLevel_8.getWidth(), streamLevel_8.getHeight(), bitrate,
                        streamLevel_8.getFps(), streamLevel_8.getI_interval(), streamLevel_8.getCodec());
            }
            if (mSender != null) {
                mSender.changeFormat(streamLevel_8.getWidth(), streamLevel_8.getHeight(), bitrate,
                        streamLevel_8.getFps(), streamLevel_8.getCodec());
            }
        }

        /**
         * Like changeFormat, except that the encoder and the sender each keep their current
         * bitrate, and the encoder rotation is recomputed.
         */
        public void handleOrientation() {
            this.streamLevel = getStreamLevelByDisplayRotation(this.streamLevel);
            StreamLevel streamLevel_8 = getStreamLevel8(this.streamLevel);
            if (mEncoder != null) {
                mEncoder.changeFormat(streamLevel_8.getWidth(), streamLevel_8.getHeight(), mEncoder.getBitrate(),
                        streamLevel_8.getFps(), streamLevel_8.getI_interval(), streamLevel_8.getCodec());
                mEncoder.setRotation(getRotationOfEncoder(getCameraID(), mWindowManager));
            }
            if (mSender != null) {
                mSender.changeFormat(streamLevel_8.getWidth(), streamLevel_8.getHeight(), mSender.getBitrate(),
                        streamLevel_8.getFps(), streamLevel_8.getCodec());
            }
        }

        public int getEncoderHeight() {
            if (mEncoder != null) {
                return mEncoder.getEncoderHeight();
            } else {
                return 0;
            }
        }

        public StreamLevel getStreamLevel() {
            return streamLevel;
        }

        public void setStreamLevel(StreamLevel streamLevel) {
            this.streamLevel = streamLevel;
        }
    }
}
