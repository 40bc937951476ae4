/*
 * Joins a video meeting when Dart sends "open" on the "video_meeting_plugin" channel. The
 * "meetingId" and "token" arguments are packed with fixed UI and join settings into one JSON
 * object. Its string form is handed, together with the activity, to
 * MeetingUISDKManager.joinMeeting. Other method names get notImplemented.
 */
package com.prinorix.mo.plugins.scheme;

import android.app.Activity;

import cn.sh.ideal.cloudmeeting.support.MeetingUISDKManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMeetingPlugin implements FlutterPlugin {
  private static final String CHANNEL_NAME = "video_meeting_plugin";

  /**
   * The field is static and shared across instances, so the last setup wins and any detach clears
   * it for all of them.
   */
  private static MethodChannel channel;

  private Activity activity;

  public VideoMeetingPlugin(Activity activity) {
    this.activity = activity;
  }

  public static void registerWith(PluginRegistry.Registrar registrar) {
    final VideoMeetingPlugin instance = new VideoMeetingPlugin(registrar.activity());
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
    channel = new MethodChannel(messenger, CHANNEL_NAME);
    channel.setMethodCallHandler((call, result) -> {
      String meetingId = call.argument("meetingId");
      String token = call.argument("token");

      switch (call.method) {
        case "open":

          // Builds {"token", "meetingConfig":{"meetingId"}, "meetingUIConfig":{"style":"default"},
          // "joinMeetingConfig":{"openCamera":true,"muteMic":false}}. If meetingId or token is
          // null, put drops that key rather than storing null.
          JSONObject jsonObject = new JSONObject();
          JSONObject meetingConfig = new JSONObject();
          JSONObject meetingUIConfig = new JSONObject();
          JSONObject joinMeetingConfig = new JSONObject();

          try {
            meetingConfig.put("meetingId", meetingId);

            meetingUIConfig.put("style", "default");

            joinMeetingConfig.put("openCamera", true);
            joinMeetingConfig.put("muteMic", false);


            jsonObject.put("token", token);
            jsonObject.put("meetingConfig", meetingConfig);
            jsonObject.put("meetingUIConfig", meetingUIConfig);
            jsonObject.put("joinMeetingConfig", joinMeetingConfig);

          } catch (JSONException e) {
            e.printStackTrace();
          }

          System.out.println("入会开始");
          System.out.println(jsonObject.toString());

          MeetingUISDKManager.joinMeeting(activity, jsonObject.toString());
          // Replies true as soon as joinMeeting returns, so no outcome from the join itself is
          // passed back to Dart.
          result.success(true);
          break;
        default:
          result.notImplemented();
      }
    });
  }
}
