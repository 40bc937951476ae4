/*
 * Converts faces reported by the legacy android.hardware.Camera API from the driver's coordinate
 * space, which runs from -1000 to 1000 on both axes, into preview pixels. It also picks the
 * largest face from an array. The conversion methods read the current preview size from the camera
 * on every call, so they follow preview-size changes but need a camera that is still open.
 */
package cn.sh.ideal.lib.ydl.util.face;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * desc   : 人脸识别相关
 */
public class CameraFaceUtil {
    public static Point getEyeMidPoint(Camera.Face face, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        // Scale from the 2000-unit span to pixels; for a 640x480 preview, width is 0.32 and height
        // is 0.24.
        float width = size.width / 2000f;
        float height = size.height / 2000f;

        // Adding 1000 shifts -1000..1000 to 0..2000 before scaling. Eyes at x = -200 and 200
        // average to 0, and (0 + 1000) * 0.32 = 320, the middle of a 640-pixel preview. The x
        // average uses integer division and the y average uses float division.
        int midX = (int) (((face.rightEye.x + face.leftEye.x) / 2 + 1000) * width);
        int midY = (int) (((face.rightEye.y + face.leftEye.y) / (float) 2 + 1000) * height);
        return new Point(midX, midY);
    }

    /**
     * 获取人脸实际位置
     */
    public static Rect getRealFaceRect(Camera.Face face, Camera camera) {
        // Returns null when there is no face or the face carries no rect.
        if (face != null && face.rect != null) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            float width = size.width / 2000f;
            float height = size.height / 2000f;
            // Each edge maps like the eye midpoint: a top of -500 on a 480-high preview becomes
            // (-500 + 1000) * 0.24 = 120. No mirroring or rotation is applied, so the rect is in
            // preview orientation.
            int realFaceTop = (int) ((face.rect.top + 1000) * height);
            int realFaceBottom = (int) ((face.rect.bottom + 1000) * height);
            int realFaceLeft = (int) ((face.rect.left + 1000) * width);
            int realFaceRight = (int) ((face.rect.right + 1000) * width);
            Rect rect = new Rect(realFaceLeft, realFaceTop, realFaceRight, realFaceBottom);
            return rect;
        } else {
            return null;
        }
    }

    /**
     * 获取摄像头拍摄的最大脸
     *
     * @param leftRightMode 是否以左右两眼之间的距离作为测量标准，而不是上下两眼之间的距离
     */
    public static Camera.Face getMaxFace(Camera.Face[] faces, final boolean leftRightMode) {
        // Arrays.asList is backed by the array, so sorting reorders the caller's faces array in
        // place.
        List<Camera.Face> facesList = Arrays.asList(faces);
        Collections.sort(facesList, new Comparator<Camera.Face>() {
            @Override
            public int compare(Camera.Face face1, Camera.Face face2) {
                int eye1 = 0;
                int eye2 = 0;
                // Size is the signed distance from left eye to right eye on one axis. Returning
                // eye2 - eye1 sorts largest first, and values within ±2000 cannot overflow; for
                // example, distances 300 and 120 put the 300 face first.
                if (leftRightMode) {
                    eye1 = face1.rightEye.x - face1.leftEye.x;
                    eye2 = face2.rightEye.x - face2.leftEye.x;
                } else {
                    eye1 = face1.rightEye.y - face1.leftEye.y;
                    eye2 = face2.rightEye.y - face2.leftEye.y;
                }
                return eye2 - eye1;
            }
        });
        // An empty array yields null.
        return facesList.size() > 0 ? facesList.get(0) : null;
    }
}
