/*
 * Single-instance enum whose navigateSuspendActivity sends the user to the home screen without
 * finishing the given activity.
 */
package com.weldenor.conferencesystem;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转
 */
public enum DHNavigator {
    INSTANCE;

    /**
     * 退出会议模块时回到桌面，会议页面挂起
     */
    public void navigateSuspendActivity(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }
}
