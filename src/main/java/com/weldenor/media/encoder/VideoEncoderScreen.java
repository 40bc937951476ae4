/*
 * Encodes screen content to H.264 with an Android MediaCodec whose input Surface is drawn into by
 * a ScreenHandler fed from the MediaProjection. The codec runs asynchronously: EncoderHandler
 * stores SPS and PPS from csd-0 and csd-1 when the output format changes, copies each output
 * buffer into h264 (prefixing SPS and PPS on key frames), wraps it with DHMedia.makeDHFrame and
 * calls putOut. onCreate and onDestroy start and release the codec, surface, ScreenHandler and
 * packager, and onDestroy also stops the projection. changeFormat rebuilds everything only when
 * the orientation flips.
 */
package com.weldenor.media.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.weldenor.media.base.impl.OutDataVideo;
import com.weldenor.media.log.MLog;
import com.weldenor.media.screen.ScreenHandler;
import com.weldenor.media.utils.DHMedia;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoEncoderScreen extends VideoEncoder<OutDataVideo,OutDataVideo> {
	private final  String TAG = getClass().getSimpleName();
	
	private ScreenHandler mScreenHandler;
	
	private EncoderHandler  mEncoderHandler;
	private MediaCodec mEncoder;	
	private Surface surface;
	private MediaProjection projection;
	
	private MediaCodec.BufferInfo mBufferInfo=new MediaCodec.BufferInfo();
	private OutDataVideo outData = new OutDataVideo(new byte[1000*1000]);
	/**
	 * One encoded frame, with SPS and PPS for key frames; outputs over 1000000 bytes are dropped
	 * in encodeToVideoTrack.
	 */
	private byte h264[] = new byte[1000*1000];
	
	/**
	 * Set from csd-0 and csd-1 when the codec reports its output format.
	 */
	private byte[] sps=null;
	private byte[] pps=null;
	private long pDHFramePointer;
	
	public VideoEncoderScreen(int width, int height, int bitrate, int frameRate) {
		super(width, height, bitrate, frameRate);
	}

	public VideoEncoderScreen(MediaProjection projection, int width, int height, int bitrate, int frameRate, int gop, String format) {
		super(width, height, bitrate, frameRate,gop,format);
		this.projection = projection;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		MLog.d(TAG,"start");
		startEncoder();
		MLog.d(TAG,"start end");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MLog.d(TAG,"stop");
		stopEncoder();
		// MediaProjection exists only from API 21 (LOLLIPOP).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			if(projection!=null){
				projection.stop();
			}
		}
		MLog.d(TAG,"stop end");
	}
	
	private void startEncoder(){
		onCreateEncoder();
	}
	
	private void stopEncoder(){
		onReleaseEncoder();
	}
	
	public void changeFormat(int width, int height, int bitrate, int frameRate, int gop, String format) {
		// gop and format take no part in the equality check.
		if(m_encoder_width==width&&m_encoder_height==height&&m_encoder_bitrate==bitrate&&m_encoder_frameRate==frameRate){
			MLog.d(TAG,"changeFormat but all same");
			return;
		}
		MLog.d(TAG, "changeFormat width"+width+" height"+height+" bitrate"+bitrate+" m_encoder_width"+m_encoder_width+" m_encoder_height"+m_encoder_height);
		// Only an orientation swap restarts the encoder, e.g. 1280x720 to 720x1280; 1280x720 to
		// 1920x1080, or any square size, only logs.
		if((width>height&&m_encoder_width<m_encoder_height)||
				(width<height&&m_encoder_width>m_encoder_height)){
			stopEncoder();
			super.changeFormat(width, height, bitrate,frameRate,gop,format);
			startEncoder();
		}else{
			MLog.d(TAG,"changeFormat not support");
		}
    }
    


	private void onCreateEncoder() {
		// A packager is created on each start and destroyed in onReleaseEncoder.
		pDHFramePointer=DHMedia.createDHFramePackager(2,m_encoder_frameRate,m_encoder_width,m_encoder_height);
		try {
			MLog.d(TAG, "onCreateEncoder width="+m_encoder_width
					+" height="+m_encoder_height
					+" fps="+m_encoder_frameRate);
			MediaFormat format = MediaFormat.createVideoFormat("video/avc",m_encoder_width , m_encoder_height);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			// The bitrate is multiplied by 1000, e.g. 1000 becomes 1000000.
			format.setInteger(MediaFormat.KEY_BIT_RATE, m_encoder_bitrate * 1000);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, m_encoder_frameRate);
			// Requests a key frame every 3 seconds.
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);

			mEncoder = MediaCodec.createEncoderByType("video/avc");
			// The callback is installed only on API 21 and later, and it is the only code here
			// that drains output.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				mEncoderHandler =new EncoderHandler();
				mEncoder.setCallback(mEncoderHandler);
			}
			mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// MediaCodec allows createInputSurface only between configure and start.
			surface = mEncoder.createInputSurface();
			mEncoder.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// ScreenHandler gets the codec's input surface to render the projection into.
		mScreenHandler = new ScreenHandler(projection,surface, m_encoder_width, m_encoder_height, m_encoder_frameRate);
		mScreenHandler.start();
	}
	
	private class EncoderHandler extends MediaCodec.Callback{

		@Override
		public void onInputBufferAvailable(MediaCodec codec, int index) {

		}

		@Override
		public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
			ByteBuffer buffer = codec.getOutputBuffer(index);
			// encodeToVideoTrack reads the current buffer's offset, size and flags from
			// mBufferInfo.
			mBufferInfo=info;
			int len=encodeToVideoTrack(buffer);
			// The buffer can be returned at once because its bytes are already copied into h264.
			codec.releaseOutputBuffer(index, false);
			if(len>0){
				// presentationTimeUs is in microseconds.
				outData.size = DHMedia.makeDHFrame(pDHFramePointer, h264, 0, len, mBufferInfo.presentationTimeUs, outData.data);
				putOut(outData,0);
			}
		}

		@Override
		public void onError(MediaCodec codec, MediaCodec.CodecException e) {
			MLog.e(TAG,e.getDiagnosticInfo());
		}

		@Override
		public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
			resetOutputFormat();
		}
	}

	// Copies the encoded frame into h264, prepending SPS/PPS for key frames; returns the byte count.
	private int encodeToVideoTrack(ByteBuffer encodedData) {
		// Config buffers are dropped by zeroing their size; SPS and PPS come from the output
		// format instead.
		if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
			Log.d(TAG,"ignoring BUFFER_FLAG_CODEC_CONFIG");
			mBufferInfo.size = 0;
		}
		if (mBufferInfo.size == 0) {
			Log.d(TAG,"info.size == 0, drop it.");
			encodedData = null;
		}

		if (mBufferInfo.size > h264.length) {
			Log.d(TAG,"mBufferInfo.size="+mBufferInfo.size+" > h264.length="+h264.length+" , drop it.");
			encodedData = null;
		}

		int len=0;
		if (encodedData != null) {

			((Buffer) encodedData).position(mBufferInfo.offset);
			((Buffer) encodedData).limit(mBufferInfo.offset + mBufferInfo.size);
			byte[] tmp=h264;
			// Exact equality: a key frame carrying any other flag is copied without SPS and PPS.
			// E.g. size 40000 with a 20-byte SPS and 8-byte PPS gives len 40028.
			if(mBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME){
				len=mBufferInfo.size+sps.length+pps.length;
				System.arraycopy(sps,0,tmp,0,sps.length);
				System.arraycopy(pps,0,tmp,sps.length,pps.length);
				encodedData.get(tmp, sps.length + pps.length, mBufferInfo.size);
			}else{
				encodedData.get(tmp, 0, mBufferInfo.size);
				len=mBufferInfo.size;
			}
		}
		return len;
	}

	private void resetOutputFormat() {
		MediaFormat newFormat=mEncoder.getOutputFormat();
		getSpsPpsByteBuffer(newFormat);
	}

	private void getSpsPpsByteBuffer(MediaFormat outputFormat) {
		ByteBuffer spsb = outputFormat.getByteBuffer("csd-0");
		ByteBuffer ppsb = outputFormat.getByteBuffer("csd-1");
		sps=spsb.array();
		pps=ppsb.array();
	}
	
	/**
	 * Stops and releases the codec first, then the surface, then ScreenHandler, then the packager.
	 */
	public void onReleaseEncoder(){
		if(mEncoder!=null){
			mEncoder.stop();
			mEncoder.release();
			mEncoder=null;
		}
		if(surface!=null){
			surface.release();
			surface=null;
		}
		if(mScreenHandler!=null){
			mScreenHandler.stop();
			mScreenHandler = null;
		}
		DHMedia.destroyDHFramePackager(pDHFramePointer);
	}

	/**
	 * Left empty, so a key frame cannot be requested from this encoder.
	 */
	@Override
	public void forceIFrame() {
		
	}
	
}
