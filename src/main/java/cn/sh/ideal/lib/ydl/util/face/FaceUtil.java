/*
 * Runs Android's built-in FaceDetector on still images. Camera frames are first turned into JPEG
 * bytes by ImgUtil.nv21ToByte, then decoded as RGB_565 bitmaps, the only format the detector
 * accepts. Each detected face, reported as an eye midpoint and an eye distance, becomes a square
 * Rect twice the eye distance wide, centred on the midpoint. getMaxFaceByFrame also filters the
 * rects by centre position, keeps the widest and crops that area with ImgUtil.cropPic.
 * getFaceByFile writes into the shared static detectedFaces array, while the frame methods
 * allocate their own arrays.
 */
package cn.sh.ideal.lib.ydl.util.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.util.Log;

import cn.sh.ideal.lib.ydl.util.img.ImgUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Android 原生人脸检测
 */

public class FaceUtil {
    /**
     * Upper bound on faces per detection; detectedFaces is sized from it once, when the class is
     * initialised.
     */
    private static int maxFaces = 10;
    /**
     * Reused by every getFaceByFile call; slots past the count returned by findFaces may still
     * hold faces from an earlier call and must not be read.
     */
    private static FaceDetector.Face[] detectedFaces = new FaceDetector.Face[maxFaces];

    /**
     * Private constructor, since the class offers only static methods.
     */
    private FaceUtil() {
    }


    /**
     * 检测从摄像头获取到的帧中的人脸
     * 返回解码后的bitmap
     */
    public static Bitmap checkFaceOnFrame(byte[] data, int width, int height, int camera, int rotation) {

        long start = System.currentTimeMillis();

        int numberOfFaceDetected = 0;
        // Only five slots, so this method finds at most five faces per frame, fewer than maxFaces
        // used elsewhere.
        FaceDetector.Face[] faces = new FaceDetector.Face[5];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        byte[] jpgData = ImgUtil.nv21ToByte(data, width, height, camera, rotation);
        if (jpgData != null) {
            Bitmap mFaceBitmap = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length, options);
            // The detector's size comes from the decoded bitmap, not from the width and height
            // arguments.
            FaceDetector fd = new FaceDetector(mFaceBitmap.getWidth(), mFaceBitmap.getHeight(), faces.length);
            numberOfFaceDetected = fd.findFaces(mFaceBitmap, faces);
            Log.i("FaceUtil", "安卓人脸检测耗时:" + (System.currentTimeMillis() - start));
            Log.i("FaceUtil", "检测结果 数量:" + numberOfFaceDetected);
            // The face count is only logged; the bitmap is returned whether or not faces were
            // found.
            return mFaceBitmap;
        }
        // Null means nv21ToByte produced no JPEG.
        return null;
    }

    public static List<Rect> getFaceByFile(String filePath) {
        File imgFile = new File(filePath);
        // A missing file yields null, while a file with no faces yields an empty list.
        if (!imgFile.exists()) return null;

        int numberOfFaceDetected = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            FileInputStream fis = new FileInputStream(new File(filePath));
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            outputStream.write(buffer);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] bytes = outputStream.toByteArray();
        Bitmap mFaceBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        FaceDetector fd = new FaceDetector(mFaceBitmap.getWidth(), mFaceBitmap.getHeight(), maxFaces);
        numberOfFaceDetected = fd.findFaces(mFaceBitmap, detectedFaces);

        List<Rect> list = new ArrayList<>();
        // Each face becomes a square: midpoint (100, 80) with eye distance 30 gives Rect(70, 50,
        // 130, 110). The float-to-int casts truncate toward zero.
        for (int i = 0; i < numberOfFaceDetected; i++) {
            FaceDetector.Face face = detectedFaces[i];
            PointF midPoint = new PointF();
            face.getMidPoint(midPoint);
            float eyesDistance = face.eyesDistance();
            list.add(new Rect(
                    (int) (midPoint.x - eyesDistance),
                    (int) (midPoint.y - eyesDistance),
                    (int) (midPoint.x + eyesDistance),
                    (int) (midPoint.y + eyesDistance)));
        }

        return list;
    }

    /**
     * 获取从摄像头获取到的帧中是否有脸
     * 返回脸的绝对位置
     */
    public static List<Rect> getFaceRectByFrame(byte[] data, int width, int height, int camera, int rotation) {
        long start = System.currentTimeMillis();

        int numberOfFaceDetected = 0;
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        byte[] jpgData = ImgUtil.nv21ToByte(data, width, height, camera, rotation);
        if (jpgData != null) {
            Bitmap mFaceBitmap = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length, options);
            FaceDetector fd = new FaceDetector(mFaceBitmap.getWidth(), mFaceBitmap.getHeight(), maxFaces);
            numberOfFaceDetected = fd.findFaces(mFaceBitmap, faces);
        } else {
            // Null when frame conversion fails; otherwise the list may be empty.
            return null;
        }

        List<Rect> list = new ArrayList<>();
        for (int i = 0; i < numberOfFaceDetected; i++) {
            FaceDetector.Face face = faces[i];
            PointF midPoint = new PointF();
            face.getMidPoint(midPoint);
            float eyesDistance = face.eyesDistance();
            list.add(new Rect(
                    (int) (midPoint.x - eyesDistance),
                    (int) (midPoint.y - eyesDistance),
                    (int) (midPoint.x + eyesDistance),
                    (int) (midPoint.y + eyesDistance)));
        }
        // The logged time covers conversion, decoding and detection.
        Log.i("FaceUtil", "安卓人脸检测耗时:" + (System.currentTimeMillis() - start));

        return list;
    }

    /**
     * 获取最大的人脸图片
     */
    public static byte[] getMaxFaceByFrame(byte[] data, int width, int height, int camera, int rotation) {
        long start = System.currentTimeMillis();
        int numberOfFaceDetected = 0;
        FaceDetector.Face[] faces = new FaceDetector.Face[maxFaces];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        byte[] jpgData = ImgUtil.nv21ToByte(data, width, height, camera, rotation);
        if (jpgData != null) {
            Bitmap mFaceBitmap = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length, options);
            FaceDetector fd = new FaceDetector(mFaceBitmap.getWidth(), mFaceBitmap.getHeight(), maxFaces);
            numberOfFaceDetected = fd.findFaces(mFaceBitmap, faces);
            Rect maxFace = null;
            if (numberOfFaceDetected > 0) {

                List<Rect> list = new ArrayList<>();
                for (int i = 0; i < numberOfFaceDetected; i++) {
                    FaceDetector.Face face = faces[i];
                    PointF midPoint = new PointF();
                    face.getMidPoint(midPoint);
                    float eyesDistance = face.eyesDistance();
                    list.add(new Rect(
                            (int) (midPoint.x - eyesDistance),
                            (int) (midPoint.y - eyesDistance),
                            (int) (midPoint.x + eyesDistance),
                            (int) (midPoint.y + eyesDistance)));
                }

                // Rects are first narrowed to those centred in a fixed region, and the widest
                // remaining one is taken; if none pass, maxFace stays null.
                maxFace = findLargestRect(filterCenteredRects(list));

                Log.e("FaceUtil", "maxFace:" + maxFace);
                if (maxFace != null) {
                    // The crop origin moves 10 pixels up and left, the width grows by 10 and the
                    // height by 50, reaching below the face; Rect(200, 150, 280, 230) gives a crop
                    // at (190, 140) sized 90x130.
                    byte[] picbytes = ImgUtil.cropPic(mFaceBitmap, maxFace.left - 10, maxFace.top - 10, maxFace.right - maxFace.left + 10, maxFace.bottom - maxFace.top + 50);
                    Log.d("FaceUtil", "获取最大人脸耗时: " + (System.currentTimeMillis() - start));
                    return picbytes;
                }
            }
        }

        // Null when conversion fails, no face is found or no face passes the position filter.
        return null;
    }

    /**
     * Builds a new list of the rects whose centre lies within fixed pixel bounds, in input order;
     * the input list is left unchanged and the result may be empty.
     */
    private static List<Rect> filterCenteredRects(List<Rect> rects) {
        List<Rect> resultRects = new ArrayList<>();
        for (Rect rect : rects) {
            int centerX = rect.centerX();
            int centerY = rect.centerY();
            if (centerX >= 200 && centerX <= 280 && centerY >= 190 && centerY <= 190) {
                resultRects.add(rect);
            }
        }
        return resultRects;
    }

    private static Rect findLargestRect(List<Rect> rects) {
        // Null or empty input yields null.
        if (rects == null || rects.size() <= 0) return null;

        // Sorts the given list in place, widest first, ignoring height; the rects built above are
        // square, so width also orders them by area. Collections.sort is stable, so rects of equal
        // width keep their input order.
        Collections.sort(rects, new Comparator<Rect>() {
            @Override
            public int compare(Rect r1, Rect r2) {
                int width1 = r1.right - r1.left;
                int width2 = r2.right - r2.left;
                return width2 - width1;
            }
        });

        Rect largestRect = rects.get(0);
        return largestRect;
    }
}
