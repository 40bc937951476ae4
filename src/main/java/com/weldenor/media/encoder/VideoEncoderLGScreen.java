/*
 * Receives an H.264 screen stream from a StreamSocket at a fixed 1280x720, 1000 bitrate and 20
 * fps, and wraps each unit into a DH frame with DHMedia.makeDHFrame before putOut. onCreate
 * prepares the socket, schedules its start 1000 ms later on the calling thread's looper and
 * creates the frame packager. onDestroy cancels a pending start, stops and releases the socket,
 * then destroys the packager.
 */
package com.weldenor.media.encoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weldenor.langguo.StreamCallback;
import com.weldenor.langguo.StreamSocket;
import com.weldenor.media.base.impl.OutDataVideo;
import com.weldenor.media.log.MLog;
import com.weldenor.media.utils.DHMedia;

public class VideoEncoderLGScreen extends VideoEncoder<OutDataVideo,OutDataVideo> implements StreamCallback {
	protected final String TAG = getClass().getSimpleName();
	
	private StreamSocket mStreamSocket;

	private OutDataVideo outData = new OutDataVideo(new byte[500*1000]);
	/**
	 * Holds SPS, then PPS, and for key frames the IDR unit appended after them.
	 */
	private byte sps[] = new byte[500*1000];
	private int sps_offset;
	
	private Handler mHandler;
	private Runnable mRunnable;
	private long pDHFramePointer;
	
	public VideoEncoderLGScreen(Context context) {
		super(1280, 720, 1000, 20);
		MLog.d(TAG, "create VideoEncoderLGScreen");

		mStreamSocket = new StreamSocket(context, m_encoder_frameRate, this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		mStreamSocket.prepare();

		// Looper.myLooper() needs a looper on the calling thread, or the Handler constructor
		// throws.
		mHandler = new Handler(Looper.myLooper());
		mRunnable = new Runnable() {
			@Override
			public void run() {
				if(mStreamSocket != null) {
					mStreamSocket.start();
				}
			}
		};
		// The socket is started one second after prepare; onDestroy removes this runnable if it
		// has not yet run.
		mHandler.postDelayed(mRunnable,1000);
		
		pDHFramePointer = DHMedia.createDHFramePackager(DHMedia.DAHUA_VIDEO_ENCODE_TYPE.H264.getValue(), m_encoder_frameRate, m_encoder_width, m_encoder_height);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		mHandler.removeCallbacks(mRunnable);

		if(mStreamSocket.isbStart()) {
			mStreamSocket.stop();
		}
		mStreamSocket.release();
		mStreamSocket = null;
		
		DHMedia.destroyDHFramePackager(pDHFramePointer);
	}
	
	// SPS (0x67) and PPS (0x68) units are cached and prepended to the next IDR frame (0x65).
	@Override
	public void onData(byte[] data, int size) {
		// Byte 4 is the NAL header after a 4-byte start code; a new SPS restarts the buffer.
		if(data[4] == 0x67) {
			System.arraycopy(data, 0, sps, 0, size);
			sps_offset = size;
			return;
		} else if(data[4] == 0x68) {
			System.arraycopy(data, 0, sps, sps_offset, size);
			sps_offset = sps_offset+size;
			return;
		} else if(data[4] == 0x65) {
			// sps_offset is not reset, so each later IDR is sent with the same cached SPS and PPS.
			System.arraycopy(data, 0, sps, sps_offset, size);
			size = sps_offset+size;
			data = sps;
		}
		// Frames are stamped with the wall-clock time in milliseconds.
		outData.size = DHMedia.makeDHFrame(pDHFramePointer, data, 0, size, System.currentTimeMillis(), outData.data);
		outData.offset = 0;
		putOut(outData, 0);
	}

	@Override
	public void forceIFrame() {
		
	}
}
