/*
 * Runs tasks on one shared pool reached through getInstance. The pool has a fixed size of twice
 * the processor count plus one, and tasks beyond that wait in an unbounded queue. cancle takes a
 * task out of that queue only if it has not yet started.
 */
package cn.sh.ideal.lib.ydl.java;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
    private static ThreadPoolUtil poolUtil = new ThreadPoolUtil();

    private long keepAliveTime = 1;
    private TimeUnit keepAliveUnit = TimeUnit.HOURS;
    private int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
    /**
     * Instance fields initialise in declaration order, so this line and the executor below must
     * stay after the fields they read.
     */
    private int maximumPoolSize = corePoolSize;
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(
            maximumPoolSize,
            maximumPoolSize,
            keepAliveTime,
            keepAliveUnit,
            new LinkedBlockingQueue<Runnable>(),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.AbortPolicy());

    private ThreadPoolUtil() {
    }

    public static ThreadPoolUtil getInstance() {
        return poolUtil;
    }

    public void cancle(Runnable runnable) {
        if (runnable != null) {
            executor.remove(runnable);
        }
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

}
