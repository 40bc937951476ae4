/*
 * Loads one bitmap at construction, runs android.media.FaceDetector over it once and keeps the
 * results. onDraw paints the bitmap at the origin and a green square over each detected face.
 * Detection happens only in the constructor, so every draw reuses the same faces and count.
 */
package cn.sh.ideal.lib.ydl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.Log;
import android.view.View;

public class MyFaceView extends View {
    Bitmap bitmap;
    private int width;
    private int height;
    /**
     * Caps how many faces findFaces can report, and the faces array is sized to match.
     */
    private int maxFaces = 50;
    private FaceDetector.Face[] faces;
    private FaceDetector detector;
    int faceCount;
    float eyeDistance;

    public MyFaceView(Context context) {
        super(context);
        // 设置位图选项
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // 加载位图
        bitmap = BitmapFactory.decodeResource(this.getResources(), -1, options);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        //FaceDetector只能识别 RGB_565 格式的图片。 RGB_565：2个字节，16位，不包含A，最高的5位是R，中间的6位是G，最低的5位是B。
        faces = new FaceDetector.Face[maxFaces];//用于存放多张人脸对象的数组
        detector = new FaceDetector(width, height, maxFaces);//人脸检测器对象
        faceCount = detector.findFaces(bitmap, faces);//找人脸，在bitmap中，用faces存放，存放多少个长度的faces，最终返回找到的人脸数量
        Log.i("APP", "numberOfFaceDetected is " + faceCount);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);

        // findFaces fills only the first faceCount slots, so the loop stops there.
        for (int i = 0; i < faceCount; i++) {
            FaceDetector.Face face = faces[i];
            PointF myMidPoint = new PointF();
            face.getMidPoint(myMidPoint);//获取两眼中心位置
            eyeDistance = face.eyesDistance();//获取两眼距离
            // The square is centred on the eye midpoint, with a half-side equal to the eye
            // distance. For example, midpoint (200,300) with distance 40 gives a square from
            // (160,260) to (240,340).
            canvas.drawRect((int)(myMidPoint.x - eyeDistance),
                    (int)(myMidPoint.y - eyeDistance),
                    (int)(myMidPoint.x + eyeDistance),
                    (int)(myMidPoint.y + eyeDistance),paint);
        }

    }


}
