/*
 * Builds the send side of an audio stream: an AudioCapture node, optionally linked through slot 0
 * to a DistSenderAA fixed at 48000 Hz, kept in mArray in capture-then-sender order. init sets this
 * up from the constructor, and createCapture is the overridable factory for the capture node.
 * changeStreamID swaps or adds the sender at run time while keeping mArray and the link in step.
 * create() starts the nodes and release() destroys them, while the getters forward to whichever
 * node exists and return 0 without it.
 */
package com.weldenor.media.stream;

import com.weldenor.media.base.Node;
import com.weldenor.media.capture.AudioCapture;
import com.weldenor.media.capture.AudioCaptureAndroid;
import com.weldenor.media.dispatcher.DistSenderAA;
import com.weldenor.media.info.StreamInfo;
import com.weldenor.media.info.StreamInfoAudio;
import com.weldenor.media.log.MLog;
import com.weldenor.raknetbase.NetManager;

import java.util.ArrayList;

public class AudioOutputStream extends BaseIOStream {

	private final String TAG = this.getClass().getSimpleName();
	    
    protected ArrayList<Node> mArray = new ArrayList<Node>();
	
	protected AudioCapture mCapture;
	protected DistSenderAA mSender;
	/**
	 * Kept so changeStreamID can build a sender later for a stream created with onlyCapture.
	 */
	private NetManager mNetBase;
    
	
    private final StreamInfoAudio info = new StreamInfoAudio();

    public AudioOutputStream(long streamID, int bitRate, String codeFormat, boolean onlyCapture, NetManager netBase) {
		// init runs from the constructor, so a subclass override of createCapture runs before that
		// subclass's own fields are initialized.
		this.init(bitRate, codeFormat, streamID, onlyCapture, netBase);
    }
	  
    protected void init(int bitRate, String codeFormat, long streamID, boolean onlyCapture, NetManager netBase) {
    	mCapture = createCapture(bitRate, codeFormat);
    	// With onlyCapture no sender exists, so getStreamID returns 0 and isOnlyCapture is true
    	// until changeStreamID adds one.
    	if(onlyCapture) {
    		mArray.clear();
    		mArray.add(mCapture);
    	} else {
	    	mSender = new DistSenderAA(streamID, 48000, bitRate, codeFormat, netBase);
	    	mCapture.link(mSender, 0);
	    	
	    	mArray.clear();
	    	mArray.add(mCapture);
	    	mArray.add(mSender);
    	}
    	
	 	info.setMid(streamID);
	 	info.setFormat( mCapture.getCode());
	 	info.setDirection("up");
		// Matches the 48000 passed to the sender.
		info.setSamplingrate(48000);
		
		mNetBase = netBase;
    }
    
    protected AudioCapture createCapture(int bitRate, String codeFormat) {
		return new AudioCaptureAndroid(bitRate, codeFormat);
	}
    
    public void change(long streamID, int bitRate, String codeFormat) {
		if(mCapture != null) {
			mCapture.setBitRate(bitRate);
			mCapture.setCode(codeFormat);
		}
		// Capture settings change first, so a sender built in the capture-only branch of
		// changeStreamID picks them up.
		changeStreamID(streamID);
	 	info.setMid(streamID);
	 	info.setFormat(codeFormat);
	}
    
	public void changeStreamID(long streamID) {
		if(mSender != null) {
			long oldID = getStreamID();
			// Same ID: the existing sender is kept and nothing is rebuilt.
			if(oldID == streamID) {
				return;
			}
			
		    // The replacement copies bitrate, codec and net manager from the old sender, and takes
		    // its place in mArray and on slot 0 after the old one is destroyed.
		    DistSenderAA sender = new DistSenderAA(streamID,
		    		48000,
		    		mSender.getBitrate(), 
		    		mSender.getCode(), mSender.getNetManager());
		    mSender.destroy();
		    mArray.remove(mSender);
	    	mSender = sender;
	    	mCapture.link(mSender, 0);
	    	
	    	mArray.add(mSender);
	    	
	    	mSender.create();
		} else if(mCapture != null ) {
	    	mSender = new DistSenderAA(streamID,
	    			48000,
		    		mCapture.getBitRate(), 
		    		mCapture.getCode(), mNetBase);
	    	mCapture.link(mSender, 0);
	    	
	    	mArray.clear();
	    	mArray.add(mCapture);
	    	mArray.add(mSender);
	    	
	    	mSender.create();
	    }
	}

    public void create() {
    	MLog.i(TAG, "node list ######################################## create " + TAG);
    	// Reverse order creates the sender before the capture node that feeds it.
    	for(int i=mArray.size() - 1; i>=0; i--) {
    		mArray.get(i).create();	
    	}
    }
    
	public void release() {
    	MLog.i(TAG, "node list ######################################## release " + TAG);
		for (Node node : mArray) {
			node.destroy();
		}
		mArray.clear();
		
		mCapture = null;
		mSender = null;
	}
	
	public boolean isOnlyCapture() {
		return mCapture != null && mSender == null;
	}
	
	@Override
	public StreamInfo getInfo(long interval) {
		if(mSender != null) {
			// Only the bitrate is refreshed here, as bytes times 8 over the interval in ms; format
			// and sampling rate come from init and change.
			info.setBitrate((int) (mSender.getDataSumDiff() * 8 / interval));
		}
		return info;
	}
	public long getStreamID() {
		if(mSender != null) {
			return mSender.getStreamID();
		}
		return 0;
	}
	public void setStreamID(long streamID) {
		if(mSender != null) {
			mSender.setStreamID(streamID);
		}
	}
	public void setBitRate(int bitRate) {
		if(mCapture != null) {
			mCapture.setBitRate(bitRate);
		}
	}
	public int getBitRate() {
		if(mCapture != null) {
			return mCapture.getBitRate(); 
		}
		return 0;
	}
	public int getMicIntensity() {
		if(mCapture != null) {
			return mCapture.getMicIntensity();
		}
		return 0;
	}
	
}
