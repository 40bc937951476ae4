/*
 * Specializes VideoInputStream so a positive yuvMode selects VideoDecoderAndroid3519A, while the
 * FFmpeg and VideoDecoderAndroidSync branches stay as in the parent. Only the two NetManager
 * constructors are exposed.
 */
package com.weldenor.media.stream;

import com.weldenor.media.decoder.VideoDecoder;
import com.weldenor.media.decoder.VideoDecoderAndroid3519A;
import com.weldenor.media.decoder.VideoDecoderAndroidFFmpeg;
import com.weldenor.media.decoder.VideoDecoderAndroidSync;
import com.weldenor.media.dispatcher.DistReceiverDD;
import com.weldenor.media.log.MLog;
import com.weldenor.media.ui.HiGLSurfaceView;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetDataCallback;
import com.weldenor.raknetbase.NetManager;

public class VideoInputStream3519A extends VideoInputStream {

    /**
     * Same tag string as the parent, so both classes log under one tag.
     */
    private static final String TAG = "VideoInputStream";

    public VideoInputStream3519A(long streamID, HiVideoView videoView, NetManager netBase) {
    	super(streamID, videoView, netBase);
    }

    public VideoInputStream3519A(long streamID, HiVideoView videoView, NetManager netBase, int yuvMode, NetDataCallback callback) {
    	super(streamID, videoView, netBase, yuvMode, callback);
    }
    
	@Override
    protected VideoDecoder createVideoDecoder(long streamID, HiVideoView videoView, int yuvMode, DistReceiverDD receiver) {
    	VideoDecoder decoder = null;
	    if(yuvMode > 0) {
	    	MLog.i(TAG, "VideoInputStream create 3519a Decoder");   		 
	    	decoder = new VideoDecoderAndroid3519A(streamID, videoView, receiver);	    	   
	    } else if(videoView instanceof HiGLSurfaceView) {
	    	MLog.i(TAG, "VideoInputStream create software");
		    decoder = new VideoDecoderAndroidFFmpeg(streamID, videoView, receiver);
    	} else if(videoView != null) {
    		MLog.i(TAG, "VideoInputStream create hardware");
    		decoder = new VideoDecoderAndroidSync(streamID, videoView, receiver);
	    }
	    return decoder;
    }	
}
