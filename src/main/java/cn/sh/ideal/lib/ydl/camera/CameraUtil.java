/*
 * Static helpers for the legacy and camera2 camera APIs. They count cameras, choose a preview size
 * close to a target, fit one size inside another while keeping its ratio, and turn a camera's
 * sensor orientation plus the display rotation into a preview angle. The methods share no state.
 */
package cn.sh.ideal.lib.ydl.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

public class CameraUtil {

    private static int getCamera2Count(Context context) throws CameraAccessException {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        return manager.getCameraIdList().length;
    }

    /**
     * The input ratio is always the larger side over the smaller, so it is at least 1. The first
     * pass keeps sizes whose width/height ratio is within 0.1 of it and picks the one whose height
     * is nearest the height argument; the first size wins ties. For example, input 1920x1080 gives
     * ratio 1.778, and 1920x1080 beats 1280x720 with a height difference of 0. sizes must not be
     * empty.
     */
    public static Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int width, int height) {
        //通过宽高比获取输入宽高比
        double inputRatio;
        if (width > height) {
            inputRatio = (double) width / height;
        } else {
            inputRatio = (double) height / width;
        }
        //获取到最优宽高，必须带有视频文件的宽高比的
        double optimalRatio = Double.MAX_VALUE;
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            //选出固定比例的最优的宽高
            if (Math.abs(ratio - inputRatio) <= 0.1 && Math.abs(size.height - height) < optimalRatio) {
                optimalRatio = Math.abs(size.height - height);
                optimalSize = size;
            }
        }
        //如果控件宽高对应的比例没有相机支持的比例 可以调整缩小公差
        if (optimalSize == null) {
            //一样用一个最大可能高
            optimalRatio = Double.MAX_VALUE;
            // If no size is within the ratio tolerance, the fallback picks the nearest height
            // alone.
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < optimalRatio) {
                    //这里直接取最接近高度的预览了
                    optimalRatio = Math.abs(size.height - height);
                    optimalSize = size;
                }

            }
        }
        Log.e("CameraUtil","finally choose size:" + "optimalSize width=" + optimalSize.width
                + "   optimalSize height=" + optimalSize.height);
        return optimalSize;
    }

    /**
     * Keeps the x/y ratio of videoWit while fitting inside videoHit. For example, videoWit
     * 1920x1080 (1.778) in videoHit 1080x1920 (0.5625) is the wider of the two, so x is 1080 and y
     * is 1080 / 1.778 = 607.
     */
    public static Point getBestSurfaceViewSize(Point videoWit, Point videoHit) {
        Point point = new Point();
        float wit = (float) videoWit.x / (float) videoWit.y;
        float hit = (float) videoHit.x / (float) videoHit.y;
        if (wit > hit) {
            point.x = videoHit.x;
            point.y = (int) ((float) videoHit.x / wit);
        } else {
            point.y = videoHit.y;
            point.x = (int) ((float) videoHit.y * wit);
        }
        return point;
    }


    public static int getCameraCount(Context context) {
        // On API 21 and above, the camera2 id list is counted; if that access fails, the legacy
        // count is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return getCamera2Count(context);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return Camera.getNumberOfCameras();
    }

    public static int getCameraDegrees(int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.orientation;
    }


    /**
     * 通过 camera 顺时针到 当前屏幕的角度 计算 角度 数
     * @param front 表示是否使用前置 摄像头。0 后，1 前
     */
    public static int getDisplayOrientation(int front, Context context) {

        // front is passed to getCameraInfo as a camera id. For example, a back camera with sensor
        // orientation 90 on a display rotated 90 gives (90 - 90 + 360) % 360 = 0. A front camera
        // with sensor orientation 270 at rotation 0 gives 270, then 90 after mirror compensation.
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degree = 0; break;
            case Surface.ROTATION_90: degree = 90; break;
            case Surface.ROTATION_180: degree = 180; break;
            case Surface.ROTATION_270: degree = 270; break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(front, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degree) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // 后置
            result = (info.orientation - degree + 360) % 360;
        }
        return result;
    }

}
