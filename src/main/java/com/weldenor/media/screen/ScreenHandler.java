/*
 * Mirrors a MediaProjection screen into an encoder Surface on a dedicated EGL thread. start() runs
 * the inner EglTask on a new Thread. Its onStart builds an external texture with a SurfaceTexture,
 * points a virtual display at it and queues a draw runnable that queues itself again. Each frame
 * the display produces raises mRequestDraw under mSync. The runnable latches that frame into the
 * texture and draws it onto the encoder's EGL surface, repeating the last image when no new frame
 * arrives in time. stop() clears mIsRunnable and joins the thread, and the loop then releases the
 * task.
 */
package com.weldenor.media.screen;

import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.view.Surface;

import com.weldenor.media.egl.glutils.EGLBase;
import com.weldenor.media.egl.glutils.EglTask;
import com.weldenor.media.egl.glutils.GLDrawer2D;
import com.weldenor.media.egl.utils.MessageTask;

public class ScreenHandler {
		/**
		 * Guards mRequestDraw and is the monitor the draw loop waits on; stop() and
		 * onFrameAvailable notify it so a waiting pass wakes early.
		 */
		private final Object mSync = new Object();
		private MediaProjection mMediaProjection;
        private Surface mEncodeSurface;
        private int width;
        private int height;
        private int mIntervals;
        private Thread mThread;
        /**
         * Read by the draw loop and the frame callback outside the lock, so it is volatile; once
         * false, the next draw pass releases the task instead of queueing itself again.
         */
        private volatile boolean mIsRunnable;
        private EglTask mEglTask;
        private VirtualDisplay mVirtualDisplay;
        /**
         * Set by onFrameAvailable and cleared by each draw pass, both under mSync.
         */
        private boolean mRequestDraw;
        
        public ScreenHandler(MediaProjection projection, Surface surface, int width, int height, int frame) {
            // Built before width and height are stored, so the EGL task gets the constructor
            // arguments directly; onStart reads the fields later, on the task thread.
            mEglTask = new EGLEglTask(2, null, 0, width, height);
            mMediaProjection = projection;
            mEncodeSurface = surface;
            this.width = width;
            this.height = height;
            // Frame period in whole milliseconds, truncated: 30 fps gives 1000.0 / 30 = 33.3,
            // stored as 33. A frame of 0 divides to infinity, which the int cast turns into
            // Integer.MAX_VALUE.
            mIntervals =  (int) (1000.0 / frame);
        }
        
        public void start() {                	
        	mIsRunnable = true;
            // A fresh Thread on each call; the task's onStart and draw loop run on it.
            mThread = new Thread(mEglTask);
            mThread.start();
        }
    	
        public void stop() {
            synchronized (mSync) {
                mIsRunnable = false;
                // Notifying while holding mSync wakes a draw pass blocked in wait, so it sees
                // mIsRunnable false without sitting out the full interval.
                mSync.notifyAll();
            }
            if (mThread != null) {
                try {
                    // Blocks until the EglTask's run returns on its thread.
                    mThread.join();
                } catch (final InterruptedException e) {
                	e.printStackTrace();
                }
                mThread = null;
            }
        }
        
        private class EGLEglTask extends EglTask implements SurfaceTexture.OnFrameAvailableListener {
            private final float[] mTexMatrix = new float[16];
            private int mTexID;
            private SurfaceTexture mSourceTexture;
            private Surface mSourceSurface;
            private EGLBase.IEglSurface mEglSurface;
            private GLDrawer2D mGLDrawer2D;

            private EGLEglTask(int maxClientVersion, EGLBase.IContext eglContext, int flags, int width, int height) {
            	super(maxClientVersion, eglContext, flags, width, height);
            }

            @Override
            protected void onStart() {
                mGLDrawer2D = GLDrawer2D.create(false, true);
                // The drawer samples the texture that the SurfaceTexture below fills, so both must
                // use this texture name.
                mTexID = mGLDrawer2D.initTex();
 
                mSourceTexture = new SurfaceTexture(mTexID);
                // Matches the buffer size to the virtual display created below.
                mSourceTexture.setDefaultBufferSize(ScreenHandler.this.width, ScreenHandler.this.height);
                mSourceTexture.setOnFrameAvailableListener(this);
                mSourceSurface = new Surface(mSourceTexture);

                // Wraps the encoder input; every draw pass renders into it and swaps to hand over
                // a frame.
                mEglSurface = getEgl().createFromSurface(mEncodeSurface);
                // The system renders the mirrored screen into mSourceSurface, which feeds
                // mSourceTexture and triggers onFrameAvailable for each new frame.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen", ScreenHandler.this.width,
                        ScreenHandler.this.height, 1,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSourceSurface, null, null);
                // Starts the draw loop; the runnable requeues itself on each pass while
                // mIsRunnable holds.
                queueEvent(mDrawRunnable);
            }

            @Override
            protected void onStop() {
                if (mGLDrawer2D != null) {
                    mGLDrawer2D.release();
                    mGLDrawer2D = null;
                }
                if (mSourceSurface != null) {
                    mSourceSurface.release();
                    mSourceSurface = null;
                }
                if (mSourceTexture != null) {
                    mSourceTexture.release();
                    mSourceTexture = null;
                }
                if (mEglSurface != null) {
                    mEglSurface.release();
                    mEglSurface = null;
                }
                // Restores the task's own context once the encoder EGL surface is gone, before the
                // virtual display is released.
                makeCurrent();
                
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                }             
            }

            @Override
            protected Object processRequest(int request, int arg1, int arg2, Object obj) throws MessageTask.TaskBreak {
                // No requests are handled; the task is driven only by the queued draw runnable.
                return null;
            }
            
            @Override
            public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
                // After stop() no further draw requests are raised.
                if (mIsRunnable) {
                    synchronized (mSync) {
                    	mRequestDraw = true;
                        mSync.notifyAll();
                    }
                }
            }
            
            private Runnable mDrawRunnable = new Runnable() {
                @Override
                public void run() {
                    boolean b;
                    synchronized (mSync) {
                    	b = mRequestDraw;
                        // Waits only when no frame is pending. wait returns early on a notify from
                        // onFrameAvailable or stop(), otherwise after mIntervals ms, and b is read
                        // again since the flag may have been set meanwhile.
                        if (!mRequestDraw) {
                            try {
                                mSync.wait(mIntervals);
                                b = mRequestDraw;
                            } catch (final InterruptedException e) {
                            	e.printStackTrace();
                            }
                        }
                        // Cleared whether the frame was flagged before or during the wait.
                        mRequestDraw = false;
                    }
                    if (mIsRunnable) {
                        if (b) {
                            // Latches the newest mirrored frame into mTexID and its transform;
                            // skipped when no frame came, so the draw below repeats the previous
                            // image.
                            mSourceTexture.updateTexImage();
                            mSourceTexture.getTransformMatrix(mTexMatrix);
                        }

                        // Renders into the encoder surface and swaps to submit it, then switches
                        // back to the task's own surface so the clear here and updateTexImage on
                        // the next pass run with that context current.
                        mEglSurface.makeCurrent();
                        mGLDrawer2D.draw(mTexID, mTexMatrix, 0);
                        mEglSurface.swap();
                        makeCurrent();
                        if (mGLDrawer2D.isGLES3) {
                        	GLES30.glClear( GLES30.GL_COLOR_BUFFER_BIT);
                            GLES30.glFlush();
                        } else {
                        	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                            GLES20.glFlush();
                        }
                        
                        // Paces new frames: after drawing a fresh frame the thread sleeps one
                        // interval, so at 33 ms new images go out at most about 30 times a second;
                        // a repeated frame has already spent its interval in wait.
                        if(b) {
                            try {
                                Thread.sleep(mIntervals);
                            } catch (final InterruptedException e) {
                            	e.printStackTrace();
                            }
                        }
                        
                        // Requeues this pass; with mIsRunnable false the else branch releases the
                        // task instead.
                        queueEvent(this);
                    } else {
                        releaseSelf();
                    }
                }
            };
        };
    	
}
