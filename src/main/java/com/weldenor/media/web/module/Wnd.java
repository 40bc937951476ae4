/*
 * BaseModule subtype that keeps the Activity given at construction in a final field.
 */
package com.weldenor.media.web.module;

import android.app.Activity;

import com.weldenor.browser.module.BaseModule;

public class Wnd extends BaseModule {
    private final Activity activity;

    public Wnd(Activity activity) {
        this.activity = activity;
    }
}
