/*
 * Sends one stream to the network through a NetSender created from the NetManager, with subclasses
 * supplying send. The constructor stores the format, derives the payload type from the stream type
 * and codec name, and pushes the stream info to the sender, and changeFormat updates those fields
 * and pushes them again. The two writeFile overloads append outgoing data to a debug file that is
 * opened on first use and shared until closeFile or onDestroy closes it. dataSum and dataNum are
 * counters that getDataSumDiff and getDataNumDiff read and reset.
 */
package com.weldenor.media.dispatcher;

import android.util.Log;

import com.weldenor.media.base.ModuleNode;
import com.weldenor.media.log.MLog;
import com.weldenor.media.utils.AudioUtil;
import com.weldenor.raknetbase.NetManager;
import com.weldenor.raknetbase.NetSender;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class DistSender<T, E> extends ModuleNode<T, E> {
    protected long mStreamID;
    protected NetSender mSender;
    protected int dataNum;
    protected int packageNum = 600;
    protected int dataSum;
    protected int width;
    protected int height;
    protected int fps;
    protected int type;
    protected int sampleRate;
    protected int bitrate;
    protected String code;
    protected int payload;
    /**
     * Opened lazily by either writeFile overload and shared between them, so the file name follows
     * whatever payload was set at first use.
     */
    protected FileOutputStream fileOutputStream = null;
    /**
     * Static, so one flag is shared by every sender.
     */
    public static boolean IS_NET_MONITOR = false;


    /**
     * If mNetBase is null, mSender stays null; changeFormat, onDestroy and setAudioStatus all
     * check for that.
     */
    public DistSender(long mStreamID, int type, int fps, int width, int height, int sampleRate, int bitrate, String code, NetManager mNetBase) {
        this.type = type;
        this.fps = fps;
        this.width = width;
        this.height = height;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
        this.code = code;
        // type must already be set here, because parseCode2Payload switches on it.
        this.payload = parseCode2Payload(code);
        this.mStreamID = mStreamID;
        if (mNetBase != null) {
            this.mSender = mNetBase.createSender(mStreamID);
            mSender.setStreamInfo(type, fps, width, height, sampleRate, bitrate, 0);
        }
    }


    /**
     * Keeps type and sampleRate, re-derives the payload from the new code and pushes the new info
     * to the sender; an already open dump file keeps the name chosen from the old payload.
     */
    public void changeFormat(int width, int height, int bitrate, int fps, String code) {
        Log.d("DistSender", "mid=" + mStreamID
                + " fps" + this.fps + " width" + this.width + " height" + this.height + " bitrate" + this.bitrate
                + " -> fps" + fps + " width" + width + " height" + height + " bitrate" + bitrate + " code" + code);
        this.fps = fps;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.code = code;
        this.payload = parseCode2Payload(code);
        if (mSender != null) {
            mSender.setStreamInfo(type, fps, width, height, sampleRate, bitrate, 0);
        }
    }

    abstract public void send(ByteBuffer buf, int offset, int length);

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the network sender before closing the dump file.
        if (mSender != null) mSender.release();
        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
                fileOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public long getStreamID() {
        return mStreamID;
    }

    public void setStreamID(long mStreamID) {
        this.mStreamID = mStreamID;
    }


    public int getBitrate() {
        return bitrate;
    }

    /**
     * Changes only this field; the NetSender gets the new value only if a later setStreamInfo call
     * carries it, and changeFormat overwrites it with its own argument.
     */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }


    public int getPayload() {
        return payload;
    }

    /**
     * Overwritten by the next changeFormat, which re-derives the payload from the code.
     */
    public void setPayload(int payload) {
        this.payload = payload;
    }


    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Reaches the NetSender only at the next changeFormat, which passes sampleRate along
     * unchanged.
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;

    }


    public String getCode() {
        return code;
    }

    /**
     * Type 0 asks AudioUtil for the codec's payload, type 1 gives 106 for "H265" and 105 for
     * anything else (e.g. "H264HP" or "VP8"), and type 2 or any other type leaves 0. With type 1,
     * a null code throws NullPointerException from the string switch.
     */
    protected int parseCode2Payload(String mCode) {
        int payload = 0;
        switch (type) {
            case 0:
                payload = AudioUtil.parseAudioCodec(mCode).getPayload();
                break;
            case 1:
                switch (mCode) {
                    case "H265":
                        payload = 106;
                        break;
                    case "H264":
                        payload = 105;
                        break;
                    case "H264BP":
                        payload = 105;
                        break;
                    case "H264HP":
                        payload = 105;
                        break;
                    default:
                        payload = 105;
                        break;
                }
                break;
            case 2:
                break;
        }
        return payload;
    }


    /******************************* 写文件 ******************************/

    protected void writeFile(byte[] payloads, int offset, int len) {
        try {
            if (null == fileOutputStream) {
                if (payload == 105) { //h264
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID + ".h264", true);
                } else if (payload == 106) { //h265
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID + ".h265", true);
                } else if (payload == 120) { //OPUS 48K
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID + ".opus", true);
                } else if (payload == 80) { //OPUS 8K
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID + ".opus", true);
                } else if (payload == 8) { //G711
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID + ".g711", true);
                } else {
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID, true);
                }
            }
            if (fileOutputStream == null) return;
            if (payload == 120 || payload == 80) {//OPUS
                byte[] intByte = intToBytesLittle(len);
                fileOutputStream.write(intByte, 0, 4);//加四个字节长度 ,测试播放用
            }

            fileOutputStream.write(payloads, offset, len);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    //加四个字节长度 ,测试播放用
    protected void writeFile(byte[] payloads, int offset, int len, boolean add_length) {
        try {
            if (null == fileOutputStream) {
                if (payload == 105) { //h264
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID + ".h264", true);
                } else if (payload == 106) { //h265
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID + ".h265", true);
                } else if (payload == 120) { //OPUS 48K
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID + ".opus", true);
                } else if (payload == 80) { //OPUS 8K
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID + ".opus", true);
                } else if (payload == 8) { //G711
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID + ".g711", true);
                } else {
                    fileOutputStream = new FileOutputStream(MLog.getIsDebug_save_path_default()+"/OUT_" + mStreamID, true);
                }
            }
            if (fileOutputStream == null) return;
            if (add_length) {//加四个字节长度 ,测试播放用
                byte[] intByte = intToBytesLittle(len);
                fileOutputStream.write(intByte, 0, 4);//加四个字节长度 ,测试播放用
            }

            fileOutputStream.write(payloads, offset, len);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling the stream makes the next writeFile open the file again in append mode; if close
     * throws, the field keeps the old stream.
     */
    protected void closeFile(){
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
                fileOutputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /******************************* other ******************************/
    public int Byte2Int(Byte[] bRefArr) {
        int value = (bRefArr[0] & 0xFF) | (bRefArr[1] & 0xFF) << 8 | (bRefArr[2] & 0xFF) << 16 | (bRefArr[3] & 0xFF) << 24;

        return value;
    }

    /**
     * Returns the total since the previous call and restarts it at zero; getDataNumDiff below does
     * the same for dataNum.
     */
    public int getDataSumDiff() {
        int _temp = dataSum;
        dataSum = 0;
        return _temp;
    }

    public int getDataNumDiff() {
        int _temp = dataNum;
        dataNum = 0;
        return _temp;
    }


    /**
     * Does nothing when there is no NetSender.
     */
    public void setAudioStatus(int state) {
        if (mSender != null) mSender.setAudioStatus(state);
    }

    //小端
    public static byte[] intToBytesLittle(int num) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (0xff & num);
        bytes[1] = (byte) (0xff & (num >> 8));
        bytes[2] = (byte) (0xff & (num >> 16));
        bytes[3] = (byte) (0xff & (num >> 24));
        return bytes;
    }

    //大端
    public byte[] IntToByte(int mtu) {
        byte[] mtu_byte = new byte[4];
        mtu_byte[0] = (byte) ((mtu >> 24) & 0xFF);
        mtu_byte[1] = ((byte) ((mtu >> 16) & 0xFF));
        mtu_byte[2] = ((byte) ((mtu >> 8) & 0xFF));
        mtu_byte[3] = ((byte) (mtu & 0xFF));
        return mtu_byte;
    }
}
