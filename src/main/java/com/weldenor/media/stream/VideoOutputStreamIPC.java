/*
 * Creates IPC encoder streams with no capture object, each encoder linked to its own DistSenderDD
 * sender. The mode argument chooses the channel group: mode 0 allows only channel 1, any other
 * mode uses the first free of channels 0 and 2, and a request with no free channel is dropped.
 */
package com.weldenor.media.stream;

import android.view.WindowManager;

import com.weldenor.media.config.Config;
import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.dispatcher.DistSenderDD;
import com.weldenor.media.encoder.VideoEncoderIPC;
import com.weldenor.media.log.MLog;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetManager;

/**
 * @see VideoOutputStream,IPC摄像头推流，没有用到Capture直接用摄像头数据
 */
public class VideoOutputStreamIPC extends VideoOutputStream {
	protected final String TAG=this.getClass().getSimpleName();
    private int mCameraID;

    public VideoOutputStreamIPC(int camera, WindowManager windowManager, HiVideoView videoView, Config mConfig) {
        super(camera, windowManager, videoView, mConfig);
    }

    @Override
    protected void init(int camera, WindowManager windowManager, HiVideoView videoView) {
        // init only records the camera id, which the getCameraID override returns; no capture is
        // created.
        mCameraID = camera;
    }


    public void create() {
        super.create();
    }

    public void release() {
        super.release();
    }


    @Override
    protected void createOutputStreamAndroid(StreamLevel worker, int coder, long key, boolean isFinal, NetManager net, int mode) {
    	MLog.d(TAG, "createOutputStreamAndroid level"+ worker);
        OutputStream output = new OutputStream();
        if(mode == 0)
        {
            // A mode 0 request is ignored once any stored encoder already uses channel 1; every
            // stored encoder is cast to VideoEncoderIPC.
            for(OutputStream os : mArray){
                int channel = ((VideoEncoderIPC)os.mEncoder).getChannel();
                if(channel == 1)
                    return;
            }
            
            output.mEncoder = new VideoEncoderIPC(1, worker.getWidth(), worker.getHeight(), coder, worker.getFps(), worker.getI_interval(), worker.getCodec());
            MLog.d(TAG, "createOutputStream channel=1");
        }
        else
        {
            boolean channel0 = false;
            boolean channel2 = false;

            for(OutputStream os : mArray){
                int channel = ((VideoEncoderIPC)os.mEncoder).getChannel();
                if(channel == 0)
                    channel0 = true;
                else if(channel == 2)
                    channel2 = true;
            }

            // Channel 0 is preferred and channel 2 used only when 0 is taken; for example one
            // stream on channel 0 makes the next request take channel 2, and a third request
            // returns below.
            if(!channel0){
                output.mEncoder = new VideoEncoderIPC(0, worker.getWidth(), worker.getHeight(), coder, worker.getFps(), worker.getI_interval(), worker.getCodec());
                MLog.d(TAG, "createOutputStream channel=0");
            }
            else if(!channel2){
                output.mEncoder = new VideoEncoderIPC(2, worker.getWidth(), worker.getHeight(), coder, worker.getFps(), worker.getI_interval(), worker.getCodec());
                MLog.d(TAG, "createOutputStream channel=2");
            }
            else{
                MLog.e(TAG, "createOutputStream more than 3");
                return;
            }
        }
        if (output.mEncoder==null){
            return;
        }
        // Sender and encoder are joined before create, and the stream goes into mArray only after
        // create so later scans see its channel.
        output.mSender = new DistSenderDD(key, 1, worker.getFps(), worker.getWidth(), worker.getHeight(), 0, coder, worker.getCodec(), net);
        ((VideoEncoderIPC)output.mEncoder).link((DistSenderDD)output.mSender, 0);
        output.create(worker);
        mArray.add(output);
    }



    @Override
    protected int getSupportMaxChn() {
        return 3;
    }


    @Override
    public int getCameraID() {
        return mCameraID;
    }

}
