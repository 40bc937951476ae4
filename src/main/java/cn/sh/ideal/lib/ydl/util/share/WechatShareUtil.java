/*
 * Sends plain text to a WeChat chat through the WeChat open SDK once init has created and
 * registered the shared api. Until then, or if init got an empty app id, shareText falls back to
 * the system chooser narrowed with FLAG_WECHAT_ONLY_FRIEND.
 */
package cn.sh.ideal.lib.ydl.util.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.sh.ideal.lib.ydl.java.TextUtil;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享到微信
 */
public class WechatShareUtil {

    /**
     * Written only by init, so it stays null until a non-empty app id is given.
     */
    private static IWXAPI api;

    /**
     * 初始化微信分享
     *
     * @param context application context
     * @param appId   微信 APP_ID
     */
    public static void init(Context context, final String appId) {
        if (TextUtil.isEmpty(appId)) {
            return;
        }

        if (!TextUtil.isEmpty(appId)) {
            api = WXAPIFactory.createWXAPI(context, appId, true);
            api.registerApp(appId);
            // The receiver is never unregistered, so it lives as long as the context passed in.
            // Calling init again adds another receiver and replaces api.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    api.registerApp(appId);
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")); // 收到微信刷新广播时重新注册
        }
    }

    /**
     * 分享纯文本
     *
     * @param context 上下文
     * @param content 文本内容
     */
    public static void shareText(Context context, String content) {
        if (api != null) {
            // 初始化一个WXTextObject对象，填写分享的文本内容
            WXTextObject textObj = new WXTextObject();
            textObj.text = content;

            // 用WXTextObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = content;

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction tag.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession; // 表示发送到朋友

            api.sendReq(req);
        } else {
            // With this flag, buildShareIntents prepares entries only for the single activity
            // named in its FLAG_WECHAT_ONLY_FRIEND branch.
            SystemShareUtil.shareText(context, "", content, SystemShareUtil.FLAG_WECHAT_ONLY_FRIEND);
        }

    }

}
