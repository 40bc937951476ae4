/*
 * Runs a background thread that hands only the most recent pushed value to a listener. pushData
 * overwrites one slot and raises a flag, and run polls that flag in a loop, so values pushed
 * faster than the listener returns are dropped. The listener is called on this thread, which
 * lowers its own priority first, and stopThread ends the loop after the current pass. main is a
 * demo that pushes 100000 strings while the listener sleeps 50 ms per call.
 */
package cn.sh.ideal.lib.ydl.util.thread;

import android.util.Log;

public final class DropWorkThread<T> extends Thread {
    private final String tag = "DropWorkThread";
    private T data;
    private volatile boolean running = true;
    private volatile boolean hasNewData = false;
    private final Object lock = new Object();

    public static void main(String[] a){
        DropWorkThread<String> thread = new DropWorkThread();
        thread.start();
        thread.setOnDataListener(new OnDataListener<String>(){
            @Override
            public void onLatestData(String data) {
                System.out.println("onLatestData" + data);
                System.out.println("开始睡眠");

                try {
                    Thread.sleep((50));
                    System.out.println(Thread.currentThread().getName());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println("睡眠结束");
            }
        });
        for (int i = 0; i < 100000; i++) {
            thread.pushData("" + i);
            System.out.print(".");
        }
    }
    public void pushData(T data) {
        this.data = data;
        this.hasNewData = true;
    }

    private OnDataListener<T> listener;

    @Override
    public void run() {
        // 19 is the lowest Android thread priority, so delivery yields to other work.
        android.os.Process.setThreadPriority(19);

        while (running) {
            synchronized (lock) {
                if (hasNewData) {
                    // Cleared before the callback, so a value pushed while the listener runs is
                    // delivered on the next pass.
                    hasNewData = false;
                    // The flag is already cleared here, so a value that arrives while no listener
                    // is set is discarded rather than kept for a later listener.
                    if (listener != null) {
                        Log.d(tag, "处理数据" + data);
                        listener.onLatestData(data);
                    }
                }
            }

        }
    }

    public void setOnDataListener(OnDataListener<T> listener){
        this.listener = listener;
    }

    public void stopThread() {
        running = false;
    }

    public interface OnDataListener<T> {
        void onLatestData(T data);
    }

}
