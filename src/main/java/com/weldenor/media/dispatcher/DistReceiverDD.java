/*
 * Receiver that is also a VideoDecoder callback. Each packet is handed first to an optional
 * NetDataCallback and then downstream through putOut, and when putOut returns false its offset and
 * length are reported to the subscriber through addReadData. The subscriber's receive state is 1
 * while the decoder is ready or an external callback is set, and 0 once neither holds, because
 * onDecoderReady, onDecoderRelease and setNetDataCallback each switch it only when the other
 * source is inactive.
 */
package com.weldenor.media.dispatcher;

import com.weldenor.media.base.impl.InputBufferData;
import com.weldenor.media.decoder.VideoDecoder;
import com.weldenor.media.log.MLog;
import com.weldenor.raknetbase.NetDataCallback;
import com.weldenor.raknetbase.NetManager;

import java.nio.ByteBuffer;

public class DistReceiverDD extends DistReceiver implements VideoDecoder.VideoDecoderCallback {
    /**
     * Volatile so that a callback set or cleared on another thread is seen by the thread running
     * onData.
     */
    private volatile NetDataCallback netDataCallback = null;
    /**
     * True between onDecoderReady and onDecoderRelease.
     */
    private boolean decode_receive_state = false;
    private InputBufferData inputBufferData = new InputBufferData();

    public DistReceiverDD(long mStreamID, NetManager mNetBase) {
        super(mStreamID, mNetBase);

    }

    @Override
    public void onData(ByteBuffer buf, int offset, int length, int payload) {
        super.onData(buf, offset, length, payload);

        if (MLog.getDebug_level() > 0)
            MLog.d(TAG, "debug : mStreamID=" + mStreamID + " payload=" + payload + " len=" + length);

        // The external callback sees the raw packet before it goes downstream.
        if(netDataCallback!=null) netDataCallback.onData(buf,offset,length,payload);

        if (inputBufferData != null) {
            inputBufferData.buffer = buf;
            inputBufferData.offset = offset;
            inputBufferData.len = length;
            inputBufferData.playLoad = payload;
            // A refused packet has its range passed to subscriber.addReadData.
            if (!putOut(inputBufferData)) {
                addReadData(offset, length);
            }
        } else {
            MLog.e(TAG,"inputBufferData null, mStreamID=" + mStreamID + " payload=" + payload + " len=" + length);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDecoderReady(VideoDecoder decoder) {
        decode_receive_state = true;
        // If a callback is already set, the state is already 1 and is left as it is.
        if(netDataCallback==null) setReceiveState(1);
    }

    @Override
    public void onDecoderRelease(VideoDecoder decoder) {
        decode_receive_state = false;
        // With a callback still set, receiving stays on for it.
        if(netDataCallback==null) setReceiveState(0);
    }

    @Override
    public void onNeedIFrame() {
        if (subscriber != null) {
            subscriber.requestIFrame();
        }
    }

    @Override
    public void addReadData(int offset, int length) {
        if (subscriber != null) {
            subscriber.addReadData(offset,length);
        }
    }

    /**
     * For example, setting a callback while no decoder is ready turns receiving on, and clearing
     * it later turns it off; while the decoder is ready neither call changes the state.
     */
    public void setNetDataCallback(NetDataCallback netDataCallback) {
        this.netDataCallback = netDataCallback;
        if (netDataCallback != null) {
            if (!decode_receive_state) setReceiveState(1);
        } else {
            if (!decode_receive_state) setReceiveState(0);
        }
    }

    /**
     * Returns false for every buffer; packets enter through onData instead.
     */
    @Override
    public boolean onDataIn(ByteBuffer buffer) {
        return false;
    }
}
