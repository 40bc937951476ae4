/*
 * Builds the receive side of a video stream: a DistReceiverDD feeds a decoder on link slot 0 and,
 * optionally, a second decoder on slot 1. createVideoDecoder picks the decoder from yuvMode and
 * the view type and can be overridden; the constructors, createDecoderExt and changeVideoView all
 * go through it. create() starts decoder then receiver, and release() stops receiving and destroys
 * every node. getInfo combines receiver traffic with the main decoder's resolution and format.
 */
package com.weldenor.media.stream;

import com.weldenor.media.decoder.VideoDecoder;
import com.weldenor.media.decoder.VideoDecoderAndroidFFmpeg;
import com.weldenor.media.decoder.VideoDecoderAndroidSync;
import com.weldenor.media.decoder.VideoDecoderAndroidSyncYuv;
import com.weldenor.media.dispatcher.DistReceiverDD;
import com.weldenor.media.info.StreamInfo;
import com.weldenor.media.info.StreamInfoVideo;
import com.weldenor.media.log.MLog;
import com.weldenor.media.ui.HiGLSurfaceView;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.raknetbase.NetDataCallback;
import com.weldenor.raknetbase.NetManager;

public class VideoInputStream extends BaseIOStream {

    private static final String TAG = "VideoInputStream";

	protected DistReceiverDD mReceiver;
		
    private VideoDecoder mDecoder;
    /**
     * Optional second decoder on receiver slot 1, managed by createDecoderExt and
     * releaseDecoderExt.
     */
    private VideoDecoder mDecoderExt = null;
    
	
    private StreamInfoVideo mInfo = new StreamInfoVideo();

    public VideoInputStream(long streamID, HiVideoView videoView, NetManager netBase) {
    	// yuvMode 0 and no callback, so the decoder depends on the view type alone.
    	this(streamID, videoView, netBase, 0, null );
    }

    public VideoInputStream(long streamID, HiVideoView videoView, NetManager netBase, int yuvMode, NetDataCallback callback) {
    	mInfo.setMid(streamID);	    
    	mInfo.setDirection("down");
    	
    	DistReceiverDD receiver = new DistReceiverDD(streamID, netBase);
    	receiver.setNetDataCallback(callback);
    	
    	mReceiver = receiver;
    	
	    // Runs inside the constructor, so an override in a subclass runs before that subclass's
	    // fields are initialized.
	    VideoDecoder decoder = createVideoDecoder(streamID, videoView, yuvMode, receiver);
	    mDecoder = decoder; 
	    
	    // A null view with yuvMode 0 yields no decoder, and the receiver is then left unlinked.
	    if(mDecoder != null) {
		    mReceiver.link(mDecoder, 0);
	    }
	}

    public VideoInputStream(long streamID, HiVideoView videoView, DistReceiverDD receiver) {
    	mInfo.setMid(streamID);	    
    	mInfo.setDirection("down");
    	// Wraps an existing receiver; no callback is set here and yuvMode is 0.
    	mReceiver = receiver;
    	
	    VideoDecoder decoder = createVideoDecoder(streamID, videoView, 0, mReceiver);
	    mDecoder = decoder; 
	    
	    if(mDecoder != null) {
		    mReceiver.link(mDecoder, 0);
	    }
	}
    
    protected VideoDecoder createVideoDecoder(long streamID, HiVideoView videoView, int yuvMode, DistReceiverDD receiver) {
    	VideoDecoder decoder = null;
	    // Any positive yuvMode wins over the view type; next a HiGLSurfaceView selects the FFmpeg
	    // decoder, then any other non-null view selects VideoDecoderAndroidSync; a null view with
	    // yuvMode 0 or less returns null.
	    if(yuvMode > 0) {
	    	MLog.i(TAG, "VideoInputStream create Yuv Decoder");   		 
	    	decoder = new VideoDecoderAndroidSyncYuv(streamID, videoView, receiver);	    	   
	    	
	    } else if(videoView instanceof HiGLSurfaceView) {
	    	MLog.i(TAG, "VideoInputStream create software");
		    decoder = new VideoDecoderAndroidFFmpeg(streamID, videoView, receiver);
    	} else if(videoView != null) {
    		MLog.i(TAG, "VideoInputStream create hardware");
    		decoder = new VideoDecoderAndroidSync(streamID, videoView, receiver);
	    }
	    return decoder;
    }
    
    public void create() {
    	MLog.i(TAG, "node list ######################################## create VideoInputStream");
    	
    	// Decoder before receiver, so the receiver's output target already exists.
    	if(mDecoder != null) {
    		mDecoder.create();	
    	}
    	if(mReceiver != null) {
    		mReceiver.create();
    	}
    }
    
	public void release() {
    	MLog.i(TAG, "node list ######################################## release VideoInputStream");
		// Receiving is switched off, then the receiver and both decoders are destroyed; the fields
		// keep their references.
		if(mReceiver != null) {
			// 0 stops receiving
			mReceiver.setReceiveState(0);
		}
		if(mReceiver != null) {
			mReceiver.destroy();
		}
		if(mDecoder != null) {
			mDecoder.destroy();
		}
		if(mDecoderExt != null) {
			mDecoderExt.destroy();
		}		
	}
	
	public void createDecoderExt(HiVideoView videoView, int yuvMode) {
		// An existing second decoder is destroyed before the new one replaces it; a null result
		// makes no new link on slot 1.
		if(mDecoderExt != null) {
			mDecoderExt.destroy();
		}	    		
	    VideoDecoder decoderExt = createVideoDecoder(mReceiver.getStreamID(), videoView, yuvMode, mReceiver);
	    mDecoderExt = decoderExt;

	    if(mDecoderExt != null) {
		    mReceiver.link(mDecoderExt, 1);
		    // Created at once, unlike the constructor path, which waits for create().
		    mDecoderExt.create();
	    }	
	}
	
	public void releaseDecoderExt() {
		if(mDecoderExt != null) {
			mDecoderExt.destroy();
			mDecoderExt = null;
		}	
	}
	
	public long getStreamID() {
		if(mReceiver != null) {
			return mReceiver.getStreamID();
		}
		return 0;
	}
	
	public void changeVideoView(HiVideoView videoView, int yuvMode) {
		if(mReceiver != null) {
			// Replaces the main decoder on slot 0 and creates it at once; nothing happens without
			// a receiver.
			if(mDecoder != null) {
				mDecoder.destroy();
			}	    	
			VideoDecoder decoder = createVideoDecoder(mReceiver.getStreamID(), videoView, yuvMode, mReceiver);	   	    
		    mDecoder = decoder;
		    if(mDecoder != null) {
			    mReceiver.link(mDecoder, 0);
			    mDecoder.create();
		    }	
		}
	}
	
	@Override
	public StreamInfo getInfo(long interval) {
		if(mReceiver != null) {
			// Bits per millisecond over the interval: 37500 bytes in 1500 ms give 200.
			mInfo.setBitrate((int) (mReceiver.getDataSumDiff() * 8 / interval));
			// Frames per second over the interval in milliseconds: 50 frames in 2500 ms give 20.
			mInfo.setFps((int) (mReceiver.getDataFpsDiff() * 1000 / interval));
		}
		// Resolution and format come from the main decoder only, not from the one on slot 1.
		if(mDecoder != null) {
			mInfo.setResolution(mDecoder.getWidth(), mDecoder.getHeight());
			mInfo.setFormat(mDecoder.getFormat());
		}
		return mInfo;
	}
	
	public void setNetDataCallback(NetDataCallback callback) {
		if(mReceiver != null) {
			mReceiver.setNetDataCallback(callback);
		}
	}
}
