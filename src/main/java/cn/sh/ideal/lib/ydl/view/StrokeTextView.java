/*
 * Draws outlined text by rendering the TextView twice per frame. The first pass uses outerColor
 * with a 5 px stroke that fattens the glyphs; the second draws innerColor with no stroke on top,
 * so a rim of the outer colour shows around each letter. The colours come from constructor
 * arguments or from the StrokeTextView styleable attributes.
 */
package cn.sh.ideal.lib.ydl.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import cn.sh.ideal.lib.ydl.R;

import java.lang.reflect.Field;

public class StrokeTextView extends androidx.appcompat.widget.AppCompatTextView {
    int outerColor;
    int innerColor;
    /**
     * Holds the paint that TextView itself draws with, so changes made here affect what
     * super.onDraw renders.
     */
    TextPaint textPaint = getPaint();
    private boolean outlineEnabled = true;

    public StrokeTextView(Context context, int outerColor, int innerColor) {
        super(context);
        this.innerColor = innerColor;
        this.outerColor = outerColor;
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        innerColor = typedArray.getColor(R.styleable.StrokeTextView_innnerColor, 0xFFFFFF);
        outerColor = typedArray.getColor(R.styleable.StrokeTextView_outerColor, 0xFFFFFF);
        typedArray.recycle();


    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr, int outerColor, int innerColor) {
        super(context, attrs, defStyleAttr);
        this.innerColor = innerColor;
        this.outerColor = outerColor;
    }

    private void setTextColorUseReflection(int color) {
        try {
            // The private field is set as well as the paint because TextView's own onDraw takes
            // the text colour from mCurTextColor, which would otherwise replace the paint colour.
            // If reflection fails, the error is printed and only the paint colour changes.
            Field mCurTextColor = TextView.class.getDeclaredField("mCurTextColor");
            mCurTextColor.setAccessible(true);
            mCurTextColor.set(this, color);
            mCurTextColor.setAccessible(false);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        textPaint.setColor(color);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineEnabled) {
            setTextColorUseReflection(outerColor);
            textPaint.setStrokeWidth(5);
            // 描边
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setFakeBoldText(false);
            //设置阴影
            textPaint.setShadowLayer(1, 0, 0, 0);
            super.onDraw(canvas);
            // 恢复设置
            setTextColorUseReflection(innerColor);
            textPaint.setStrokeWidth(0);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setFakeBoldText(false);
            // A radius of 0 removes the shadow layer, so the second pass draws without one.
            textPaint.setShadowLayer(0, 0, 0, 0);

        }

        super.onDraw(canvas);
    }

}
