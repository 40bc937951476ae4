/*
 * Routes camera and remote-video playback between the main screen and secondary screens, treating
 * a Rect whose screen ID is above zero as a secondary-screen target. Secondary-screen windows are
 * kept in a map keyed by window ID rather than drawn by the parent, and the entry held in
 * mLocalInfo is the one whose camera binding or input stream is live. Play, adjust and destroy
 * calls compare a window's current placement with the requested screen, then either rebuild the
 * secondary entry, drop it and hand the window to the parent, or destroy the parent's view first.
 * stopLocalStream has to run before mLocalInfo is replaced so the previous input stream is
 * released.
 */
package com.weldenor.browser.device;

import android.util.SparseArray;

import com.weldenor.browser.mode.PlayCameraParam;
import com.weldenor.browser.mode.PlayVideoParam;
import com.weldenor.browser.module.Camera;
import com.weldenor.media.device.IConference;
import com.weldenor.media.log.MLog;
import com.weldenor.media.stream.VideoInputStream;
import com.weldenor.media.ui.HiStreamLayout;
import com.weldenor.media.ui.HiVideoView;
import com.weldenor.media.ui.Rect;
import com.weldenor.sdk.Weldenor;

public class MediaProxy_MultiScreen extends MediaProxy_HISI3798 {

    //窗口集合对象
    protected SparseArray<StreamInfo> mVideoExtStreams = new SparseArray<>();
    /**
     * Live secondary-screen entry, or null when nothing plays there; it is set only by
     * createExtCamera and createExtVideo and cleared only by stopLocalStream.
     */
    protected StreamInfo mLocalInfo = null;

    /**
     * Marks a StreamInfo field that is not set; -2 stays distinct from -1, which createExtVideo
     * stores as the camera ID of a stream entry.
     */
    private static final int EMPTY = -2;

    public MediaProxy_MultiScreen(HiStreamLayout hiStreamLayout, IConference conference, Camera camera) {
        super(hiStreamLayout, conference, camera);
    }

    @Override
    public void playCamera(PlayCameraParam mediaParam, int cameraID) {
        Rect rect = mediaParam.getRect();
        // A map hit means the window currently sits on a secondary screen; a miss means it is on
        // the main screen or not shown.
        StreamInfo streamInfo = mVideoExtStreams.get(rect.getWinID());

        if (streamInfo != null) {
            if (rect.getScreenId() > 0) {
                //辅->辅
                MLog.d(TAG, "playCamera=" + cameraID + " 辅->辅");
                // The window stays on a secondary screen, so createExtCamera replaces the live
                // entry under the same window ID.
                createExtCamera(rect, cameraID);
            } else {
                //辅->主
                MLog.d(TAG, "playCamera=" + cameraID + " 辅->主");
                // Leaving the secondary screen: release its stream, if it is the live one, and drop
                // the map entry before the parent draws it on the main screen.
                if (streamInfo == mLocalInfo) {
                    stopLocalStream();
                }
                mVideoExtStreams.delete(rect.getWinID());
                super.playCamera(mediaParam, cameraID);
            }

        } else if (rect.getScreenId() > 0) {
            //主（无）->辅
            MLog.d(TAG, "playCamera=" + cameraID + " 主(无)->辅");
            // The window was drawn by the parent, so any existing main-screen view for this rect
            // is destroyed before the secondary entry is created.
            HiVideoView oldVideoView = mHiStreamLayout.getStreamViewByRect(rect);
            if (oldVideoView != null) {
                destroyRect(oldVideoView.getRectInfo());
            }
            createExtCamera(rect, cameraID);
        } else {
            //主（无）->主
            MLog.d(TAG, "playCamera=" + cameraID + " 主(无)->主");
            super.playCamera(mediaParam, cameraID);
        }
    }

    @Override
    public void playVideo(PlayVideoParam mediaParam) {
        Rect rect = mediaParam.getRect();
        StreamInfo streamInfo = mVideoExtStreams.get(rect.getWinID());

        // Same four-way split as playCamera, but the source is the stream mid instead of a camera
        // ID.
        if (streamInfo != null) {
            if (rect.getScreenId() > 0) {
                //辅->辅
                MLog.d(TAG, "playVideo=" + mediaParam.getMid() + " 辅->辅");
                createExtVideo(rect, mediaParam.getMid());
            } else {
                //辅->主
                MLog.d(TAG, "playVideo=" + mediaParam.getMid() + " 辅->主");
                if (streamInfo == mLocalInfo) {
                    stopLocalStream();
                }
                mVideoExtStreams.delete(rect.getWinID());
                super.playVideo(mediaParam);
            }
        } else if (rect.getScreenId() > 0) {
            //主（无）->辅
            MLog.d(TAG, "playVideo=" + mediaParam.getMid() + " 主(无)->辅");
            HiVideoView oldVideoView = mHiStreamLayout.getStreamViewByRect(rect);
            if (oldVideoView != null) {
                destroyRect(oldVideoView.getRectInfo());
            }
            createExtVideo(rect, mediaParam.getMid());
        } else {
            //主（无）->主
            MLog.d(TAG, "playVideo=" + mediaParam.getMid() + " 主(无)->主");
            super.playVideo(mediaParam);
        }
    }

    protected void createExtCamera(Rect rect, int cameraID) {
        // Captured before stopLocalStream nulls mLocalInfo, so the bind check can still compare
        // against the previous camera.
        StreamInfo oldStreamInfo = mLocalInfo;
        //解绑，绑定。
        stopLocalStream();
        // A negative camera ID never sends a bind, and an unchanged camera is not rebound; for
        // example previous 1 and new 1 skips the call, while previous null or -1 and new 1 sends
        // it.
        if (cameraID >= 0 && (oldStreamInfo == null || oldStreamInfo.mHDMICameraID != cameraID)) { //关联
            Weldenor.getIVideoControl().sendVOBindVI(cameraID);
        }
        //添加映射
        mLocalInfo = new StreamInfo(rect);
        mLocalInfo.mHDMICameraID = cameraID;
        mVideoExtStreams.put(rect.getWinID(),mLocalInfo);
    }

    /**
     * Plays stream mid on a secondary screen only when the conference holds no input stream for it
     * yet; otherwise it logs an error and leaves both the map and mLocalInfo untouched.
     */
    private void createExtVideo(Rect rect, long mid) {
        //没有播放过该流，才进行播放
        if (mConference.getConfInputStream(mid) == null) {
            //解绑，绑定。
            StreamInfo oldStreamInfo = mLocalInfo;
            if (oldStreamInfo == null || oldStreamInfo.mHDMICameraID != -1) {
                Weldenor.getIVideoControl().sendVOBindVI(-1);
            }
            stopLocalStream();

            //映射
            mLocalInfo = new StreamInfo(rect);
            mLocalInfo.mHDMIStreamID = mid;
            // A camera ID of -1 marks this as a stream entry, so adjustRect's camera replay, which
            // needs an ID of at least 0, skips it.
            mLocalInfo.mHDMICameraID = -1;
            mConference.playVideo(mid, null, 1);
            mVideoExtStreams.put(rect.getWinID(),mLocalInfo);
        } else {
            MLog.e(TAG, "playVideo mid" + mid + " Rect=" + rect + " but mid already play");
        }
    }

    @Override
    public void adjustRect(Rect newRect) {
        //1.辅->辅
        //2.辅-主
        if (newRect.getScreenId() > 0) {
            MLog.d(TAG, "adjustRect newRect" + newRect);
            //查找旧View
            HiVideoView oldVideoView = mHiStreamLayout.getStreamViewByRect(newRect);
            if (oldVideoView != null) {
                destroyRect(oldVideoView.getRectInfo());
                // An output view is replayed as a camera by its camera ID; any other view is
                // replayed as video by its mid.
                if (oldVideoView.getOutput()) {
                    MLog.d(TAG, "adjustRect -> playCamera ,newRect=" + newRect);
                    playCamera(new PlayCameraParam(newRect), oldVideoView.getCameraID());
                } else {
                    MLog.d(TAG, "adjustRect -> playVideo ,newRect=" + newRect);
                    playVideo(new PlayVideoParam(oldVideoView.getMid(), newRect));
                }
                return;
            }
        }

        StreamInfo streamInfo = mVideoExtStreams.get(newRect.getWinID());
        if (streamInfo != null && streamInfo.mHDMIExtRect != null) {
            MLog.d(TAG, "adjustRect newRect is mHDMIExtRect");
            // Only a change of screen is rerouted here; a mapped window that stays on the same
            // screen falls through to super.adjustRect.
            if (streamInfo.mHDMIExtRect.getScreenId() != newRect.getScreenId()) {
                if (streamInfo.mHDMIStreamID != EMPTY) {
                    MLog.d(TAG, "adjustRect -> playVideo ,newRect=" + newRect);
                    playVideo(new PlayVideoParam(streamInfo.mHDMIStreamID, newRect));
                }
                // A stream entry carries camera -1 and a camera entry carries no stream ID, so for
                // entries built by createExtVideo or createExtCamera with a non-negative camera,
                // exactly one of the two replays runs.
                if (streamInfo.mHDMICameraID != EMPTY && streamInfo.mHDMICameraID>=0) {
                    MLog.d(TAG, "adjustRect -> playCamera ,newRect=" + newRect);
                    playCamera(new PlayCameraParam(newRect), streamInfo.mHDMICameraID);
                }
                return;
            }
        }
        super.adjustRect(newRect);
    }

    @Override
    public void destroyRect(Rect rect) {
        if (rect.getScreenId() > 0) {
            MLog.d(TAG, "destroyRect " + rect);
            // Only the live entry owns a stream, so the stream is stopped only when this window is
            // the live one; the map entry is removed either way.
            if(mLocalInfo!=null && rect.getWinID()== mLocalInfo.mHDMIExtRect.getWinID()){
                stopLocalStream();
            }
            mVideoExtStreams.delete(rect.getWinID());
        } else {
            super.destroyRect(rect);
        }
    }

    /**
     * Releases the live entry's input stream when it has a stream ID and the conference still
     * holds that stream, then clears mLocalInfo; a camera entry has no stream ID, so only the
     * reference is cleared.
     */
    protected void stopLocalStream() {
        if (mLocalInfo != null) {
            if (mLocalInfo.mHDMIStreamID != EMPTY) {
                VideoInputStream videoInputStream = mConference.getConfInputStream(mLocalInfo.mHDMIStreamID);
                if (videoInputStream != null) {
                    MLog.d(TAG, "destroyRect releaseInStream mHDMIStreamID="+mLocalInfo.mHDMIStreamID);
                    mConference.releaseInStream(videoInputStream);
                }
            }
            mLocalInfo = null;
        }
    }

    @Override
    public void clear() {
        super.clear();
    }

    /**
     * Per-window record of the rect it was created for and its source; both IDs start at EMPTY,
     * and createExtVideo or createExtCamera fills them in.
     */
    protected class StreamInfo {

        public StreamInfo(Rect rect) {
            mHDMIExtRect = rect;
            mHDMIStreamID = EMPTY;
            mHDMICameraID = EMPTY;
        }

        //HDMI辅流
        Rect mHDMIExtRect;

        long mHDMIStreamID;
        int mHDMICameraID;
    }
}
