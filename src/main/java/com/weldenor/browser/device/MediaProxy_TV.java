/*
 * Media proxy for TV devices: it enables texture rendering when the board reports "bigfish", and
 * it turns a secondary-stream upload into a screen-capture request to the media callback, using a
 * bitrate of zero to stop the upload instead.
 */
package com.weldenor.browser.device;

import android.os.Build;

import com.weldenor.browser.mode.UpVideoParam;
import com.weldenor.browser.module.Camera;
import com.weldenor.media.device.IConference;
import com.weldenor.media.ui.HiStreamLayout;

public class MediaProxy_TV extends MediaProxy {

    public MediaProxy_TV(HiStreamLayout hiStreamLayout, IConference conference, Camera camera) {
        super(hiStreamLayout, conference, camera);
        if("bigfish".equals(Build.BOARD)){
            hiStreamLayout.setUseTexture(true);
        }
    }

    @Override
    public void upVideoExtra(UpVideoParam mediaParam) {
        //码率为0用作停止上传辅流，否则请求屏幕采集
        if(mediaParam.getBitrate()==0){
            // The stop path calls startUpScreenVideo directly with a null first argument, and the
            // callback is not involved.
            startUpScreenVideo(null,mediaParam.getMid(),mediaParam.getBitrate());
        }else {
            if(mMediaCallback!=null){
                mMediaCallback.onRequestScreenCapture(mediaParam.getMid(),mediaParam.getBitrate());
            }
        }
    }
}
