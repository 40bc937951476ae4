/*
 * Drives an IPC encoder channel through the network SDK and turns its live stream into output
 * frames. create pushes resolution, frame rate capped at 30, bitrate, "H.264" mode, key-frame
 * interval and rate control to the EncodeModule, then calls setEncodeConfig and starts real play
 * with this object as the StreamModule callback. onData reassembles frames that begin with a "DHA"
 * header, using DHMedia.getLengthByDHData for each frame's length, and passes each complete frame
 * to putOut. changeFormat reapplies only size, frame rate (capped at 25) and bitrate, and
 * onDestroy stops real play.
 */
package com.weldenor.media.encoder;

import com.weldenor.dahuanet.EncodeModule;
import com.weldenor.dahuanet.NetSDKLib;
import com.weldenor.dahuanet.StreamModule;
import com.weldenor.media.base.impl.OutDataVideo;
import com.weldenor.media.log.MLog;
import com.weldenor.media.utils.DHMedia;

public class VideoEncoderIPC extends VideoEncoder<OutDataVideo, OutDataVideo> implements StreamModule.StreamCallback {
	protected final String TAG = getClass().getSimpleName();
	private EncodeModule mEncodeModule;
	private StreamModule mStreamModule;
	private int chn;
	private OutDataVideo outData = new OutDataVideo();
	/**
	 * Holds a partly received frame; its 512000 bytes cap the frame length onData accepts.
	 */
	private byte[] cache=new byte[500*1024];
	private byte F1=(byte) Integer.parseInt("f1",16);
	/**
	 * cache_len counts bytes held in cache; request_len is the full length of the frame being
	 * assembled.
	 */
	private int cache_len;
	private int request_len;
	
	public VideoEncoderIPC(int chn, int width, int height,int bitrate, int frameRate, int key_frame_interval, String format) {
		super(width, height, bitrate, frameRate,key_frame_interval,format);
		
		this.chn = chn;
	}
	
	@Override
	public void create() {
		super.create();
		MLog.d(TAG, "create VideoEncoderIPC");
		
		mEncodeModule = NetSDKLib.getInstance().getEncodeModule();
		if(mEncodeModule != null) {
			mEncodeModule.updateResolve(m_encoder_width, m_encoder_height, chn);
			
			if(m_encoder_frameRate > 30) {
				m_encoder_frameRate = 30;
			}
			
			mEncodeModule.updateFps(m_encoder_frameRate , chn);
			mEncodeModule.updateBitRate(m_encoder_bitrate , chn);
			mEncodeModule.updateMode("H.264", chn);
			// The key-frame interval is twice the capped frame rate, e.g. 25 fps gives 50.
			mEncodeModule.updateIFrameInterval(m_encoder_frameRate*2 , chn);
			mEncodeModule.updateBitRateControl(0, chn);
			
			MLog.d(TAG, "setEncodeConfig chn=" + chn
					+ " w=" + m_encoder_width + " h=" + m_encoder_height
					+ " fps=" + m_encoder_frameRate + " bitrate=" + m_encoder_bitrate);
			mEncodeModule.setEncodeConfig();
		}
		
		mStreamModule = NetSDKLib.getInstance().createStreamModule();
		if(mStreamModule != null) {
			// Passing this routes the live stream into onData.
			mStreamModule.startRealPlay(chn, this);
		}
	}
	
	// A frame starting with the "DHA" header may arrive split; partial frames are buffered in cache until complete.
	@Override
	public void onData(byte[] data, int size) {
		if('D'==data[0]&&'H'==data[1]&&'A'==data[2]){
			// A header packet with F1 at byte 4 is dropped and leaves the cache untouched.
			if(F1==data[4])return;
			request_len=DHMedia.getLengthByDHData(data,size);
			// On a bad length both counters are reset, discarding any partial frame.
			if(request_len<=0||request_len>cache.length){
				MLog.e("invalid length");
				request_len=0;
				cache_len=0;
				return;
			}
			// The packet is exactly one frame, so it is passed on without copying.
			if(request_len==size){
				outData.data=data;
				outData.offset=0;
				outData.size=size;
				putOut(outData,0);
			}else if(request_len>size){
				System.arraycopy(data,0,cache,0,size);
				cache_len=size;
			}else{
				outData.data=data;
				outData.offset=0;
				outData.size=request_len;
				putOut(outData,0);
				if(size-request_len<=cache.length){
					System.arraycopy(data,request_len,cache,0,size-request_len);
					cache_len=size-request_len;
				}else{
					MLog.e("too big");
					cache_len=0;
				}
			}
		}else{
			// A continuation packet is appended only if it fits strictly below the cache capacity;
			// otherwise it is dropped and cache_len is unchanged.
			if(cache_len+size<cache.length){
				System.arraycopy(data,0,cache,cache_len,size);
				cache_len+=size;
				// Once enough bytes are held, one frame is emitted and the rest moves to the
				// front, e.g. 1200 cached plus 2000 with request_len 3000 emits 3000 and keeps
				// 200.
				if(request_len<=cache_len){
					outData.data=cache;
					outData.offset=0;
					outData.size=request_len;
					putOut(outData,0);
					cache_len=cache_len-request_len;
					if(cache_len>0){
						System.arraycopy(cache,request_len,cache,0,cache_len);
					}
				}
			}else{
				MLog.e("too big");
			}
		}
	}
 
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mStreamModule != null) {
			mStreamModule.stopRealPlay();
		}
	}

	public int getChannel() {
		return chn;
	}

	@Override
	public void changeFormat(int width, int height, int bitrate, int frameRate, int gop, String format) {
		// Reconfiguration is skipped only when all six parameters match.
		if(m_encoder_width==width&&m_encoder_height==height
				&& m_encoder_bitrate==bitrate&&m_encoder_frameRate==frameRate
				&& m_encoder_GOP==gop&&m_encoder_format.equals(format)){
            MLog.d("changeFormat but all same");
            return;
        }
		
		super.changeFormat(width, height, bitrate, frameRate, gop, format);
		if(mEncodeModule!=null){
			mEncodeModule.updateResolve(m_encoder_width, m_encoder_height, chn);
			// The cap here is 25, unlike 30 in create.
			if(m_encoder_frameRate > 25) {
				m_encoder_frameRate = 25;
			}
			mEncodeModule.updateFps(m_encoder_frameRate , chn);
			mEncodeModule.updateBitRate(m_encoder_bitrate , chn);
			
			MLog.d(TAG, "setEncodeConfig chn=" + chn
					+ " w=" + m_encoder_width + " h=" + m_encoder_height
					+ " fps=" + m_encoder_frameRate + " bitrate=" + m_encoder_bitrate);
			mEncodeModule.setEncodeConfig();
		}
	}

	@Override
	public void forceIFrame() {
		
	}
	
	
}
