/*
 * Subscribes to one stream ID on a NetManager and receives its packets through onData as the
 * subscriber's callback. Each packet may be dumped to a debug file through a lazily created
 * StreamStore and, while IS_NET_MONITOR is set, is added to byte and packet counters that
 * getDataSumDiff and getDataFpsDiff read and reset. Subclasses override onData, call this version
 * first and then pass the packet on down the module chain. The constructor registers the
 * subscriber, and onDestroy unregisters it and closes any dump file.
 */
package com.weldenor.media.dispatcher;

import com.weldenor.media.base.ModuleNode;
import com.weldenor.media.base.impl.InputBufferData;
import com.weldenor.media.io.StreamStore;
import com.weldenor.media.log.MLog;
import com.weldenor.raknetbase.NetDataCallback;
import com.weldenor.raknetbase.NetManager;
import com.weldenor.raknetbase.NetReceiver;

import java.nio.ByteBuffer;

public abstract class DistReceiver extends ModuleNode<ByteBuffer, InputBufferData> implements NetDataCallback {
    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected long mStreamID;
    protected NetReceiver subscriber;
    protected NetManager mNetBase;

    /**
     * Starts at 600 so the first packet increments it to 601 and is logged at once; after the
     * reset to 0 one packet in every 601 is logged.
     */
    private int packageNum = 600;
    /**
     * -1 marks that no payload has been seen yet, so the first monitored packet fills the payload
     * name and sampling rate.
     */
    private int net_payload = -1;

    /**
     * Static, so one switch turns monitoring on or off for every receiver; volatile, so a change
     * is seen by the threads running onData.
     */
    public static volatile boolean IS_NET_MONITOR = false;
    private int net_dataSum;
    private int net_fpsSum;
    private String net_payload_str;
    private int samplingrate;
    /**
     * Number of bytes skipped at the start of each packet when dumping: 12 while the RTP header is
     * stripped, otherwise 0.
     */
    private int mRtp_offset=0;

    protected StreamStore mStreamStore;

    /**
     * If mNetBase is null or createReceiver returns null, subscriber stays null and only an error
     * is logged; setReceiveState checks for that null.
     */
    public DistReceiver(long mStreamID, NetManager mNetBase) {
        this.mStreamID = mStreamID;
        this.mNetBase = mNetBase;
        if (mNetBase != null) {
            subscriber = mNetBase.createReceiver(mStreamID);
            if (subscriber != null) {
                // Routes incoming packets for this stream to onData.
                subscriber.setCallback(this);
                this.mNetBase.addNetReceiver(subscriber);
            } else {
                MLog.e("subscribe createReceiver == null");
            }
        } else {
            MLog.e("subscribe mNetBase == null");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MLog.d(TAG, "DistReceiver onCreate mid=" + mStreamID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.d(TAG, "DistReceiver onDestroy mid=" + mStreamID);
        // Clearing mNetBase makes a second onDestroy log an error instead of removing the
        // subscriber again.
        if (mNetBase != null) {
            mNetBase.removeNetReceiver(subscriber);
            mNetBase = null;
        } else {
            MLog.e("cancelSubscribe mNetBase == null");
        }
        if (mStreamStore != null) {
            mStreamStore.destroy();
            mStreamStore = null;
        }
    }

    /**
     * Moves the existing subscriber from the old manager to the new one; the subscriber itself is
     * kept, not re-created on the new manager.
     */
    public void setNetBase(NetManager netbase) {
        if (mNetBase != null) mNetBase.removeNetReceiver(subscriber);
        if (netbase != null) netbase.addNetReceiver(subscriber);
        this.mNetBase = netbase;
    }

    public long getStreamID() {
        return mStreamID;
    }

    public void setStreamID(long mStreamID) {
        this.mStreamID = mStreamID;
    }

    @Override
    public void onData(ByteBuffer buf, int offset, int length, int payload) {
        packageNum++;
        if (packageNum > 600) {
            packageNum = 0;
            MLog.d(TAG, "mStreamID=" + mStreamID + " payload=" + payload + " len=" + length);
        }
        // The dump file is created on the first packet seen while debug is on, and its extension
        // comes from that packet's payload name, e.g. payload 105 gives "IN_<id>.h264".
        if (MLog.isDebug()){
            if (mStreamStore == null){
                mStreamStore = new StreamStore();
                // Any payload other than 105 or 106 counts as audio, and with the strip option set
                // the 12-byte RTP header is left out of the dump.
                if (MLog.isIsDebug_audio_remove_rtp() && isAudioType(payload)){
                    mRtp_offset = 12;
                    // 去掉rtp头
                    mStreamStore.create(MLog.getIsDebug_save_path_default()+"/IN_"+mStreamID+"_noRTP."+parsePayload(payload).toLowerCase());
                }else{
                    mRtp_offset = 0;
                    mStreamStore.create(MLog.getIsDebug_save_path_default()+"/IN_"+mStreamID+"."+parsePayload(payload).toLowerCase());
                }
            }
            // For payloads 80, 120 and 18 each record is prefixed with its written size as 4
            // little-endian bytes, e.g. length 172 with offset 12 writes 160 as A0 00 00 00.
            if (isAudioNeedAddLength(payload)){
                mStreamStore.writeByte(intToBytesLittle(length-mRtp_offset),0,4);
            }
            mStreamStore.writeBuffer(buf,offset+mRtp_offset,length-mRtp_offset);
        }else {
            // Turning debug off closes the dump, and turning it back on creates the store again on
            // the next packet.
            if (mStreamStore != null){
                mStreamStore.destroy();
                mStreamStore = null;
            }
        }
        if (IS_NET_MONITOR) {
            net_dataSum += length;
            net_fpsSum++;
            // The name and sampling rate are recomputed only when the payload type changes, not on
            // every packet.
            if (net_payload != payload) {
                net_payload = payload;
                net_payload_str = parsePayload(net_payload);
                samplingrate = parsePayloadSamplingRate(net_payload);
            }
        } else {
            // While monitoring is off the counters stay at zero, so enabling it starts counting
            // from scratch.
            net_dataSum = 0;
            net_fpsSum = 0;
        }
    }

    public void setReceiveState(int state) {
        if (subscriber != null) subscriber.setReceiveState(state);
    }

    /**
     * Returns the bytes received since the previous call and restarts the count; getDataFpsDiff
     * does the same for packets.
     */
    public int getDataSumDiff() {
        int _temp = net_dataSum;
        net_dataSum = 0;
        return _temp;
    }

    public int getDataFpsDiff() {
        int _temp = net_fpsSum;
        net_fpsSum = 0;
        return _temp;
    }

    /**
     * Maps a numeric payload type to a codec name; several numbers share one name (65, 66, 67, 115
     * and 116 all give "G7221C") and an unknown type comes back as its decimal text, e.g. 96 gives
     * "96".
     */
    public String parsePayload(int payload) {
        String pl = "";
        switch (payload) {
            case 0:
                pl = "G711U";
                break;
            case 4:
                pl = "G723";
                break;
            case 8:
                pl = "G711A";
                break;
            case 9:
                pl = "G722";
                break;
            case 18:
                pl = "G729";
                break;
            case 105:
                pl = "H264";
                break;
            case 106:
                pl = "H265";
                break;
            case 65:
            case 66:
            case 67:
            case 115:
            case 116:
                pl = "G7221C";
                break;
            case 15:
                pl = "G728";
                break;
            case 80:
            case 120:
                pl = "OPUS";
                break;
            case 90:
                pl = "MP3";
                break;
            case 91:
                pl = "G719";
                break;
            case 92:
                pl = "AACLD";
                break;
            case 117:
                pl = "AACLC";
                break;
            case 114:
                pl = "G7221";
                break;
            default:
                pl = "" + payload;
                break;
        }

        return pl;
    }

    public String getPayloadStr() {
        return net_payload_str;
    }

    public int getSamplingRate() {
        return samplingrate;
    }

    //java  默认大端
    public static byte[] intToBytesBig(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) ((value>>24) & 0xFF);
        src[1] = (byte) ((value>>16) & 0xFF);
        src[2] = (byte) ((value>>8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }

    //小端
    public static byte[] intToBytesLittle(int num) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (0xff & (num >> 24));
        bytes[2] = (byte) (0xff & (num >> 16));
        bytes[1] = (byte) (0xff & (num >> 8));
        bytes[0] = (byte) (0xff & num);
        return bytes;
    }

    private boolean isAudioNeedAddLength(int payload){
        return (payload==80 || payload == 120 || payload == 18);
    }

    private boolean isAudioType(int payload){
        return (payload!=105 && payload!=106);
    }

    /**
     * Only 65, 66, 80, 115 and 116 have their own rates; every other type, including 120 and the
     * video types 105 and 106, gets 48000. For example 116 gives 16000.
     */
    public int parsePayloadSamplingRate(int payload) {
        int samplingrate = 0;
        switch (payload) {
            case 65:
                samplingrate = 24000;
                break;
            case 66:
                samplingrate = 32000;
                break;
            case 80:
                samplingrate = 8000;
                break;
            case 115:
                samplingrate = 24000;
                break;
            case 116:
                samplingrate = 16000;
                break;
            default:
                samplingrate = 48000;
                break;
        }
        return samplingrate;
    }
}
