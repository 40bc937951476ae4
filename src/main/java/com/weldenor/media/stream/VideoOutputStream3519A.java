/*
 * Builds upstream streams on numbered VideoEncoderHISI channels instead of the Android or FFmpeg
 * encoders. Only camera 0 is supported. A level taller than 1080 lines, or p2p channel 2, takes
 * encoder channel 3; any other stream takes the lowest free channel among 0, 1 and 2. The level is
 * used as given, with no orientation or 8-alignment change, and only the encoder-to-sender link is
 * made here.
 */
package com.weldenor.media.stream;

import android.view.WindowManager;

import com.weldenor.media.config.Config;
import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.dispatcher.DistSenderDD;
import com.weldenor.media.encoder.VideoEncoderHISI;
import com.weldenor.media.log.MLog;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetManager;

public class VideoOutputStream3519A extends VideoOutputStreamHISI {
    public VideoOutputStream3519A(int cameraId, WindowManager windowManager, HiVideoView textureView, Config config) {
        super(cameraId, windowManager, textureView, config, false, false);
    }

    @Override
    protected void createOutputStreamAndroid(StreamLevel m_stream_config_origin, int bitrate, long streamID, boolean m_encoder_format_by_android, NetManager netManager, int p2p_chn) {
        OutputStream oStream = new OutputStream();
        if (getCameraID() == 0) {
            // 高于1080p或通道2使用编码通道3
            if (m_stream_config_origin.getHeight() > 1080 || p2p_chn == 2) {
                for (OutputStream outputStream : mArray) {
                    // The cast relies on every stream that this class adds holding a
                    // VideoEncoderHISI. Channel 3 is taken by at most one stream, so a second
                    // request for it returns without creating anything.
                    if (((VideoEncoderHISI) outputStream.mEncoder).getChannel() == 3) {
                        return;
                    }
                }
                oStream.mEncoder = new VideoEncoderHISI(3, m_stream_config_origin.getWidth(), m_stream_config_origin.getHeight(), bitrate,
                        m_stream_config_origin.getFps(), m_stream_config_origin.getI_interval(), m_stream_config_origin.getCodec());
                MLog.d("createOutputStream channel=3");
            } else {
                // Picks the lowest unused channel. With channels 0 and 2 taken, channel 1 is used;
                // with 0, 1 and 2 all taken, the request is refused.
                int m_encoder_channel = 0;
                boolean exist_0 = false;
                boolean exist_1 = false;
                boolean exist_2 = false;
                for (OutputStream outputStream : mArray) {
                    int channel = ((VideoEncoderHISI) outputStream.mEncoder).getChannel();
                    if (channel == 0) {
                        exist_0 = true;
                    } else if (channel == 1) {
                        exist_1 = true;
                    } else if (channel == 2) {
                        exist_2 = true;
                    }
                }
                if (!exist_0) {
                    m_encoder_channel = 0;
                } else if (!exist_1) {
                    m_encoder_channel = 1;
                } else if (exist_2) {
                    MLog.e("createOutputStream more than 3");
                    return;
                } else {
                    m_encoder_channel = 2;
                }
                oStream.mEncoder = new VideoEncoderHISI(m_encoder_channel, m_stream_config_origin.getWidth(), m_stream_config_origin.getHeight(), bitrate,
                        m_stream_config_origin.getFps(), m_stream_config_origin.getI_interval(), m_stream_config_origin.getCodec());
                MLog.d("createOutputStream channel=" + m_encoder_channel);
            }
        } else if (getCameraID() == 1) {
            MLog.e("cameraID 1 not support");
            return;
        }

        // The sender's fps, size and codec come straight from the level rather than from the
        // encoder.
        oStream.mSender = new DistSenderDD(streamID, 1, m_stream_config_origin.getFps(), m_stream_config_origin.getWidth(), m_stream_config_origin.getHeight(), 0, bitrate, m_stream_config_origin.getCodec(), netManager);
        ((VideoEncoderHISI) oStream.mEncoder).link((DistSenderDD) oStream.mSender, 0);
        // The stored level is the one passed in, unchanged.
        oStream.create(m_stream_config_origin);
        mArray.add(oStream);
    }
}
