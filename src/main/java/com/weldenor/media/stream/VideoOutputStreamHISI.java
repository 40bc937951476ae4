/*
 * Builds HISI hardware encoder streams for cameras 0 and 1 and sends their output through
 * DistSenderDD senders, optionally mixing HDMI audio into the voice engine. Camera 0 streams take
 * the first free of channels 0, 2 and 4, found by scanning the encoders already in mArray, while
 * camera 1 only ever opens channel 1. Each encoder is linked to a fresh sender before the stream
 * is created and stored. When bHDMIAudio is set, opening channel 1 also registers this object as
 * the HDMI audio listener. Each audio buffer is then mixed with the microphone and, while MLog's
 * save flag is on, appended to a file.
 */
package com.weldenor.media.stream;

import android.os.Environment;
import android.view.WindowManager;

import com.weldenor.media.capture.VideoCaptureHISI;
import com.weldenor.media.config.Config;
import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.dispatcher.DistSenderDD;
import com.weldenor.media.encoder.VideoEncoderHISI;
import com.weldenor.media.log.MLog;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetManager;
import com.weldenor.sdk.Weldenor;
import com.weldenor.sdk.audio.IAudioControl;
import com.weldenor.webrtcvoe.WebRtcVoe;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * HISI系统的编码转发
 * @see VideoOutputStream
 */
public class VideoOutputStreamHISI extends VideoOutputStream implements IAudioControl.IAudioStreamListener
{

    /**
     * Open file for the HDMI audio dump; null while saving is off or the file could not be opened,
     * so the callback knows whether to open, write or close.
     */
    private FileOutputStream fileOutputStream = null;

    /**
     * bHDMIAudio decides whether camera 1 also starts HDMI audio input; bUseIFrame is handed to
     * every encoder this class creates.
     */
    private boolean bHDMIAudio, bUseIFrame;

    /**
     * @param bHDMIAudio    true：HDMI也配音频；false：HDMI不配音频
     * @param bUseIFrame    true：从第一帧发送数据；自第一个大I到足够的小I后，才发送数据
     */
    public VideoOutputStreamHISI(int camera, WindowManager windowManager, HiVideoView videoView, Config mConfig, boolean bHDMIAudio, boolean bUseIFrame)
    {
        super(camera, windowManager, videoView, mConfig);
        this.bHDMIAudio = bHDMIAudio;
        this.bUseIFrame = bUseIFrame;
    }

    @Override
    protected void init(int camera, WindowManager windowManager, HiVideoView videoView)
    {
        // The capture reads mConfig.mCaptureCapture, so a config with that field must already be
        // present when init runs.
        mCapture = new VideoCaptureHISI(camera, windowManager, videoView, mConfig.mCaptureCapture);
    }

    @Override
    protected void createOutputStreamAndroid(StreamLevel worker, int coder, long key, boolean isFinal, NetManager net, int mode) {
        OutputStream output = new OutputStream();
        if (getCameraID() == 0){
            boolean channel0 = false;
            boolean channel2 = false;
            boolean channel4 = false;

            // Every encoder in mArray is cast to VideoEncoderHISI, so only HISI encoders may be
            // stored here; the loop records which of channels 0, 2 and 4 are taken.
            for(OutputStream os : mArray){
                int channel = ((VideoEncoderHISI)os.mEncoder).getChannel();
                if(channel == 0)
                    channel0 = true;
                else if(channel == 2)
                    channel2 = true;
                else if(channel == 4)
                    channel4 = true;
            }

            // Channels are tried in the order 0, 2, 4 and the first free one wins; for example
            // with streams already on 0 and 4 the new encoder gets channel 2.
            if(!channel0){
                output.mEncoder = new VideoEncoderHISI(0, worker.getWidth(), worker.getHeight(), coder, worker.getFps(), worker.getI_interval(), worker.getCodec());
                MLog.d("createOutputStream channel=0");
            }
            else if(!channel2){
                output.mEncoder = new VideoEncoderHISI(2, worker.getWidth(), worker.getHeight(), coder, worker.getFps(), worker.getI_interval(), worker.getCodec());
                MLog.d("createOutputStream channel=2");
            }
            else if(!channel4){
                output.mEncoder = new VideoEncoderHISI(4, worker.getWidth(), worker.getHeight(), coder, worker.getFps(), worker.getI_interval(), worker.getCodec());
                MLog.d("createOutputStream channel=4");
            }
            else{
                // All three channels are in use, so the request is dropped and nothing is added to
                // mArray.
                MLog.e("createOutputStream more than 3");
                return;
            }
        }
        else if (getCameraID() == 1) {
            boolean channel1 = false;
            boolean channel3 = false;
            boolean channel5 = false;

            for(OutputStream os : mArray){
                int channel = ((VideoEncoderHISI)os.mEncoder).getChannel();
                if(channel == 1)
                    channel1 = true;
                else if(channel == 3)
                    channel3 = true;
                else if(channel == 5)
                    channel5 = true;
            }

            // Once a stream holds channel 1, the method logs the channel that would come next and
            // returns without adding a stream.
            if (channel1) {
                if (!channel3) {
                    MLog.d("createOutputStream channel=3");
                } else if(!channel5){
                    MLog.d("createOutputStream channel=5");
                } else {
                    MLog.e("createOutputStream more than 3");
                }
                return;

            } else {
                output.mEncoder = new VideoEncoderHISI(1, worker.getWidth(), worker.getHeight(), coder, worker.getFps(), worker.getI_interval(), worker.getCodec());
                MLog.d("createOutputStream channel=1");
                // HDMI audio is started only at the moment channel 1 is opened.
                if(bHDMIAudio){
                    startHDMIAudio();
                }

            }
        }

        if(output.mEncoder != null)
            output.mEncoder.setUseIFrame(bUseIFrame);
        // The sender takes the stream key, the level's fps and size, coder and codec; index 0
        // links encoder output to it, and only then is the stream created and added to mArray,
        // where later calls see its channel.
        output.mSender = new DistSenderDD(key, 1, worker.getFps(), worker.getWidth(), worker.getHeight(), 0, coder, worker.getCodec(), net);
        ((VideoEncoderHISI)output.mEncoder).link((DistSenderDD)output.mSender, 0);

        output.create(worker);
        mArray.add(output);
    }


    @Override
    protected int getSupportMaxChn()
    {
        return 3;
    }


    @Override
    protected StreamLevel getStreamLevel(StreamLevel levelSrc, int bitRate, String lv)
    {
        // Level lookup is delegated to the stream config with a first argument that is true only
        // for camera 0.
        return mConfig.mStreamConfig.getStreamLevelByBitrate(getCameraID() == 0, levelSrc, bitRate, lv);
    }

    @Override
    public void releaseOutStream(long key)
    {
        super.releaseOutStream(key);
    }

    @Override
    public void release() {
        super.release();
        // Mirrors the start condition, so HDMI input is stopped only for camera 1 with bHDMIAudio
        // set.
        if (getCameraID() == 1 && bHDMIAudio)
            stopHDMIAudio();

    }


    private void startHDMIAudio() {
        // The listener is registered before input starts so the first buffers already reach
        // onAudioStreamData.
        Weldenor.getIAudioControl().setHDMIAudioStreamListener(this);
        Weldenor.getIAudioControl().startAudioInputFromHDMI();

    }

    private void stopHDMIAudio() {
        // Input is stopped before the listener is cleared, the reverse of the start order.
        Weldenor.getIAudioControl().stopAudioInputFromHDMI();
        Weldenor.getIAudioControl().setHDMIAudioStreamListener(null);

    }

    @Override
    public void onAudioStreamData(byte[] data, int size, int any) {
        // The save flag is checked on every buffer, so dumping can be switched on and off while
        // audio runs.
        if (MLog.isSave3519Audio()) {
            // The file is opened lazily in append mode under external storage, named with the
            // current time in milliseconds; if opening fails the field stays null and the next
            // buffer tries again.
            if (fileOutputStream == null)
                try {
                    fileOutputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/OUT_HDMI_" + System.currentTimeMillis() + ".opus", true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.write(data, 0, size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // When saving is switched off the file is closed and the field cleared, so the next
            // time saving is on a new timestamped file is started.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fileOutputStream = null;
            }
        }

        // Each buffer is passed to the mixer whatever the save flag says.
        WebRtcVoe.putExtChannelMixWithMic(data, any);
    }


}
