/*
 * Gives each process other than the main one its own WebView data directory on Android 9 and
 * later.
 */
package cn.sh.ideal.lib.ydl.util.view;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

public class WebViewUtil {

    /**
     * Android 9 起，同一应用的多个进程不能共用 WebView 数据目录：非主进程使用以进程名为后缀的目录
     */
    public static void multiProcess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            // The process named after the package keeps the default directory;
            // setDataDirectorySuffix has to run before the process creates any WebView.
            if (processName != null && !context.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
