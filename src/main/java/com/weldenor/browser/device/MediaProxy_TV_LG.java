/*
 * Media proxy for an LG TV variant that always renders with textures and applies a fixed encoder
 * profile from a network SDK once a non-empty cookie arrives. Every upload goes through upVideo,
 * which looks up the conference output stream for the camera and then changes, creates or releases
 * the encoded stream for mid. Secondary-stream upload is always sent as camera 1. A new capture on
 * camera 0 gets an output view at a zero-sized rect, and the view is removed from the layout once
 * the capture's last encoded stream is released and the view allows release.
 */
package com.weldenor.browser.device;

import com.weldenor.browser.mode.UpVideoParam;
import com.weldenor.browser.module.Camera;
import com.weldenor.dahuanet.EncodeModule;
import com.weldenor.dahuanet.NetSDKLib;
import com.weldenor.media.config.StreamLevel;
import com.weldenor.media.device.IConference;
import com.weldenor.media.log.MLog;
import com.weldenor.media.stream.VideoOutputStream;
import com.weldenor.media.ui.HiStreamLayout;
import com.weldenor.media.ui.HiSurfaceViewLG;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.media.ui.Rect;

public class MediaProxy_TV_LG extends MediaProxy_TV {

    /**
     * Fetched again from the SDK on each non-empty cookie.
     */
    private EncodeModule mEncodeModule;

    public MediaProxy_TV_LG(HiStreamLayout hiStreamLayout, IConference conference, Camera camera) {
        super(hiStreamLayout, conference, camera);
        hiStreamLayout.setUseTexture(true);
    }

    @Override
    public void setCookie(String cookie) {
        super.setCookie(cookie);

        if (cookie != null && !cookie.isEmpty()) {
            mEncodeModule = NetSDKLib.getInstance().getEncodeModule();
            // The whole profile is rewritten and applied only when the 640x360 resolution check,
            // which takes the same argument 2 as the updates, fails; a matching resolution skips
            // every update, including fps and bitrate.
            if (mEncodeModule != null && !mEncodeModule.isResolveSame(640, 360,2)) {
                mEncodeModule.updateResolve(640, 360,2);
                mEncodeModule.updateFps(10,2);
                mEncodeModule.updateBitRate(256,2);
                mEncodeModule.updateMode("H.264",2);
                mEncodeModule.updateIFrameInterval(150,2);
                mEncodeModule.updateBitRateControl(0,2);
                MLog.d(TAG,"setCookie setEncodeConfig 640*360");
                mEncodeModule.setEncodeConfig();
            }
        }
    }

    @Override
    protected void createOutStream(VideoOutputStream videoOutputStream, long mid,int bitrate, StreamLevel level, boolean useKeyFrame, int codec) {
        super.createOutStream(videoOutputStream, mid, bitrate,level, useKeyFrame, codec);
    }


    @Override
    protected HiVideoView createVideoView(Rect rect,boolean isOutput){
        // Output views reuse the layout's existing view at that rect, or else create an
        // HiSurfaceViewLG marked as output; non-output views use the layout's own factory.
        if(isOutput){
            HiVideoView videoview = mHiStreamLayout.getStreamViewByRect(rect);
            if(videoview == null){
                videoview = new HiSurfaceViewLG(mHiStreamLayout.getContext());
                videoview.setOutput(true);
            }
            return mHiStreamLayout.addStreamLayout(videoview ,rect);
        }else {
            return mHiStreamLayout.addStreamLayout(rect,false,false);
        }
    }

    @Override
    public void adjustRect(Rect newRect) {
        super.adjustRect(newRect);
    }

    @Override
    public void upVideoExtra(UpVideoParam mediaParam) {
        // Any bitrate under 10 counts as a stop, so 5 becomes 0 and takes the release branch in
        // upVideo.
        if (mediaParam.getBitrate() < 10) {
            mediaParam.setBitrate(0);
        }
        MLog.d(TAG,"upVideoExtra="+mediaParam.getMid()+" bitrate="+mediaParam.getBitrate());
        upVideo(1, mediaParam.getMid(), mediaParam.getBitrate(),mediaParam.getType());
    }

    @Override
    protected void upVideo(int cameraID,long mid,int bitrate,int codec) {
        // The clamp is repeated here so that every caller of upVideo gets the same below-10 stop
        // rule.
        if (bitrate < 10) {
            bitrate = 0;
        }
        VideoOutputStream capture = mConference.getConfOutputStream(cameraID);
        if (bitrate == 0) {
            // This releases only mid's encoded stream; the capture itself goes only when it has no
            // encoded streams left and its view is either absent or reports that it can be
            // released.
            VideoOutputStream outputStream = mConference.releaseOutStream(capture, mid);
            if(outputStream!=null && outputStream.getOutStreamSize()==0){
                HiVideoView captureView = outputStream.getTextureView();
                if (captureView == null || captureView.canRelease()) {
                    mConference.releaseOutStream(outputStream);
                    mHiStreamLayout.removeStreamView(captureView);
                    MLog.d(TAG, "upVideo release stream all cameraID=" + outputStream.getCameraID());
                }
            }
        } else {
            if (capture != null) {
                MLog.d(TAG, "upVideo cameraID=" + cameraID + " capture had");
                if (capture.getOutputStream(mid)!=null) {
                    mConference.changeOutStream(capture, mid, bitrate, null);
                } else {
                    createOutStream(capture, mid, bitrate, null, true,codec);
                }
            } else {
                MLog.d(TAG, "upVideo cameraID=" + cameraID + " capture create");
                // A new capture starts at no less than 80, so 50 becomes 80, while an existing
                // capture passes 50 to changeOutStream unchanged.
                if (bitrate < 80) {
                    bitrate = 80;
                }
                HiVideoView textureView = null;
                // Only camera 0 gets a view; any other camera's capture is created with a null
                // view.
                if (cameraID == 0) {
                    textureView = createVideoView(new Rect(0.0, 0.0, 0, 0.0, 0.0), true);
                    textureView.setCameraID(cameraID);
                    textureView.setRelease(true);
                }
                // 创建采集流
                VideoOutputStream outputStream = mConference.createOutStreamCapture(cameraID, textureView);
                // 创建编码流
                createOutStream(outputStream, mid, bitrate, null, true, codec);
            }
        }
    }


}
