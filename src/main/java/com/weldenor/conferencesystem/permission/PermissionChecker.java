/*
 * Keeps the Activity given at construction in a final field.
 */
package com.weldenor.conferencesystem.permission;

import android.app.Activity;

/**
 * 会议页面的权限检查
 */
public class PermissionChecker {
    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }
}
