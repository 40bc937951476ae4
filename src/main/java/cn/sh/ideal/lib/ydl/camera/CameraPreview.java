/*
 * Runs a legacy Camera preview inside this SurfaceView and forwards preview frames and detected
 * faces to the listeners set on it. startPreview opens the camera for cameraId, and setCamera
 * registers this view as the surface callback. showCameraPreview then picks the preview size,
 * resizes the view to the preview's ratio, sets the display orientation, and starts the preview,
 * the frame callback and face detection in that order. stopCameraPreview stops these but keeps the
 * camera open, while stopPreview also releases it. previewEnabled records which state the preview
 * is in.
 */
package cn.sh.ideal.lib.ydl.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 相机预览、拍照
 */

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.FaceDetectionListener {

    private Context context;
    private Camera camera;
    /**
     * switchCamera only ever produces 0 and 1; onPreviewFrame reports id 1 as mirrored.
     */
    private int cameraId = 0;
    /**
     * 摄像头是否打开预览
     */
    private boolean previewEnabled = true;
    /**
     * A value of 0 means showCameraPreview computes the orientation from the display rotation; a
     * positive value is applied as given.
     */
    private int displayOrientation = 0;
    /**
     * 请求的预览宽高
     */
    public int reqPrevW=0, reqPrevH=0;

    private Camera.FaceDetectionListener faceDetectionListener;
    private OnPreviewFrameCallback previewFrameCallback;

    public CameraPreview(Context context) {
        super(context);
        this.context = context;
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * previewEnabled is cleared before the camera calls, so it is false even if one of them
     * throws; the exception is only logged.
     */
    private void stopCameraPreview() {
        if (null != camera) {
            try {
                previewEnabled = false;
                camera.cancelAutoFocus();
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.stopFaceDetection();
                camera.setFaceDetectionListener(null);
            } catch (Exception e) {
                Log.e("CameraPreview", "Exception:" + e);
            }
        }
    }


    public int getCameraId(){
        return this.cameraId;
    }

    public Camera.Size getPreviewSize(){
        if (this.camera == null || this.camera.getParameters() == null)
            return null;
        return this.camera.getParameters().getPreviewSize();
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (null != faceDetectionListener) {
            faceDetectionListener.onFaceDetection(faces, camera);
        }
    }

    /**
     * The preview size is read from the camera parameters on every frame. The backOrFont argument
     * is always 0 here, and mirror is 1 only for camera id 1.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        if (this.previewFrameCallback != null) {
            this.previewFrameCallback.onNewFrame(data, size.width, size.height, parameters.getPreviewFormat(), 0, this.cameraId == 1 ? 1 : 0);
        }
    }

    /**
     * When previewEnabled is true, the start is left to the surface callbacks, where
     * surfaceChanged calls showCameraPreview. After stopCameraPreview has run, the preview is
     * started at once. A null camera is ignored.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (null != this.camera) {
            getHolder().addCallback(this);
            if (this.previewEnabled) {
                this.requestLayout();
            } else {
                showCameraPreview();
            }
        }
    }

    public void setCameraId(int cameraId){
        this.cameraId = cameraId;
    }

    /**
     * Restarting the preview is what applies the new angle, since showCameraPreview is where it is
     * set.
     */
    public void setDisplayOrientation(int degrees){
        displayOrientation = degrees;
        if ( this.camera != null ) {
            stopCameraPreview();
            showCameraPreview();
        }
    }

    /**
     * 设置人脸检测监听器
     */
    public void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        this.faceDetectionListener = listener;
    }

    /**
     * 画面帧回调监听
     */
    public void setOnPreviewFrameCallback(OnPreviewFrameCallback listener) {
        this.previewFrameCallback = listener;
    }


    /**
     * The larger value is kept as the width, so (720, 1280) and (1280, 720) both request 1280x720.
     */
    public void setReqPrevWH(int width, int height){
        this.reqPrevW = Math.max(width, height);
        this.reqPrevH = Math.min(width, height);
    }

    public void showCameraPreview() {
        if (null != camera) {
            try {
                previewEnabled = true;
                Camera.Parameters parameters = camera.getParameters();

                // 设置分辨率，分辨率高的图片会很大。
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                Log.d("CameraPreview", "相机支持预览大小为");
                StringBuilder builder = new StringBuilder();
                for (Camera.Size size : sizes) {
                    builder.append(size.width).append("X").append(size.height).append(",");
                }
                Log.d("CameraPreview", builder.substring(0, builder.length() - 1));


                // A requested size is used only when it exactly equals a supported size. Otherwise
                // the camera keeps its current preview size and the mismatch is logged.
                if (reqPrevW > 0 && reqPrevH > 0) {
                    //判断是否有设定值得个数
                    boolean isPrevW_isPrevH = false;
                    for (Camera.Size s : sizes) {
                        if (s.width == reqPrevW && s.height == reqPrevH) {
                            isPrevW_isPrevH = true;
                        }
                    }
                    if (isPrevW_isPrevH) {//传入宽高合法，使用
                        parameters.setPreviewSize(reqPrevW, reqPrevH);
                    } else {//传入宽高 不合法
                        Log.e("CameraPreview", "传入预览 大小 " + reqPrevW + "X" + reqPrevH + "相机不支持");
                    }
                }

                int prevW = parameters.getPreviewSize().width;
                int prevH = parameters.getPreviewSize().height;
                Log.d("CameraPreview", "使用预览分辨率为:" + prevW + " X " + prevH);

                // The layout params must be FrameLayout.LayoutParams. Any other type throws here;
                // the exception is caught below and the preview is not started.
                ViewGroup.LayoutParams layParams = (FrameLayout.LayoutParams) this.getLayoutParams();
                boolean rotate = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                // In landscape, the height is scaled to keep the preview ratio across the full
                // width. For example, a 1920 px wide view and a 1280x720 preview give scale 1.5
                // and height 1080. If that exceeds the view height, say 900, the height is capped
                // at 900 and the width becomes 900 / 720 * 1280 = 1600.
                if (rotate) {
                    float scale = 1.0f * this.getWidth() / prevW;
                    layParams.height = (int) (scale * prevH);
                    if (layParams.height > this.getHeight()) {

                        layParams.height = this.getHeight();
                        float scale2 = 1.0f * this.getHeight() / prevH;
                        layParams.width = (int) (scale2 * prevW);


                    }

                } else {
                    // Portrait uses the preview's width and height swapped: a 1080 px wide view
                    // with a 1280x720 preview gives scale 1.5 and height 1920.
                    float scale = 1.0f * this.getWidth() / prevH;
                    layParams.height = (int) (scale * prevW);
                }
                setLayoutParams(layParams);

                //设置照片格式
                parameters.setPictureFormat(ImageFormat.JPEG);

                List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
                StringBuilder pictureSize = new StringBuilder();
                for (Camera.Size size : pictureSizes) {
                    pictureSize.append(size.width).append("X").append(size.height).append(",");
                }
                Log.d("CameraPreview", "图片尺寸" + pictureSize.substring(0, pictureSize.length() - 1));
                parameters.setExposureCompensation(0);
                // Frames delivered to onPreviewFrame are in NV21 format.
                parameters.setPreviewFormat(ImageFormat.NV21);

                if (this.displayOrientation > 0) {
                    this.camera.setDisplayOrientation(this.displayOrientation);
                } else {
                    this.camera.setDisplayOrientation(CameraUtil.getDisplayOrientation(cameraId, this.context));
                }
                // Parameters are applied before the preview starts. Face detection is started only
                // after startPreview, which the Camera API requires.
                this.camera.setParameters(parameters);
                this.camera.setPreviewDisplay(getHolder());
                this.camera.startPreview();
                this.camera.setPreviewCallback(this);
                this.camera.setFaceDetectionListener(this);
                this.camera.startFaceDetection();
            } catch (Exception e) {
                Log.e("CameraPreview", "Exception:" + e);
            }
        }
    }

    /**
     * 开启摄像头
     */
    public void startPreview() {
        // 如果 camera 不为空，说明已经启动了摄像头则不需要再启动
        if (camera != null) {
            return;
        }
        try {
            // If open fails, camera stays null and setCamera below does nothing.
            camera = Camera.open(cameraId);
        } catch (Exception e) {

            Log.e("CameraPreview", "cwStartCamera-Exception:" + e);
        }
        setCamera(camera);
    }

    /**
     * 释放摄像头资源
     */
    public void stopPreview() {
        if (camera != null) {
            stopCameraPreview();

            camera.release();

            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    // 停止预览
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the preview stops; the camera stays open until stopPreview.
        stopCameraPreview();
    }


    /**
     * 此回调将在SurfaceView的大小更改后立即调用。
     * 如果preview处于最小化了，则surfaceHolder.getSurface()等于null，所以这里需要判断下
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        //停止预览使用的相机
        stopCameraPreview();
        // Restarting applies the new surface size and orientation through showCameraPreview.
        showCameraPreview();
    }

    /**
     * 前后摄像头切换
     * @return 切换后的摄像头id
     */
    public int switchCamera() {
        // Releases the current camera, toggles the id between 0 and 1, and opens the new one. If
        // that open fails, the camera stays null, while the returned id still names the new
        // camera.
        stopPreview();
        if(cameraId==1){
            cameraId=0;
        }else{
            cameraId=1;
        }
        startPreview();
        return cameraId;
    }


    /**
     * 自动对焦后拍照
     */
    public void takePhoto(Camera.PictureCallback pictureCallback) {
        if (camera == null) {
            Log.e("CameraPreview","无相机");
            // With no camera, the callback runs at once with null data.
            pictureCallback.onPictureTaken(null, null);
            return;
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            //自动对焦
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // 通过Camera.Parameters获取到相机现有的对焦模式
                String  _focosMode = CameraPreview.this.camera.getParameters().getFocusMode();
                //判断是否支持所需的对焦模式
                if (_focosMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
                        || _focosMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {//自动聚焦/微距镜头，通常为近距的拍摄。一般都是手动模式。
                    // In auto or macro focus mode, a picture is taken only when focusing
                    // succeeded; after a failed focus, the callback is never called.
                    if (success)// 如果对焦成功则发送完成对焦的命令给相机并保存照片
                    {
                        camera.takePicture(null, null, pictureCallback);
                    }
                } else {
                    // 其他对焦模式直接拍照
                    camera.takePicture(null, null, pictureCallback);
                }
            }
        });
    }


    /**
     * 切换预览的开启与停止
     */
    public void toggleCameraPreview() {
        if (previewEnabled) {
            stopCameraPreview();
        } else {
            showCameraPreview();
        }
    }


    /**
     * 画面帧回调接口
     */
    public interface OnPreviewFrameCallback {
        /**
         * data is an NV21 frame, as set in showCameraPreview, and prevW and prevH are the current
         * preview size.
         */
        void onNewFrame(byte[] data, int prevW, int prevH, int format, int backOrFont, int mirror);
    }

}
