/*
 * Applies requested video encoder settings per channel through Weldenor's IVideoControl, after
 * fetching the current AVEncode configuration once. Requests that arrive before that configuration
 * is cached wait in EncoderDataList, and the first of them triggers the fetch. The fetch callback
 * caches the result, sends every queued request and empties the list. Later requests go straight
 * to sendRequest, which compares them with the cached main-format video settings and writes a new
 * AVEncode2 only when something differs.
 */
package com.weldenor.media.utils;

import com.weldenor.media.log.MLog;
import com.weldenor.sdk.Weldenor;
import com.weldenor.sdk.model.AVEncode;
import com.weldenor.sdk.model.AVEncode2;
import com.weldenor.sdk.video.IVideoControl;

import java.util.Iterator;
import java.util.LinkedList;

public class TS2000Helper {
    private static final String TAG = "TS2000";

    /**
     * The fetch starts only when the list goes from empty to one entry, so further requests made
     * while it is pending just queue behind it.
     */
    public static void addRequest(EncoderData encoderData) {
        if (global_avEncode == null) {
            synchronized (EncoderDataList) {
                EncoderDataList.add(encoderData);
                if (EncoderDataList.size() == 1)
                    getEncode();
            }
        } else {
            sendRequest(encoderData);
        }
    }

    /**
     * Drops every queued request for channel; this has no effect once the configuration is cached,
     * since requests then skip the list.
     */
    public static void removeRequest(int channel) {
        synchronized (EncoderDataList) {
            for (int i = 0; i < EncoderDataList.size(); i++) {
                EncoderData encoderData = EncoderDataList.get(i);
                if (encoderData.channel == channel) {
                    EncoderDataList.remove(i);
                    i--;
                    continue;
                }
            }
        }
    }

    /**
     * Runs asynchronously; the callback fills global_avEncode before flushing, so each sendRequest
     * it makes sees a non-null configuration.
     */
    private static void getEncode() {
        Weldenor.getIVideoControl().getAVEncode(new IVideoControl.CallBack<AVEncode>() {
            @Override
            public void callback(AVEncode avEncode) {
                MLog.d(TAG, "getAVEncode AVEncode" + avEncode);
                global_avEncode = avEncode;
                synchronized (EncoderDataList) {
                    Iterator<EncoderData> iterator = EncoderDataList.iterator();
                    while (iterator.hasNext()) {
                        EncoderData encoderData = iterator.next();
                        TS2000Helper.sendRequest(encoderData);
                    }
                    EncoderDataList.clear();
                }
            }
        });
    }

    /**
     * Zero fields and a null compression in the request mean keep the current value; the method is
     * synchronized on the class, so requests are applied one at a time.
     */
    private static synchronized void sendRequest(EncoderData encoderData) {
        if (global_avEncode == null) {
            MLog.e(TAG, "getAVEncode global_avEncode == null");
            return;
        }
        if (encoderData.channel < 0) {
            MLog.e(TAG, "mEncoderData.channel=" + encoderData.channel);
            return;
        }
        AVEncode.Video video = null;
        // Any failure along the lookup chain, such as no entry for the channel or an empty
        // MainFormat, is caught and leaves video null, so the request is only logged.
        try {
            video = global_avEncode.table.get(encoderData.channel).MainFormat.get(0).Video;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (video != null) {
            // A request is sent if any field it gives differs from the cache, or if bit-rate
            // control is not CBR. For example, with a cached BitRate of 4096 under CBR and a
            // request of bitrate 2048 with the rest zero, only the bitrate differs, so BitRate
            // becomes 2048.
            if ((video.BitRate != encoderData.bitrate && encoderData.bitrate != 0)
                    || (video.FPS != encoderData.frameRate && encoderData.frameRate != 0) ||
                    (video.Height != encoderData.height && encoderData.height != 0) ||
                    (video.Width != encoderData.width && encoderData.width != 0) ||
                    (video.GOP != encoderData.GOP && encoderData.GOP != 0) ||
                    ((video.Compression == null || !video.Compression.equals(encoderData.compression)) && encoderData.compression != null) ||
                    !"CBR".equals(video.BitRateControl)
                    ) {
                // Edits the object read from the cached configuration in place, so a later
                // identical request finds no difference and is skipped.
                if (encoderData.bitrate != 0) {
                    video.BitRate = encoderData.bitrate;
                }
                if (encoderData.frameRate != 0) {
                    video.FPS = encoderData.frameRate;
                }
                if (encoderData.height != 0) {
                    video.Height = encoderData.height;
                }
                if (encoderData.width != 0) {
                    video.Width = encoderData.width;
                }
                if (encoderData.GOP != 0) {
                    video.GOP = encoderData.GOP;
                }
                if (encoderData.compression != null) {
                    video.Compression = encoderData.compression;
                }

                // Profile High and CBR are set on every write, whatever the request holds.
                video.Profile = "High";
                video.BitRateControl = "CBR";
                AVEncode2 avEncode2 = new AVEncode2();
                avEncode2.name = "Encode";
                avEncode2.Video = video;
                avEncode2.channel = encoderData.channel;
                // The returned Boolean is not checked; the callback only logs.
                Weldenor.getIVideoControl().setAVEncode2(avEncode2, new IVideoControl.CallBack<Boolean>() {
                    @Override
                    public void callback(Boolean aBoolean) {
                        MLog.d("setAVEncode callback");
                    }
                });
            } else {
                MLog.d("getAVEncode() " + encoderData.channel + " same old, do nothing");
            }
        } else {
            MLog.e("AVEncode == null");
        }
    }

    /**
     * One requested change for a channel; H264 and H265 are ready-made values for compression.
     */
    public static class EncoderData {
        public static final String H264 = "H.264";
        public static final String H265 = "H.265";
        public int channel;
        public int width;
        public int height;
        public int bitrate;
        public int frameRate;
        public int GOP;
        public String compression;

        /**
         * Leaves all settings at 0 and compression null, so sending it only enforces CBR and High
         * when the cache is not already CBR.
         */
        public EncoderData(int channel) {
            this.channel = channel;
        }

        public EncoderData(int channel, int width, int height, int bitrate, int frameRate, int GOP, String compression) {
            this.channel = channel;
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.frameRate = frameRate;
            this.GOP = GOP;
            this.compression = compression;
        }
    }

    /**
     * Requests waiting until the configuration is cached; it is also the lock for every access to
     * the queue.
     */
    private static final LinkedList<EncoderData> EncoderDataList = new LinkedList<>();
    /**
     * Volatile so that the unlocked null check in addRequest sees the value set by the fetch
     * callback.
     */
    private static volatile AVEncode global_avEncode = null;
}
