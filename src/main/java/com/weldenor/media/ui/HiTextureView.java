/*
 * Shows a video in a black-backed RelativeLayout that holds a centered TextureView, and places
 * itself inside a parent layout from a Rect whose position and size are scaled by the parent's
 * dimensions. Once a video size is known, the TextureView is shrunk along one axis so the video
 * keeps its aspect ratio, leaving black bars. In output mode, or when the container's ratio is
 * within 0.1 of the video's, it fills the container instead. setVideoScale applies this sizing at
 * once and stores the size, and onLayout reapplies it through requestView whenever the bounds
 * change. It also holds the HiVideoView id, camera and release values, an optional color overlay,
 * mirroring, and a window-visibility callback.
 */
package com.weldenor.media.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weldenor.media.log.MLog;

public class HiTextureView extends RelativeLayout implements HiVideoView {
    private static final String TAG = HiTextureView.class.getSimpleName();

    /**
     * Optional listener; while it is null, visibility changes are only logged.
     */
    private HiTextureViewCallback mHiTextureViewCallback;
    public HiTextureView(Context context) {
        super(context);
        init(context);
    }
    public HiTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HiTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected TextureView mTextureView;
    protected View mForegroundView;
    private Rect mRect;
    /**
     * mid, cameraID and canRelease are only stored and returned here; cameraID reads -1 until
     * setCameraID is called.
     */
    private long mid = 0;
    private int cameraID = -1;
    private boolean canRelease = false;
    /**
     * Output mode makes the TextureView fill this view whatever the ratios are, and lets
     * setLayoutParams raise a 0x0 size to 1x1.
     */
    private boolean out = false;
    private final float DEFAULT_RATIO = 16f / 9f;
    /**
     * Video width divided by height; it stays 16:9 until setVideoScale supplies a real size.
     */
    private float ratio = DEFAULT_RATIO;

    /**
     * Zero until setVideoScale runs. With both at zero, requestView's comparisons divide by zero
     * and give infinity or NaN on both sides, so neither letterbox branch runs.
     */
    private int video_w, video_h;
    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        mTextureView = new TextureView(context);
        LayoutParams mTextureViewLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE; centering keeps the bars even on both sides after requestView
        // shrinks one dimension.
        mTextureViewLP.addRule(CENTER_IN_PARENT,-1);
        addView(mTextureView, mTextureViewLP);
    }

    /**
     * Calls super first, then forwards the new visibility to the registered callback, if there is
     * one.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        MLog.d(TAG, "onWindowVisibilityChanged Texture" + visibility);
        if (mHiTextureViewCallback != null) {
            mHiTextureViewCallback.onWindowVisibilityChanged(visibility);
        }
    }

    /**
     * Computes this view's size and margins from rect scaled by web_layout's current size. For
     * example, getW() 0.5 with a 1920 px wide parent gives 960 px, and getX() 0.25 gives a 480 px
     * left margin. It only returns the params, so the caller must apply them. web_layout must
     * already be laid out, otherwise every value comes out 0.
     */
    @Override
    public LayoutParams setLayoutParams(RelativeLayout web_layout, Rect rect) {
        mRect = rect;
        double web_layout_w = web_layout.getWidth();
        double web_layout_h = web_layout.getHeight();

        // Reuses the existing params so their other fields, such as rules, are kept; the cast
        // throws ClassCastException unless they are RelativeLayout.LayoutParams.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams((int) (rect.getW() * web_layout_w), (int) (rect.getH() * web_layout_h));
        } else {
            layoutParams.width = (int) (rect.getW() * web_layout_w);
            layoutParams.height = (int) (rect.getH() * web_layout_h);
        }
        layoutParams.leftMargin = (int) (rect.getX() * web_layout_w);
        layoutParams.topMargin = (int) (rect.getY() * web_layout_h);
        MLog.d(TAG, "fcp web_layout w=" + web_layout_w + " h=" + web_layout_h + ",view w=" + layoutParams.width + " h=" + layoutParams.height);
        // Only in output mode is an all-zero result raised to 1x1; a zero in just one dimension is
        // left as it is.
        if (out && layoutParams.width == 0 && layoutParams.height == 0) {
            layoutParams.width = 1;layoutParams.height = 1;
            MLog.d(TAG, "width height == 1");
        }
    return layoutParams;
}

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-fits the TextureView only when the bounds changed, for example after params from
        // setLayoutParams take effect.
        if (changed){
            requestView();
        }
    }

    /**
     * Uses the same fitting rule as setVideoScale but with the stored video size and ratio;
     * because it runs from onLayout, the sizes it reads are the new bounds.
     */
    private void requestView() {
        MLog.d(TAG, "requestView w=" + mTextureView.getWidth() + " h=" + mTextureView.getHeight() + " getWidth()=" + getWidth() + " getHeight()=" + getHeight());
        final View v = mTextureView;
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        boolean ratioFlag = false;
        float thisRatio = (float) (getWidth() * 1.0 / getHeight());
        // When the ratios are within 0.1 of each other, the TextureView just fills the container.
        // For example, a 1920x1080 container (1.778) with a 1280x720 video (1.778).
        if (ratio > thisRatio - 0.1f && ratio < thisRatio + 0.1f) {
            ratioFlag = true;
        }
        if (out || ratioFlag) {
            layoutParams.height = getHeight();
            layoutParams.width = getWidth();
            v.setLayoutParams(layoutParams);
        } else {
            // The container is relatively wider than the video, so full height is kept and the
            // width is narrowed. For example, 1920x1080 with a 640x480 video: 3.0 > 2.25, so
            // height is 1080 and width is 1080 * 1.333 = 1440, leaving 240 px bars on each side.
            if (getWidth() * 1.0 / video_w > getHeight() * 1.0 / video_h) {
                layoutParams.height = getHeight();
                layoutParams.width = (int) (layoutParams.height * ratio);
                MLog.d(TAG, "11 requestView setVideoScale layoutParams.height" + layoutParams.height + " layoutParams.width" + layoutParams.width);
                v.setLayoutParams(layoutParams);
            } else if (getWidth() * 1.0 / video_w < getHeight() * 1.0 / video_h) {
                layoutParams.width = getWidth();
                layoutParams.height = (int) (layoutParams.width / ratio);
                MLog.d(TAG, "requestView setVideoScale layoutParams.height" + layoutParams.height + " layoutParams.width" + layoutParams.width);
                v.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public Rect getRectInfo() {
        return mRect;
    }

    @Override
    public long getMid() {
        return mid;
    }

    @Override
    public void setMid(long mid) {
        this.mid = mid;
    }

    @Override
    public int getCameraID() {
        return cameraID;
    }

    @Override
    public void setCameraID(int cameraID) {
        this.cameraID = cameraID;
    }

    @Override
    public boolean canRelease() {
        return canRelease;
    }

    @Override
    public void setRelease(boolean canRelease) {
        this.canRelease = canRelease;
    }

    @Override
    public void setOutput(boolean flag) {
        out = flag;
    }

    @Override
    public boolean getOutput() {
        return out;
    }

    @Override
    public void setTop(boolean flag) {

    }

    /**
     * Stores the video size and ratio, then sizes the TextureView right away with the same rule as
     * requestView, reading this view's current size.
     */
    @Override
    public void setVideoScale(int video_w, int video_h) {
        // Only the all-zero size is skipped; a zero in just one dimension is still stored.
        if (video_w == 0 && video_h == 0)
            return;
        MLog.d(TAG, "fcp setVideoScale video_w=" + video_w + " video_h=" + video_h + " getWidth()=" + getWidth() + " getHeight()=" + getHeight());
        this.video_w = video_w;
        this.video_h = video_h;
        this.ratio = (float) (video_w * 1.0 / video_h);
        boolean ratioFlag = false;
        float thisRatio = (float) (getWidth() * 1.0 / getHeight());
        if (ratio > thisRatio - 0.1f && ratio < thisRatio + 0.1f) {
            ratioFlag = true;
        }
        // Same three cases as requestView; if this view has not been laid out yet, onLayout refits
        // it once real bounds arrive.
        if (out || ratioFlag) {
            final View v = mTextureView;
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = getHeight();
            layoutParams.width = getWidth();
            v.setLayoutParams(layoutParams);
        } else {
            if (getWidth() * 1.0 / video_w > getHeight() * 1.0 / video_h) {
                final View v = mTextureView;
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = getHeight();
                layoutParams.width = (int) (layoutParams.height * ratio);
                MLog.d(TAG, "11 setVideoScale layoutParams.height" + layoutParams.height + " layoutParams.width" + layoutParams.width);
                v.setLayoutParams(layoutParams);
            } else if (getWidth() * 1.0 / video_w < getHeight() * 1.0 / video_h) {
                final View v = mTextureView;
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.width = getWidth();
                layoutParams.height = (int) (layoutParams.width / ratio);
                MLog.d(TAG, "setVideoScale layoutParams.height" + layoutParams.height + " layoutParams.width" + layoutParams.width);
                v.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public View getVideoView() {
        return mTextureView;
    }

    /**
     * Manages a full-size overlay on top of the TextureView: null is ignored, an empty string
     * removes the overlay, and any other value sets its color.
     */
    @Override
    public void setForegroundColor(String colorStr) {
        if (colorStr == null) return;
        // Created lazily and added after the TextureView, so it draws above it.
        if (mForegroundView == null) {
            mForegroundView = new View(getContext());
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mForegroundView, lp);
        }
        // Clearing the reference lets the next non-empty color create a fresh overlay; when no
        // overlay exists, an empty string adds one and removes it again.
        if (colorStr.isEmpty()) {
            removeView(mForegroundView);
            mForegroundView = null;
        } else {
            // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and named colors, and
            // throws IllegalArgumentException for anything else.
            mForegroundView.setBackgroundColor(Color.parseColor(colorStr));
        }
    }

    /**
     * Mirrors the video with negative scale factors around the TextureView's pivot. Null, empty or
     * "off" resets both axes, and any other unrecognized value leaves the current scale unchanged.
     */
    @Override
    public void setFlip(String flip) {
        if (mTextureView != null) {
            if (flip == null || flip.isEmpty() || "off".equals(flip)) {
                mTextureView.setScaleX(1f);
                mTextureView.setScaleY(1f);
            } else if ("flip-h".equals(flip)) { //左右镜像
                mTextureView.setScaleX(-1f);
                mTextureView.setScaleY(1f);
            } else if ("flip-v".equals(flip)) { //上下镜像
                mTextureView.setScaleX(1f);
                mTextureView.setScaleY(-1f);
            } else if ("flip-vh".equals(flip)) { //180度镜像
                mTextureView.setScaleX(-1f);
                mTextureView.setScaleY(-1f);
            }
        }
    }

    @Override
    public String toString() {
        return "HiTextureView{" +
                "mRect=" + mRect +
                ", mid=" + mid +
                ", cameraID=" + cameraID +
                ", canRelease=" + canRelease +
                ", out=" + out +
                '}';
    }

    /**
     * Lets an owner react to window visibility changes; it is set with setHiTextureViewCallback,
     * and passing null stops the forwarding.
     */
    public interface HiTextureViewCallback {
        void onWindowVisibilityChanged(int visibility);
    }

    public void setHiTextureViewCallback(HiTextureViewCallback hiTextureViewCallback) {
        this.mHiTextureViewCallback = hiTextureViewCallback;
    }
}
