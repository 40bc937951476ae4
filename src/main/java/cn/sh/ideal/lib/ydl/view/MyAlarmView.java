/*
 * Draws expanding, fading white rings centred on a blue view and keeps redrawing itself, since
 * every onDraw posts another invalidate. Each ring is a pair of entries at the same index in
 * alphas and radii. While running, each frame grows every visible ring by 1 px and lowers its
 * alpha by 1, adds a new ring when the newest reaches radius 10, and drops the oldest once nine
 * exist. start and stop only toggle whether frames advance; redrawing continues either way.
 */
package cn.sh.ideal.lib.ydl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MyAlarmView extends View {
    private int alpha = 128;
    private Paint paint;
    private boolean running = false;
    private int delay;
    private List<Integer> alphas = new ArrayList<>();
    private List<Integer> radii = new ArrayList<>();

    public MyAlarmView(Context context) {
        super(context);
        initPaint();
    }

    public MyAlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MyAlarmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        //初始化画笔
        paint = new Paint();
        paint.setColor(Color.WHITE);
        alphas.add(128);
        radii.add(0);
    }

    public void handleDelay(int delay) {
        // Stores the redraw interval as 100 minus the argument, so handleDelay(30) redraws every
        // 70 ms. Before any call the interval is 0.
        this.delay = (100 - delay);
    }

    public boolean isStarting() {
        return running;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(Color.BLUE);
        //绘制内容
        for (int i = 0; i < alphas.size(); i++) {
            int alpha = this.alphas.get(i);
            int radius = this.radii.get(i);
            paint.setAlpha(alpha);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
            if (running && alpha > 0) {
                // 更新透明度和半径
                alphas.set(i, alpha - 1);
                radii.set(i, radius + 1);

            }
        }
        if (running) {
            if (radii.get(radii.size() - 1) == 10) {
                alphas.add(128);
                radii.add(0);
            }
            // Example: ring n+1 is added at frame 10n, so the ninth arrives at frame 80. The first
            // ring is removed then, at radius 80 and alpha 48, which leaves eight rings.
            if (radii.size() == 9) {
                this.radii.remove(0);
                this.alphas.remove(0);
            }

        }
        // 延迟一段时间后重新绘制视图
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, delay);
    }

    public void start() {
        running = true;

    }

    public void stop() {
        running = false;

    }
}
