package com.prinorix.mo.plugins.webview;

/**
 * Callback that receives the path of a chosen certificate file.
 */
public interface FileLoadedListener {
    /**
     * 文件选择器回调
     * @param url 选择文件的路径
     */
    void loaded(String url);
}
