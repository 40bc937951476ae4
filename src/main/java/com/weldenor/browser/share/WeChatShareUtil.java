/*
 * Keeps one shared instance whose regToWx looks up the WeChat app id in the manifest meta-data and
 * passes it, with the application context, to WechatShareUtil.init.
 */
package com.weldenor.browser.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.sh.ideal.lib.ydl.util.share.WechatShareUtil;

/**
 * 向微信注册本应用，APP_ID 取自 manifest 的 meta-data "WX_APP_ID"（没有时不注册）
 */
public class WeChatShareUtil {

    private static final WeChatShareUtil instance = new WeChatShareUtil();

    public static WeChatShareUtil getInstance() {
        return instance;
    }

    public void regToWx(Context context) {
        String appId = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle or a missing key both leave appId null, and init is still
            // called with it.
            appId = metaData == null ? null : metaData.getString("WX_APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        WechatShareUtil.init(context.getApplicationContext(), appId);
    }
}
