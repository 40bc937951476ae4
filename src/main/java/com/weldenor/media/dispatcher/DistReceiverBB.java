/*
 * Receiver that, after the base class has logged, dumped and counted a packet, wraps it in one
 * reused InputBufferData and passes it to output 0 through putOut, with extra logging when the
 * debug level is above 1.
 */
package com.weldenor.media.dispatcher;

import com.weldenor.media.base.impl.InputBufferData;
import com.weldenor.media.log.MLog;
import com.weldenor.raknetbase.NetManager;

import java.nio.ByteBuffer;

public class DistReceiverBB extends DistReceiver {

    /**
     * One instance is overwritten for every packet and holds a reference to the network buffer,
     * not a copy, so downstream must finish with it before the next packet arrives.
     */
    private InputBufferData inputBufferData = new InputBufferData();

    public DistReceiverBB(long mStreamID, NetManager mNetBase) {
        super(mStreamID, mNetBase);
    }

    @Override
    public void onData(ByteBuffer buf, int offset, int length, int payload) {
        super.onData(buf, offset, length, payload);

        if (MLog.getDebug_level() > 1)
            MLog.d(TAG, "debug : mStreamID=" + mStreamID + " payload=" + payload + " len=" + length);

        if (inputBufferData != null) {
            inputBufferData.buffer = buf;
            inputBufferData.offset = offset;
            inputBufferData.len = length;
            inputBufferData.playLoad = payload;
            putOut(inputBufferData, 0);
        } else {
            MLog.d("inputBufferData != null");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
