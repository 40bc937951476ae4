/*
 * Encodes through the inherited FFmpeg encoder, forcing the format to "H264" in the constructor
 * and in changeFormat while onlyH264 is set. onEncode scales each raw frame to the encoder's size
 * with YuvUtil.scaleYV12 when its dimensions differ, otherwise encodes it unchanged, and hands
 * non-empty output to putOutData.
 */
package com.weldenor.media.encoder;

import com.weldenor.media.base.impl.OutDataVideo;
import com.libyuv.util.YuvUtil;

public class VideoEncoderFFmpegWHD extends VideoEncoderFFmpeg {
	private boolean onlyH264 = true;
	
	public VideoEncoderFFmpegWHD(int width, int height, int bitrate,
			int frameRate, int gop, String format) {
		super(width, height, bitrate, frameRate, gop, format);
		
		// Field initializers run after super() returns, so onlyH264 is already true here.
		if(onlyH264){
			m_encoder_format = "H264";
		}
	}

	@Override
	public int onEncode(OutDataVideo video) {
		if(m_encoder_height != video.raw_h || m_encoder_width != video.raw_w) {
            if(mNewByte == null) {
            	// Allocated once at 4:2:0 size, e.g. 1280x720 gives 1280*720*3/2 = 1382400 bytes.
            	mNewByte = new byte[m_encoder_width * m_encoder_height * 3 / 2];
            }
            YuvUtil.scaleYV12(video.data, video.raw_w, video.raw_h, mNewByte, m_encoder_width, m_encoder_height, 0);
            if(mVideoEncoder!=null){
        		outData.size=mVideoEncoder.encode_yu12(mNewByte, outData.data);
        		if(outData.size>0){
        			putOutData(outData);
        		}
        	}
        }else{
        	if(mVideoEncoder!=null){
        		outData.size=mVideoEncoder.encode_yu12(video.data, outData.data);
        		if(outData.size>0){
        			putOutData(outData);
        		}
        	}
        }

		return 0;
	}
    public void changeFormat(int width, int height, int bitrate, int frameRate, int gop, String format){
    	// While onlyH264 is set, the caller's format is replaced by "H264".
    	super.changeFormat(width,height,bitrate,frameRate,gop,onlyH264?"H264":format);
    }
	
}
