/*
 * Answers two calls on the "flutter_get_notice_status_plugin" channel. "GetNoticeStatus" reports
 * whether NotificationsUtils finds notification permission open, and "OpenSetting" asks
 * NotificationsUtils to open the permission setting. Either registration path builds the channel
 * in setupMethodChannel, and detaching clears its handler.
 */
package com.prinorix.mo.plugins;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.prinorix.mo.NotificationsUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class NoticeStatusPlugin implements FlutterPlugin {
  private static final String TAG = "NoticeStatusPlugin";

  private Activity mActivity;
  private Context context;
  private MethodChannel channel;

  /**
   * The Activity must be non-null, because only its application context is kept and then used by
   * the handler.
   */
  public NoticeStatusPlugin(Activity activity) {
    mActivity = activity;
    context = mActivity.getApplicationContext();
  }

  public static void registerWith(PluginRegistry.Registrar registrar) {
    final NoticeStatusPlugin instance = new NoticeStatusPlugin(registrar.activity());
    instance.setupMethodChannel(registrar.messenger());
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    setupMethodChannel(binding.getBinaryMessenger());
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    channel = null;
  }

  private void setupMethodChannel(BinaryMessenger messenger) {
    channel = new MethodChannel(messenger, "flutter_get_notice_status_plugin");
    channel.setMethodCallHandler((call, result) -> {
      switch (call.method) {
        case "GetNoticeStatus":
          String isClose;
          // The reply is a string code, not a boolean: "2" when the permission check returns true
          // and "1" otherwise, so Dart must compare against these two strings.
          if (NotificationsUtils.isPermissionOpen(context)) {
            Log.w(TAG, "--> showPromptDialog -- 通知权限 已开启 = ");
            isClose = "2";
          } else {
            Log.w(TAG, "--> showPromptDialog -- 通知权限 未开启 = ");
            isClose = "1";
          }
          result.success(isClose);
          break;

        case "OpenSetting":
          NotificationsUtils.openPermissionSetting(context);
          // Replies with an empty string right after the call, without reporting whether the
          // settings screen actually opened.
          result.success("");
          break;

        default:
          result.notImplemented();
      }
    });
  }
}
