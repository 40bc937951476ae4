/*
 * Drags a view inside a FrameLayout by rewriting its left and top margins as the finger moves.
 */
package cn.sh.ideal.lib.ydl.util.floatview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * <p>@Description: 拖拽视图 </p>
 */
public class MoveViewTouchListener implements View.OnTouchListener {
    private int offsetX;
    private int offsetY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remembers the finger's distance from the view's corner, which move then keeps.
                // With leftMargin 100 and down at raw x 150, offsetX is 50; a finger at 230 then
                // gives leftMargin 180.
                offsetX = (int) (event.getRawX() - lp.leftMargin);
                offsetY = (int) (event.getRawY() - lp.topMargin);
                break;

            case MotionEvent.ACTION_MOVE:
                int newX = (int) event.getRawX();
                int newY = (int) event.getRawY();

                lp.leftMargin = newX - offsetX;
                lp.topMargin = newY - offsetY;

                v.setLayoutParams(lp);
                break;
        }
        v.invalidate();
        // Consumes every event, so the view's own touch handling, clicks included, does not run
        // while this listener is set.
        return true;
    }
}
