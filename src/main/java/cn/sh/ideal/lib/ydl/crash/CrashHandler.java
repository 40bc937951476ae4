/*
 * Installs one process-wide handler for uncaught exceptions that writes a crash report and then
 * passes the exception on to the handlers it replaced. init must run first, because the report
 * reads package info and storage folders through the Context stored there. On a crash,
 * handleException fills extraInfo with the time, app version, Build fields and local IP, builds a
 * text report with the stack trace of the exception and each cause, saves it to a crash folder,
 * then calls sendToService. A crash within five seconds of the last handled one is dropped
 * entirely, chained handlers included.
 */
package cn.sh.ideal.lib.ydl.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import cn.sh.ideal.lib.ydl.util.DateUtil;
import cn.sh.ideal.lib.ydl.util.net.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";

    // CrashHandler实例
    private static CrashHandler instance = new CrashHandler();
    // 程序的Context对象
    private Context context;

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;

    // 用来存储设备信息和附加信息
    private Map<String, Object> extraInfo = new LinkedHashMap<>();

    /**
     * Handlers that were already installed when init was called after defaultHandler was set.
     * Being a HashSet, it keeps each handler once and calls them in no fixed order.
     */
    private HashSet<Thread.UncaughtExceptionHandler> handlers = new HashSet<>();

    /**
     * Time in ms of the last handled crash. The -1 start lets the first crash always pass the
     * five-second check.
     */
    private long lastCrashTime = -1;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }


    /**
     * 当UncaughtException发生时会转入该函数来处理，5秒内的重复崩溃不再处理
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // A crash 5000 ms or less after the last handled one is skipped. For example, if the last
        // was at 10000, one at 14000 gives 4000 and is ignored, while one at 15001 is handled.
        if (System.currentTimeMillis() - lastCrashTime > 5000) {
            lastCrashTime = System.currentTimeMillis();
            //错误处理
            handleException(e);
            //交给原先的默认处理器
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }

            // Extra handlers run only after defaultHandler has returned, each with the same thread
            // and exception.
            for (Thread.UncaughtExceptionHandler handler : handlers) {
                handler.uncaughtException(t, e);
            }
        }
    }

    /**
     * Writes extraInfo as key=value lines in insertion order, followed by the stack traces. Every
     * line ends in two spaces and CRLF.
     */
    private String buildCrashReport(Throwable ex) {
        ////拼接 附加信息
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> entry : extraInfo.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            sb.append(key);
            sb.append("=");
            sb.append(value).append("  " + "\r\n");

        }
        ////打印堆栈
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Prints the trace of ex, then of its cause, and so on until getCause returns null.
        do {
            ex.printStackTrace(printWriter);
            ex = ex.getCause();
        } while (ex != null);
        printWriter.close();
        // Replacing each \n with two spaces plus \r\n gives the trace lines the same ending as the
        // info lines above.
        sb.append("异常信息").append("  " + "\r\n").append(writer.toString().replaceAll("\n", "  " + "\r\n"));
        return sb.toString();
    }


    /**
     * 搜集设备参数信息
     */
    private void collectDeviceInfo() {
        //获取崩溃时间
        extraInfo.put("发生时间", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));

        //获取程序版本信息
        try {
            // Version name and code come from the app's own package. From API 28 (P) on, the long
            // version code replaces the int one.
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                String versionName = pi.versionName;
                long versionCode = pi.versionCode;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = pi.getLongVersionCode();
                }
                extraInfo.put("versionName", versionName);
                extraInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occurred when collect package info", e);
        }

        //获取运行手机的参数信息
        Field[] fields = Build.class.getDeclaredFields();
        // Every declared field of Build is stored under its own name as a string. A failure on one
        // field, such as a null value whose toString throws, is only logged and the loop goes on.
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                extraInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e(TAG, "an error occurred when collect Build info", e);
            }
        }
        // Keys repeat on each crash, so values from an earlier crash are overwritten, not
        // appended.
        String ip = NetUtil.getLocalIp();
        extraInfo.put("本机ip", ip);
    }

    /**
     * 此处可写把崩溃日志上传到网上。
     *
     * @param sb info
     */
    private void sendToService(String sb) {
        // Only logs. The report is not sent anywhere from here.
        Log.d(TAG, "sendToService---finish");
    }


    private void saveCrashLog(String sb) {
        //存储地址
        File dir;
        // The name carries month, day, hours, minutes and seconds, so two reports in the same
        // second share one name and the later overwrites the earlier.
        String fileName = "crash-" + DateUtil.getStringDate("MMdd-HHmmss") + ".log";
        try {
            // Uses the app-specific external files folder when external storage is mounted, else
            // the internal files folder, each with a crash subfolder.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = new File(context.getExternalFilesDir(null), "crash");
            } else {
                dir = new File(context.getFilesDir(), "crash");
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, fileName);
            // getBytes uses the platform default charset.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(sb.getBytes());
            }
            Log.e(TAG, "异常信息写入" + dir.getPath());
        } catch (Exception e) {
            // Any failure while picking the folder or writing the file is logged only, so the
            // crash still reaches the chained handlers.
            Log.e(TAG, "an error occured while writing file...", e);
        }
    }

    /**
     * 处理异常：收集设备信息，打印、保存并上报崩溃日志
     */
    private void handleException(Throwable ex) {

        // Device info is collected first so the report built next includes it. The trace also goes
        // to standard output before the report is saved.
        collectDeviceInfo();
        System.out.println("打印未捕获异常");
        ex.printStackTrace();
        String sb = this.buildCrashReport(ex);
        saveCrashLog(sb);
        sendToService(sb);
    }


    /**
     * 获取CrashHandler实例, 单例模式
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化CrashHandler
     *
     * @param context context
     */
    public void init(Context context) {
        // Keeps the application context, so the singleton does not hold on to the Context that was
        // passed in.
        this.context = context.getApplicationContext();
        // When this handler is already the default, nothing is replaced and only the context is
        // refreshed.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init again after this handler is installed only refreshes the context.
        if (currentHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
            // The first handler replaced is called as defaultHandler; any later one goes into
            // handlers, so each is called once per crash.
            if (defaultHandler == null) {
                this.defaultHandler = currentHandler;
            } else {
                handlers.add(currentHandler);
            }
        }
    }

}
