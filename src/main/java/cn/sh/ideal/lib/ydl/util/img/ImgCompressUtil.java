package cn.sh.ideal.lib.ydl.util.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

/**
 * <p>@Description: 图片压缩 </p>
 */
public class ImgCompressUtil {


    /**
     * <p>比例缩小图片</p>
     *
     * @param source 原始图片bytes
     * @param times 缩放倍数，以2为例，图片缩小为原先的1/2 * 1/2
     * @return byte[] 新的图片数组
     */
    public static byte[] compress(byte[] source, int times){

        // times divides both sides by integer division and must be at least 1 and no larger than
        // either side. times 2 on 1000x800 gives 500x400, a quarter of the pixels.
        if (source == null){
            throw new RuntimeException("图片压缩错误!输入源为空!");
        }
        // 1. 将原始图片解码为 Bitmap
        Bitmap zoombmp = BitmapFactory.decodeByteArray(source, 0, source.length);
        // decodeByteArray returns null for bytes it cannot decode.
        if (zoombmp == null){
            throw new RuntimeException("图片压缩错误!输入源大小为:" + source.length );
        }

        // 2. 按缩放倍数计算新的大小
        int width = zoombmp.getWidth() / times;
        int height = zoombmp.getHeight() / times;
        // 3. 创建一个新的 Bitmap
        Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 4. 创建一个 Canvas 来加载新的 bitmap
        Canvas canvas = new Canvas(newbmp);
        RectF rectf = new RectF(0, 0, width, height);
        // 5. 将整个 zoombmp 绘制进 Canvas 中
        canvas.drawBitmap(zoombmp, null, rectf, null);
        // 6. 压缩成 JPEG
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The output is JPEG at quality 100, so alpha is dropped and the result can be larger than
        // the source.
        newbmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
        return os.toByteArray();

    }

}
