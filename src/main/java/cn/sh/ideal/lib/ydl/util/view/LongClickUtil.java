/*
 * Attaches a touch listener that turns a held press into a long-click callback. It posts a delayed
 * task on the given Handler and removes that task when the gesture ends or moves too far; the
 * Handler decides which thread runs the callback.
 */
package cn.sh.ideal.lib.ydl.util.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * The long-press fires after delay ms unless the finger lifts, the gesture is cancelled or the
 * finger moves more than 50 px from the down point.
 */
public class LongClickUtil {
    public static void setLongClick(Handler handler, View view, long delay, View.OnLongClickListener listener){
        view.setOnTouchListener(new View.OnTouchListener() {
            // The slop is compared in raw pixels of the event's view-relative coordinates, so the
            // same 50 covers different physical distances on screens of different density.
            private int touchSlop=50;
            private int downX=0;
            private int downY=0;

            private Runnable longPressTask=new Runnable() {
                @Override
                public void run() {
                    if(listener!=null){
                        listener.onLongClick(view);
                    }
                }
            };
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x=(int) event.getX();
                int y=(int) event.getY();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Removing first keeps at most one task pending if a new down arrives
                        // before the previous task has run.
                        handler.removeCallbacks(longPressTask);
                        downX=x;
                        downY=y;
                        handler.postDelayed(longPressTask,delay);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacks(longPressTask);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: a down at (100,100) followed by a move to (151,100) cancels,
                        // since 51 > 50, while a move to (150,100) does not. Once cancelled,
                        // moving back does not post the task again.
                        if(Math.abs(downX-x)>touchSlop ||Math.abs(downY-y)>touchSlop){
                            handler.removeCallbacks(longPressTask);
                        }
                        break;
                }
                // Consuming every event keeps the rest of the gesture coming here, and the view's
                // own touch handling, including its standard click and long-click, does not run.
                return true;
            }
        });
    }
}
