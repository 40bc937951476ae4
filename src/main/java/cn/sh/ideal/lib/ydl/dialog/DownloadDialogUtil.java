/*
 * Process-wide holder for one horizontal download progress dialog. show replaces any dialog still
 * on screen, while setProgress and dismiss act only while one is showing. The dialog can't be
 * cancelled by the user, so the caller must call dismiss when the download ends.
 */
package cn.sh.ideal.lib.ydl.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import cn.sh.ideal.lib.ydl.R;

/**
 * 仅用于显示一个dialog，同时只能显示一个
 */
public class DownloadDialogUtil {
    private volatile static DownloadDialogUtil instance;
    private ProgressDialog progressDialog;

    private DownloadDialogUtil() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static DownloadDialogUtil getInstance() {
        if (instance == null) {
            synchronized (DownloadDialogUtil.class) {
                if (instance == null) {
                    instance = new DownloadDialogUtil();
                }
            }
        }
        return instance;
    }

    public void dismiss() {
        // Calls made before any show or after the dialog is gone do nothing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void setProgress(int progress) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.setProgress(progress);
    }

    public void show(Context context) {
        // Showing again first closes the old dialog, which keeps at most one on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // An application context, any other non-AppCompat context or a finishing activity gets no
        // dialog; by this point the previous one is already closed.
        if (!(context instanceof AppCompatActivity)
                || ((AppCompatActivity) context).isFinishing()) return;
        progressDialog = new ProgressDialog(context);
        //显示水平进度条
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //创建弹窗窗口提示用户
        progressDialog.setMessage(context.getString(R.string.ydl_dialog_in_download));
        // Determinate mode, so values given to setProgress fill the bar against the default
        // maximum of 100.
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
