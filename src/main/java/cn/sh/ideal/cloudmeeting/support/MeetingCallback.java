package cn.sh.ideal.cloudmeeting.support;

/**
 * 会议回调
 */
public abstract class MeetingCallback
        implements com.weldenor.browser.callback.MeetingCallback {
}
