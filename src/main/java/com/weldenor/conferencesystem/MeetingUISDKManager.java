/*
 * Builds the WebContainerActivity intent for joining a meeting and starts it from the given
 * context.
 */
package com.weldenor.conferencesystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weldenor.browser.callback.MeetingCallback;

/**
 * 打开会议页面
 */
public class MeetingUISDKManager {

    /**
     * @param settingsJson 入会设置，以 URL 安全的 Base64 传给会议页面
     */
    public static void joinMeeting(Context context, String settingsJson, MeetingCallback callback) {
        Intent intent = WebContainerActivity.getCallingIntent(context, settingsJson, true, callback);
        // Starting an activity from a context that is not an activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
