/*
 * Custom view that prepares three paints in one green shade, and records the surface and preview
 * sizes together with their width ratio. Its onDraw draws nothing.
 */
package cn.sh.ideal.lib.ydl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.sh.ideal.lib.ydl.util.DensityUtil;

public class FaceView extends View {

    Paint borderPaint, thickPaint, textPaint;
    private int surfaceWidth;//提前保存传人的宽高
    private int surfaceHeight;
    double scale;//实际预览界面与将要画的边框的比率
    int textSize = 22;
    /**
     * These defaults hold until setSurfaceWH is called, and scale stays 0 until then.
     */
    int previewWidth = 480;
    int previewHeight = 640;

    Context context;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {

        // Replaces the initial textSize of 22 with the value DensityUtil.dip2px returns for 16f,
        // before textPaint takes it as its size.
        textSize = DensityUtil.dip2px(16f);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = Color.rgb(98, 212, 68);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5f);
        // An alpha of 180 out of 255 makes each paint partly transparent. setAlpha must follow
        // setColor, because setColor also sets the alpha.
        borderPaint.setAlpha(180);

        thickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thickPaint.setColor(color);
        thickPaint.setStrokeWidth(10f);
        thickPaint.setAlpha(180);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
        textPaint.setAlpha(180);


    }

    /**
     * 设置surfaceView和预览图像的宽高，以及scale的值
     *
     * @param surfaceWidth  surfaceView的宽
     * @param surfaceHeight surfaceView的高
     * @param previewWidth  预览图像的宽
     * @param previewHeight 预览图像的高
     */
    public void setSurfaceWH(int surfaceWidth, int surfaceHeight, int previewWidth, int previewHeight) {
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        // The ratio uses widths only. For example, a surface 1080 wide over a preview 480 wide
        // gives 2.25. Because the division is in double, a previewWidth of 0 gives Infinity or NaN
        // instead of throwing.
        scale = (surfaceWidth * 1.0) / previewWidth;

    }

    @Override
    protected void onDraw(Canvas canvas) {


    }


}
