package cn.sh.ideal.lib.ydl.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sh.ideal.lib.ydl.R;
import cn.sh.ideal.lib.ydl.util.ToastUtil;

class DownloadManagerReceiver extends BroadcastReceiver {

    private UpdateInfo info;
    private long downloadId;


    DownloadManagerReceiver(UpdateInfo info, long downloadId) {
        this.info = info;
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.unregisterReceiver(this);
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long tempId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (tempId != downloadId || tempId <= 0) {
                return;
            }
            if (info.isForce()) {
                return;
            }
            ToastUtil.showShortToast(context, context.getString(R.string.ydl_update_tip_download_finish));
        }
    }
}
