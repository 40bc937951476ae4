/*
 * Draws a green outline for each Camera.Face handed to setRect, scaling the faces' camera
 * coordinates to the view's current size on every draw. setRect replaces the stored list and
 * requests a redraw.
 */
package cn.sh.ideal.lib.ydl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceRectView extends View {
    private List<Camera.Face> faces = new ArrayList<>();//保存人脸信息的列表
    private Paint paint;//画笔

    public FaceRectView(Context context) {
        super(context);
        initPaint();
    }

    public FaceRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }


    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 相机的人脸坐标两轴都是 -1000..1000，映射到 View 的宽高
        float scaleX = getWidth() / 2000f, scaleY = getHeight() / 2000f;
        for (Camera.Face face : faces) {
            // Example: in a view 1080 px wide scaleX is 0.54, so a rect.left of -500 maps to (-500
            // + 1000) × 0.54 = 270 px.
            canvas.drawRect((face.rect.left + 1000) * scaleX, (face.rect.top + 1000) * scaleY,
                    (face.rect.right + 1000) * scaleX, (face.rect.bottom + 1000) * scaleY, paint);
        }
    }

    public void setRect(Camera.Face[] myFaces) {
        // A null array leaves the previous faces on screen, while an empty array clears them.
        if (myFaces == null) return;
        faces.clear();//清除数据
        faces.addAll(Arrays.asList(myFaces));
        invalidate();
    }
}
