/*
 * Relays data from a VideoInputStream to one network sender without any encoder or capture. The
 * constructor registers this object as the input stream's data callback; startUpStream then
 * creates a single SubOutputStream holding a DistSenderDD, and each onData call forwards the
 * buffer to it. The sub-stream's lock keeps a send from overlapping its release.
 */
package com.weldenor.media.stream;

import android.view.WindowManager;

import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.dispatcher.DistSenderDD;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetDataCallback;
import com.weldenor.raknetbase.NetManager;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @see VideoOutputStream
 * 通过NetDataCallback接收VideoInputStream的数据，并直接转发
 */
public class VideoOutputStreamLoop extends VideoOutputStream implements NetDataCallback{

    private VideoInputStream mInputStream;

    private class SubOutputStream extends OutputStream {

        /**
         * Set by release; send checks it under the lock so no data reaches a released sender.
         */
        boolean release;

        ReentrantLock lock = new ReentrantLock();

        @Override
        public void create(StreamLevel worker) {
            super.create(worker);
            release = false;
        }

        @Override
        public void release()
        {
            // A send in progress finishes before the sender is released, and an exception from the
            // base release is printed so the stream is still marked released.
            lock.lock();
            try {
                super.release();
            }catch (Exception e){
                e.printStackTrace();
            }
            release = true;
            lock.unlock();
        }

        public void send(ByteBuffer data,int size,int flags)
        {
            // Only size bytes from offset 0 are sent; flags is not passed on.
            lock.lock();
            if(!release && mOutputStream.mSender != null)
                mOutputStream.mSender.send(data, 0, size);
            lock.unlock();

        }

    }

    private SubOutputStream mOutputStream;

    public VideoOutputStreamLoop(VideoInputStream mInputStream)
    {
        super(-1,null,null,null);
        this.mInputStream = mInputStream;
        mInputStream.setNetDataCallback(this);
    }


    @Override
    protected void createOutputStreamAndroid(StreamLevel level, int codec, long key, boolean main, NetManager net,int mode) {
    }

    /**
     * Called by the super constructor, before mInputStream is set, so the constructor registers
     * for the input stream's data instead. No capture is made.
     */
    @Override
    protected void init(int camera, WindowManager windowManager, HiVideoView videoView) {
    }

    public void startUpStream(long key, int bitrate, StreamLevel worker, boolean isFinal, NetManager net){
        // Only the first call builds the sender; later calls are ignored whatever key, bitrate or
        // level they carry.
        if(mOutputStream == null) {
            mOutputStream = new SubOutputStream();
            // Without a level, fps, width and height are 0 and the codec is given as H264.
            if(worker == null)
                mOutputStream.mSender = new DistSenderDD(key,1,0,0,0,0, bitrate, "H264", net);
            else
                mOutputStream.mSender = new DistSenderDD(key,1, worker.getFps(), worker.getWidth(), worker.getHeight(), 0, bitrate,worker.getCodec(), net);

            mArray.add(mOutputStream);
        }
    }

    @Override
    public void release(){
        super.release();
    }

    @Override
    public void releaseOutStream(long key)
    {
        super.releaseOutStream(key);
    }


    @Override
    public void onData(ByteBuffer data, int size, int flags, int count) {
        // Buffers arriving before startUpStream are dropped; count is not used.
        if(mOutputStream != null)
            mOutputStream.send(data,size,flags);
    }
}
