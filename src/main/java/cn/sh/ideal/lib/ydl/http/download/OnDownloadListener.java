/*
 * Callbacks for progress as a percentage, for completion and for failure.
 */
package cn.sh.ideal.lib.ydl.http.download;

public interface OnDownloadListener {

    void onProgress(int progress);

    void onComplete();

    void onFailed(Throwable throwable);
}
