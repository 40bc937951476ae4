/*
 * Lets Dart open a URI or another app over the "mo_appscheme_plugin" channel. A non-empty "data"
 * argument is started as an intent carrying that URI. Otherwise only "open" is handled, with
 * "scheme" used as a package name whose launch intent is started. Replies are true when an
 * activity was started and false when nothing could handle the request.
 */
package com.prinorix.mo.plugins.scheme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.List;

public class AppSchemePlugin implements FlutterPlugin {
  private static final String CHANNEL_NAME = "mo_appscheme_plugin";

  /**
   * The field is static, so every instance shares it: a second setup replaces it, and detaching
   * any instance clears it for all of them.
   */
  private static MethodChannel channel;

  private Activity activity;

  public AppSchemePlugin(Activity activity) {
    this.activity = activity;
  }

  public static void registerWith(PluginRegistry.Registrar registrar) {
    final AppSchemePlugin instance = new AppSchemePlugin(registrar.activity());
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
      String scheme = call.argument("scheme");
      String data = call.argument("data");

      // This branch runs for any method name, "open" or not, as long as data is non-empty.
      if (data != null && data.length() > 0) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(data));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This check comes before starting, since startActivity throws ActivityNotFoundException
        // when no activity matches. An empty list yields false instead.
        List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
        boolean noHandler = activities.isEmpty();
        if (noHandler) {
          result.success(false);
        } else {
          activity.startActivity(intent);
          result.success(true);
        }

      } else {
        switch (call.method) {
          case "open": {
            // Returns null when no installed package with that name has a launch entry, which maps
            // to a false reply.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(scheme);
            if (intent != null) {
              activity.startActivity(intent);
              result.success(true);
            } else {
              result.success(false);
            }
            break;
          }
          default: {
            result.notImplemented();
          }
        }
      }
    });
  }
}
