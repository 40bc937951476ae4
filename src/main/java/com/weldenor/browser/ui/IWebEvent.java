/*
 * Lets native code push a JSON event string into a web page, either queued or at once.
 */
package com.weldenor.browser.ui;

/**
 * 向网页推送事件（JSON 字符串）
 */
public interface IWebEvent {
    void pushEvent(String event);

    /**
     * @param post true 时放到 UI 线程队列中推送，false 时立即推送（须在 UI 线程调用）
     */
    void pushEvent(String event, boolean post);
}
