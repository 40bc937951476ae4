package cn.sh.ideal.lib.ydl.util.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * <p>@Description: 图片 </p>
 */
public class ImgUtil {

    /**
     * <p>bitmap 转jpg</p>
     *
     * @return byte[]
     */
    public static byte[] bitmap2Byte(Bitmap bitmap) {
        // 1. 创建一个输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 2. 压缩 bitmap 到 baos 中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // The output is JPEG at quality 100, so alpha is dropped.
        return baos.toByteArray();
    }

    /**
     * <p>裁剪图片</p>
     *
     * @param bitmap 需要裁剪图片
     * @param x      裁剪区域x
     * @param y      裁剪区域y
     * @param w      裁剪区域width
     * @param h      裁剪区域height
     * @return byte[] 裁剪后的byte
     */
    public static byte[] cropPic(Bitmap bitmap, int x, int y, int w, int h) {


        //裁剪图片不允许超出原来的图片
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        // Only overflow past the right and bottom edges is trimmed. With width 100, x = 80 and w =
        // 50, w becomes 20. w and h must stay positive, or createBitmap throws.
        if ((x + w) > bitmap.getWidth()) {
            w = bitmap.getWidth() - x;
        }
        if ((y + h) > bitmap.getHeight()) {
            h = bitmap.getHeight() - y;
        }
        bitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
        // 1. 创建一个输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 2. 压缩 bitmap 到 baos 中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return baos.toByteArray();
    }


    /**
     * <p>裁剪图片</p>
     *
     * @param bitmap 需要裁剪图片
     * @param x      裁剪区域x
     * @param y      裁剪区域y
     * @param w      裁剪区域width
     * @param h      裁剪区域height
     * @return byte[] 裁剪后的byte
     */
    public static byte[] cropPic(byte[] bitmap, int x, int y, int w, int h) {
        // 0. bytes -> bitmap
        Bitmap b = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
        // The bytes must decode to an image.
        return cropPic(b, x, y, w, h);
    }


    /**
     * <p>nv21 -> Bytes</p>
     *
     * @return byte[] null 表示错误
     */
    public static byte[] nv21ToByte(byte[] data, int width, int height) {
        // No rotation and no mirroring.
        return nv21ToByte(data, width, height, 0, 0);
    }

    /**
     * <p>Description: NV21 -> Bytes</p>
     *
     * @param data    NV21码流
     * @param width   宽
     * @param height  高
     * @param angle   顺时针角度 0
     * @param mirrors 0不转，1左右翻转
     * @return byte[] null 表示错误
     */
    public static byte[] nv21ToByte(byte[] data, int width, int height, int angle, int mirrors) {

        // A non-positive size returns null instead of throwing.
        if (width > 0 && height > 0) {

            // data must hold width * height * 3 / 2 bytes of NV21, so 640x480 needs 460800 bytes.
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, baos);
            // The frame is encoded to JPEG, decoded, rotated and encoded again.
            return rotatingImg(baos.toByteArray(), angle, mirrors);
        } else {
            return null;
        }

    }

    /**
     * <p>Description: 将图片进行顺时针、镜像旋转</p>
     *
     * @param bitmap  需旋转图片
     * @param angle   顺时针角度
     * @param mirrors 0不转，1左右翻转
     * @return android.graphics.Bitmap
     */
    public static Bitmap rotatingBitmap(Bitmap bitmap, int angle, int mirrors) {
        Bitmap rotatingBitmap = null;
        try {
            Matrix matrix = new Matrix();
            // Any mirrors value other than 1 means no flip. The flip is applied before the
            // rotation, so the mirrored image is what gets rotated.
            float scaleW = mirrors == 1 ? -1.0f : 1.0f;
            float scaleH = 1.0f;
            matrix.setScale(scaleW, scaleH);
            matrix.postRotate(angle);
            rotatingBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Error error) {
            error.printStackTrace();
        }
        return rotatingBitmap;
    }


    /**
     * <p>Description: 将图片(byte形式)进行顺时针、镜像旋转</p>
     *
     * @param angle    顺时针角度
     * @param mirrors  0不转，1左右翻转
     * @return byte[]
     */
    public static byte[] rotatingImg(byte[] imgBytes, int angle, int mirrors) {
        // angle is in clockwise degrees; values that are not multiples of 90 enlarge the bounds
        // and are filtered.
        Bitmap bitmap = rotatingBitmap(BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length), angle, mirrors);
        // 1. 创建一个输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 2. 压缩 bitmap 到 baos 中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }


}
