package com.weldenor.browser.callback;

/**
 * 会议页面的回调
 */
public interface MeetingCallback {
}
