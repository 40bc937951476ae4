/*
 * Builds the receive side of an audio stream: a DistReceiverBB for the stream ID feeds an
 * AudioDecoderAndroid through link slot 0, and both nodes sit in mArray. create() starts them and
 * switches receiving on. release() switches it off, destroys the nodes and drops the references,
 * and getInfo reports traffic statistics.
 */
package com.weldenor.media.stream;

import com.weldenor.media.base.Node;
import com.weldenor.media.decoder.AudioDecoder;
import com.weldenor.media.decoder.AudioDecoderAndroid;
import com.weldenor.media.dispatcher.DistReceiver;
import com.weldenor.media.dispatcher.DistReceiverBB;
import com.weldenor.media.info.StreamInfo;
import com.weldenor.media.info.StreamInfoAudio;
import com.weldenor.media.log.MLog;
import com.weldenor.raknetbase.NetManager;

import java.util.ArrayList;

public class AudioInputStream extends BaseIOStream {
	
	private final String TAG = this.getClass().getSimpleName();
	    
    private ArrayList<Node> mArray = new ArrayList<Node>();
	
	private DistReceiver mReceiver;
	
    private AudioDecoder mDecoder;
	
    private StreamInfoAudio mInfo = new StreamInfoAudio();
    
    public AudioInputStream(long streamID, int rate, NetManager netBase) {
    	mInfo.setMid(streamID);	    
    	mInfo.setDirection("down");
    	DistReceiver receiver = new DistReceiverBB(streamID, netBase);
    	mReceiver = receiver;
		
    	AudioDecoderAndroid decoder = new AudioDecoderAndroid(rate);
	    mDecoder = decoder;
	    
	    // Slot 0 is the receiver's output path to the decoder.
	    mReceiver.link(decoder, 0);
	    	    
	    mArray.clear();
	    mArray.add(mReceiver);
	    mArray.add(mDecoder);
	}
	
    public void create() {
    	MLog.i(TAG, "node list ######################################## create " + TAG);
    	// Reverse order creates the decoder before the receiver that feeds it.
    	for(int i=mArray.size() - 1; i>=0; i--) {
    		mArray.get(i).create();
    	}
    	
    	if(mReceiver != null) {
			// 1 starts receiving
			mReceiver.setReceiveState(1);
    	}
    }
    
	public void release() {
    	MLog.i(TAG, "node list ######################################## release " + TAG);
		// Receiving is switched off before the nodes are destroyed, receiver first.
		if(mReceiver != null) {
			// 0 stops receiving
			mReceiver.setReceiveState(0);
		}
    	
		for (Node node : mArray) {
			node.destroy();
		}
		mArray.clear();
		
		mReceiver = null;
		mDecoder = null;
		
	}
	
	public long getStreamID() {
		// Returns 0 once release() has cleared the receiver.
		if(mReceiver != null) {
			return mReceiver.getStreamID();
		}
		return 0;
	}
	
	@Override
	public StreamInfo getInfo(long interval) {
		if(mReceiver != null) {
			// Bytes since the last sample times 8 over the interval in milliseconds gives bits per
			// millisecond: 25000 bytes over 1000 ms give 200. After release() the last stored
			// values come back unchanged.
			mInfo.setBitrate((int) (mReceiver.getDataSumDiff() * 8 / interval));
			mInfo.setFormat(mReceiver.getPayloadStr());
			mInfo.setSamplingrate(mReceiver.getSamplingRate());
		}
		return mInfo;
	}
    
}
