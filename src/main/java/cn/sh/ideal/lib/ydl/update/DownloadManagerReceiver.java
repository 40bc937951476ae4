/*
 * Waits for the system download manager to report that one particular download has finished, then
 * checks the APK's MD5 and either installs it or shows a toast. UpdateApkUtil.startDownloadManager
 * creates it with the update info and the id returned by enqueue, and registers it for
 * ACTION_DOWNLOAD_COMPLETE.
 */
package cn.sh.ideal.lib.ydl.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.sh.ideal.lib.ydl.R;
import cn.sh.ideal.lib.ydl.java.encrypt.Md5Util;
import cn.sh.ideal.lib.ydl.util.APPUtil;
import cn.sh.ideal.lib.ydl.util.ToastUtil;

import java.io.File;

class DownloadManagerReceiver extends BroadcastReceiver {

    private UpdateInfo info;
    private long downloadId;


    DownloadManagerReceiver(UpdateInfo info, long downloadId) {
        this.info = info;
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering before anything else means this receiver handles at most one broadcast,
        // whatever its action or download id.
        context.unregisterReceiver(this);
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long tempId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // -1 is the default when the extra is absent; an id that is not positive or does not
            // match the enqueued job ends handling here.
            if (tempId != downloadId || tempId <= 0) {
                return;
            }
            // The file is checked as the download dialog checks it; a forced update is installed
            // at once, any other is left to the user through the download notification.
            File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), info.getMd5() + ".apk");
            // The path is the <md5>.apk name that startDownloadManager gave the request, so both
            // must stay in step.
            if (!info.getMd5().equals(Md5Util.md5File(apkFile))) {
                ToastUtil.showShortToast(context, context.getString(R.string.ydl_update_verify_fail));
                return;
            }
            if (info.isForce()) {
                APPUtil.installApk(apkFile);
                return;
            }
            ToastUtil.showShortToast(context, context.getString(R.string.ydl_update_tip_download_finish));
        }
    }
}
