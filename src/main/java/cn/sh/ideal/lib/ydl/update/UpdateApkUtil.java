/*
 * Checks update info, asks the user through an alert dialog, and downloads the new APK by one of
 * three routes before checking its MD5 and installing it. showDialog is the entry point: it
 * filters out ignored or absent updates, clears old APKs, then either goes straight to the
 * download dialog or shows a prompt whose buttons go to handleDialogButton. That method reports
 * the choice to the static OnUpdateListener and starts the chosen route: startDownloadManager
 * hands the job to the system DownloadManager and a DownloadManagerReceiver, while
 * showDownloadDialog downloads through DownloadUtil behind a progress dialog. Both routes save the
 * file as <md5>.apk in the app's external Downloads directory.
 */
package cn.sh.ideal.lib.ydl.update;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.sh.ideal.lib.ydl.R;
import cn.sh.ideal.lib.ydl.dialog.DownloadDialogUtil;
import cn.sh.ideal.lib.ydl.http.download.DownloadUtil;
import cn.sh.ideal.lib.ydl.http.download.OnDownloadListener;
import cn.sh.ideal.lib.ydl.java.TextUtil;
import cn.sh.ideal.lib.ydl.java.encrypt.Md5Util;
import cn.sh.ideal.lib.ydl.java.log.Log;
import cn.sh.ideal.lib.ydl.util.APPUtil;
import cn.sh.ideal.lib.ydl.util.ActUtil;
import cn.sh.ideal.lib.ydl.util.SPUtil;
import cn.sh.ideal.lib.ydl.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 升级工具类
 */
public class UpdateApkUtil {

    /**
     * Receives the user's choice from the update prompt; onButtonUpdate is called before the
     * download starts, and onButtonIgnore after the version's MD5 has been saved as ignored.
     */
    public interface OnUpdateListener {
        void onButtonIgnore();

        void onButtonLater();

        void onButtonUpdate();
    }

    /**
     * When passed to showDownloadDialog and non-null, its methods are called in place of the
     * toasts shown otherwise; onError also covers an empty URL or an invalid file name, which are
     * otherwise silent.
     */
    public interface OnDownloadInstallCallback {
        /**
         * 安装
         */
        void onInstall();

        /**
         * md5校验失败
         */
        void onMd5Error();

        /**
         * 出错原因
         *
         * @param throwable 异常
         */
        void onError(Throwable throwable);

    }

    /**
     * Read only by handleDialogButton; any value other than DIALOG or BROWSER, null included, uses
     * the system DownloadManager.
     */
    public static enum TYPE {
        DOWNLOAD_MANAGER,  // 系统下载管理 默认
        DIALOG, // 使用App的Dialog下载
        BROWSER // 使用浏览器下载
    }

    /**
     * Shared across calls so a new download can remove the previous job first; 0 means nothing has
     * been enqueued yet.
     */
    private static long downloadId;  // 当前下载ID
    /**
     * One process-wide listener, replaced by each setOnUpdateListener call; null means no
     * callbacks.
     */
    private static OnUpdateListener listener; // 监听器
    /**
     * Bound to the main looper so progress reported by the download reaches the dialog on the UI
     * thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 删除之前下载的APK
     *
     * @param context 上下文
     */
    private static void deleteOldApks(@NonNull Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, in which case there
        // is nothing to delete.
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir == null) {
            return;
        }
        for (File file : downloadDir.listFiles()) {
            if (file.getName().endsWith(".apk")) {
                file.delete();
            }
        }
    }

    /**
     * 浏览器下载方式，当前不做任何处理
     *
     * @param context 上下文
     * @param info    升级信息
     */
    private static void openInBrowser(@NonNull Context context, @NonNull UpdateInfo info) {
    }

    /**
     * 文件是否直接位于指定目录下
     *
     * @param dir  目录
     * @param name 文件名
     * @return 是否位于目录下
     */
    private static boolean isDirectChild(@Nullable File dir, String name) {
        try {
            // Resolving the canonical file collapses ".." and separators in the name, e.g. dir
            // /x/Download with "abc.apk" has parent /x/Download and passes, while "../abc.apk" has
            // parent /x and fails.
            File parent = new File(dir, name).getCanonicalFile().getParentFile();
            // With a null dir, new File(null, name) resolves against the working directory, so
            // that directory is the base compared against.
            File base = dir == null ? new File("").getCanonicalFile() : dir.getCanonicalFile();
            return base.equals(parent);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 对话框按钮事件
     *
     * @param type    安装类型
     * @param context 上下文
     * @param info    升级信息
     * @param dialog  对话框
     * @param which   点击
     */
    private static void handleDialogButton(TYPE type, Context context, UpdateInfo info, DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE: {
                if (listener != null) {
                    listener.onButtonUpdate();
                }
                // The listener's onButtonUpdate has already run by this point, before any download
                // route starts.
                if (type == TYPE.BROWSER) {
                    openInBrowser(context, info);
                } else if (type == TYPE.DIALOG) {
                    showDownloadDialog(context, info);
                } else {
                    startDownloadManager(context, info);
                }
            }
            break;
            case Dialog.BUTTON_NEGATIVE: {
                if (listener != null) {
                    listener.onButtonLater();
                }
            }
            break;
            case Dialog.BUTTON_NEUTRAL: {
                // The MD5 is saved before the listener runs, so isIgnore already returns true
                // inside onButtonIgnore.
                setIgnore(info.getMd5());
                if (listener != null) {
                    listener.onButtonIgnore();
                }
            }
            break;
            default:
        }
    }

    /**
     * 使用Android的系统下载服务
     *
     * @param context 上下文
     * @param info    升级信息
     */
    private static void startDownloadManager(Context context, UpdateInfo info) {
        // Stops an MD5 value that would place the file outside the Downloads directory, such as
        // one containing a slash or "..", before any request is built; this route only logs the
        // rejection.
        if (!isDirectChild(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), info.getMd5() + ".apk")) {
            Log.i("升级文件名无效");
            return;
        }
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.getUrl()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String appName = APPUtil.getAppName();
        request.setTitle(appName);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, info.getMd5() + ".apk"); // 存储位置更改md5
        request.setMimeType("application/vnd.android.package-archive");
        request.setVisibleInDownloadsUi(true);
        // The request is built before this check, but it is only used when the service exists.
        if (dm == null) {
            // 系统无自带下载器的情况直接使用App下载器
            // 如果系统没有下载服务，就调用我们自己的下载Dialog下载
            showDownloadDialog(context, info);
        } else {
            // Only one job is kept: removing the previous id also deletes that job's downloaded
            // file before the new one is enqueued.
            if (downloadId > 0) {
                dm.remove(downloadId);
            }
            downloadId = dm.enqueue(request);

            // The receiver is given the new id, so completion broadcasts of other downloads are
            // not acted on.
            DownloadManagerReceiver downloadManagerReceiver = new DownloadManagerReceiver(info, downloadId);
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            context.registerReceiver(downloadManagerReceiver, filter);
        }
    }

    /**
     * 目标版本是否被忽略
     *
     * @param md5 当前版本对应的md5码
     * @return 是否被忽略
     */
    public static boolean isIgnore(String md5) {
        // Only one ignored MD5 is stored under KEY_IGNORE, so each setIgnore call replaces the
        // previous one; an empty or null MD5 is never ignored.
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        String key = SPUtil.getString("KEY_IGNORE");
        return md5.equals(key);
    }

    /**
     * 设置要忽略的版本
     *
     * @param md5 要忽略的版本
     */
    public static void setIgnore(String md5) {
        SPUtil.save("KEY_IGNORE", md5);
    }

    /**
     * 设置监听器
     *
     * @param l 监听器
     */
    public static void setOnUpdateListener(@Nullable OnUpdateListener l) {
        listener = l;
    }

    /**
     * 显示对话框
     *
     * @param context 上下文
     * @param info    升级信息
     * @param type    使用浏览器下载还是下载Dialog
     */
    public static void showDialog(@NonNull final Context context, @NonNull UpdateInfo info, TYPE type) {

        // 忽略
        if (isIgnore(info.getMd5())) {
            Log.i("该版本已被忽略");
            return;
        }

        // 不更新
        if (!info.isHasUpdate()) {
            Log.i("不需要升级");
            return;
        }

        // Old APKs are deleted only after both checks pass, so an ignored or absent update leaves
        // existing files in place.
        deleteOldApks(context);
        // This path shows no prompt and calls no OnUpdateListener method, whatever type was
        // passed.
        if (info.isSilent()) {
            showDownloadDialog(context, info);
            return;
        }

        String size = Formatter.formatShortFileSize(context, info.getSize());
        String updateContent = info.getUpdateContent();
        if (TextUtil.isEmpty(updateContent)) {
            updateContent = "无";
        }
        // The format string takes the version name, the formatted size and the update text, in
        // that order.
        final String upgrade = String.format(context.getString(R.string.ydl_update_context), info.getVersionName(), size, updateContent);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(context.getString(R.string.ydl_update_title));
        // Neither the back key nor a tap outside closes the dialog, so it ends only through one of
        // its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setVerticalScrollBarEnabled(true);
        textView.setTextSize(14);
        // Longer text scrolls inside the TextView instead of growing the dialog; at density 2.0
        // the cap is 500 px, the side padding 50 px and the top padding 30 px.
        textView.setMaxHeight((int) (250 * density));
        int left = (int) (25f * density);
        int top = (int) (15f * density);
        int right = (int) (25f * density);
        int bottom = 0;
        dialog.setView(textView, left, top, right, bottom);

        // This local name hides the static listener field only within showDialog;
        // handleDialogButton still reads the static field.
        DialogInterface.OnClickListener listener = (dialog1, which) -> handleDialogButton(type, context, info, dialog1, which);

        // A forced update offers only the positive button, so with cancelling disabled the only
        // way out is to start the update.
        if (info.isForce()) {
            textView.setText(context.getString(R.string.ydl_update_force_text, upgrade));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ydl_update_bt_force), listener);
        } else {
            textView.setText(upgrade);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ydl_update_bt_update_now), listener);
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.ydl_update_bt_update_late), listener);
            // The ignore button appears only for non-forced updates marked ignorable.
            if (info.isIgnorable()) {
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ydl_update_bt_update_ignore), listener);
            }
        }
        dialog.show();
    }

    /**
     * 通过下载Dialog下载
     *
     * @param context 上下文
     * @param info    升级信息
     */
    public static void showDownloadDialog(Context context, UpdateInfo info) {
        // Without a callback, results are shown as toasts.
        showDownloadDialog(context, info, null);
    }

    /**
     * 通过下载Dialog下载
     *
     * @param context         上下文
     * @param info            升级信息
     * @param installCallback 安装回调
     */
    public static void showDownloadDialog(Context context, UpdateInfo info, @Nullable OnDownloadInstallCallback installCallback) {

        // Both checks run before the progress dialog is shown, so a rejected URL or name never
        // leaves it on screen.
        if (TextUtil.isEmpty(info.getUrl())) {
            if (installCallback != null) {
                installCallback.onError(new Throwable("升级地址为空"));
            }
            return;
        }

        if (!isDirectChild(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), info.getMd5() + ".apk")) {
            if (installCallback != null) {
                installCallback.onError(new Throwable("升级文件名无效"));
            }
            return;
        }

        DownloadDialogUtil.getInstance().show(context);
        String url = info.getUrl();
        int lastSplit = url.lastIndexOf("/") + 1;
        String baseUrl = url.substring(0, lastSplit);
        url = url.substring(lastSplit);

        // This is the same path that isDirectChild approved above.
        final File apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), info.getMd5() + ".apk");
        DownloadUtil.getInstance().downloadFile(baseUrl, url, apkFile, new OnDownloadListener() {
            @Override
            public void onComplete() {
                // The progress dialog is dismissed first, so it is gone whichever result follows.
                DownloadDialogUtil.getInstance().dismiss();
                // 检查md5码之类是否相同
                String queryMd5 = info.getMd5();
                String downloadMd5 = Md5Util.md5File(apkFile);
                // On a match the callback's onInstall runs before the installer starts; on a
                // mismatch the file is not installed and either onMd5Error or a toast reports it.
                if (queryMd5.equals(downloadMd5)) {
                    if (installCallback != null) {
                        installCallback.onInstall();
                    }
                    APPUtil.installApk(apkFile);
                    // The activity found from the given context is finished once the installer has
                    // been started.
                    ActUtil.getActivityByContent(context).finish();
                    return;
                }
                if (installCallback != null) {
                    installCallback.onMd5Error();
                } else {
                    ToastUtil.showShortToast(context, context.getString(R.string.ydl_update_verify_fail));
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                DownloadDialogUtil.getInstance().dismiss();
                if (installCallback != null) {

                    installCallback.onError(throwable);
                } else {
                    // With no callback, the failure is shown as a toast carrying the throwable's
                    // message.
                    ToastUtil.showShortToast(context, throwable.getMessage());
                }
            }

            @Override
            public void onProgress(int progress) {
                // Each progress value is posted to the main-looper handler so the dialog is
                // updated on the UI thread.
                handler.post(() -> showDownloadProgress(progress));
            }

            private void showDownloadProgress(int progress) {
                DownloadDialogUtil.getInstance().setProgress(progress);
            }
        });
    }
}
