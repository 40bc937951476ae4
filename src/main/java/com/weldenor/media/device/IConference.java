/*
 * Declares the operations of a media conference facade: registering a callback, setting up the
 * network module from either a NetInitInfo or a config string, creating, switching and releasing
 * video output and input streams tied to stream IDs and HiVideoView surfaces, starting audio
 * playback and capture, and toggling speaker, microphone and capture settings. Stream methods
 * return VideoOutputStream, VideoInputStream or AudioInputStream objects, and the release and
 * change methods take such a stream back as an argument.
 */
package com.weldenor.media.device;

import android.media.projection.MediaProjection;

import com.weldenor.media.config.AudioLevel;
import com.weldenor.media.config.Config;
import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.dispatcher.DistReceiverDD;
import com.weldenor.media.info.StreamInfo;
import com.weldenor.media.stream.AudioInputStream;
import com.weldenor.media.stream.VideoInputStream;
import com.weldenor.media.stream.VideoOutputStream;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetDataCallback;
import com.weldenor.raknetbase.NetInitInfo;

import java.util.ArrayList;

public interface IConference {
    /**
     * 设置回调
     *
     * @param cb 回调接口
     */
    void setIConferenceCb(IConferenceCb cb);

    Config getConfig();

    void setNetCalculate(boolean state);

    /**
     * 开始本地采集/上屏
     */
    VideoOutputStream createOutStream(VideoOutputStream mLocalOutputStream, long streamID, int bitRate, StreamLevel streamLevel, boolean needLoop);

    /**
     * 停止本地采集
     *
     * @param outStream 输出流
     */
    void releaseOutStream(VideoOutputStream outStream);

    /**
     * 播屏
     */
    VideoInputStream playVideo(long streamID, HiVideoView videoView);

    /**
     * 播屏
     */
    VideoInputStream playVideo(long streamID, HiVideoView videoView, DistReceiverDD distReceiver);

    /**
     * 播屏
     */
    VideoInputStream playVideo(long streamID, HiVideoView videoView, int diff);

    /**
     * 播放音频
     */
    AudioInputStream playAudio(long streamID, int type);

    /**
     * 启动采集
     */
    void upAudio(long streamID, int type);

    /**
     * 启动采集
     */
    void upAudio(long streamID, int type, AudioLevel audioLevel, boolean isSinglePackage);

    /**
     * 启动采集
     */
    void upAudioOnlyCapture();

    boolean isUpAudio();

    /**
     * 释放输入流
     */
    void releaseInStream(VideoInputStream outStream);

    /**
     * 释放输出流
     */
    VideoOutputStream releaseOutStream(VideoOutputStream oldStream, long streamID);

    /**
     * 播屏
     */
    VideoInputStream playVideo(long streamID, HiVideoView uavSurfaceView, int diff, NetDataCallback callback);

    //初始化网络模块
    void createNet(NetInitInfo info);

    //初始化网络模块
    void createNet(String config);

    //更新网路信息
    void updateConfig(ArrayList<StreamLevel> list);

    void release();

    //重置鉴权码
    void resetCookie(String cookie);

    void forceIFrame(long streamID);

    /**
     * Takes the stream ID as an int, while playVideo and getConfInputStream take a long, so a
     * caller holding a long ID has to narrow it here.
     */
    VideoInputStream changeInputStream(VideoInputStream uavStream, HiVideoView surfaceView, int mStreamID);

    /**
     * Unlike createOutStream, this takes a frame rate but no bit rate or loop flag.
     */
    VideoOutputStream changeOutStream(VideoOutputStream mInputStream, long internalStreamId, int fps, StreamLevel streamLevel);

    /**
     * Returns nothing, so the two caller-supplied lists are the only way audio and video stream
     * info can come back.
     */
    void getAVStreamInfoGroup(ArrayList<StreamInfo> audioInfos, ArrayList<StreamInfo> videoInfos, long mStreamId);

    /**
     * Looked up by an int stream ID, whereas the input-stream lookup below takes a long.
     */
    VideoOutputStream getConfOutputStream(int streamID);

    VideoInputStream getConfInputStream(long streamID);

    VideoOutputStream createOutStreamCapture(int streamID, HiVideoView hiVideoView);

    void switchConfOutputStreamCapture(VideoOutputStream outputStream, int mStreamID);

    VideoOutputStream createOutStreamLoop(VideoInputStream uavInputStream);

    /**
     * Takes an area code string along with the on/off flag, unlike setSpeakerState, which takes
     * only the flag.
     */
    void playSpeaker(String areaCode, boolean mIsOpen);

    void playMic(boolean mIsOPen);

    void handleOrientation();

    /**
     * 设置分辨率
     */
    String setCaptureHW(int strWidth, int strHeight);

    void setSpeakerState(boolean isOpen);

    void setMicCollectionState(boolean isOpen);

    void setMicState(boolean isOpen);

    /**
     * Same parameters as the first createOutStream overload plus an explicit frame rate.
     */
    VideoOutputStream createOutStream(VideoOutputStream mInputStream, long mStreamID, int bit, StreamLevel streamLevel, boolean needLoop, int fps);

    String networkHole(String destinationAddress, int num);

    void setUseIFrame(boolean useIFrame);

    /**
     * The MediaProjection is the Android screen-capture handle; the stream ID is a long here,
     * unlike the int in createOutStreamCapture.
     */
    void startUpScreenVideo(MediaProjection screenFrame, long mStreamID, int bit);// 推送屏幕采样

    void setMixHDMIAudio(boolean hdmiAudio);

    int getMicIntensity();

}
