/*
 * Clears the WebView cache through QbSdk and then recursively deletes the app's cache directory
 * when Dart sends "clearCache" on the "flutter_clear_cache_plugin" channel. Both registration
 * paths, the Registrar one and engine attach, build the channel through setupMethodChannel. Dart
 * gets an empty string back once clearing has finished.
 */
package com.prinorix.mo.plugins;

import android.app.Activity;
import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;

public class ClearCachePlugin implements FlutterPlugin {

  private Context context;
  private Activity mActivity;
  private MethodChannel channel;

  /**
   * The Activity must be non-null, because its application context is taken at once and is used
   * for every later cache and database call.
   */
  public ClearCachePlugin(Activity activity) {
    mActivity = activity;
    context = mActivity.getApplicationContext();
  }

  public static void registerWith(PluginRegistry.Registrar registrar) {
    final ClearCachePlugin instance = new ClearCachePlugin(registrar.activity());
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
    channel = new MethodChannel(messenger, "flutter_clear_cache_plugin");
    channel.setMethodCallHandler((call, result) -> {
      switch (call.method) {
        case "clearCache":
          clearCache();
          result.success("");
          break;

        default:
          result.notImplemented();
      }
    });
  }

  private void clearCache() {
    // 删除垃圾文件
    QbSdk.clearAllWebViewCache(context, true);
    //清除缓存
    File file = context.getCacheDir(); //缓存读取
    deleteFile(file.getAbsoluteFile());
  }

  /**
   * Works depth first: a directory's children are deleted before the directory itself, because
   * File.delete fails on a directory that still holds entries.
   */
  public void deleteFile(File file) {
    Log.i("TAG", "delete file path=" + file.getAbsolutePath());
    if (file.exists()) {
      if (file.isFile()) {
        file.delete();
      } else if (file.isDirectory()) {
        File files[] = file.listFiles();
        for (int i = 0; i < files.length; i++) {
          this.deleteFile(files[i]);
        }
      }
      // This also covers directories, which can only be deleted after the loop above has emptied
      // them.
      file.delete();
      // These two database deletions run again for every existing file or directory the recursion
      // visits, not just once per clear.
      this.context.deleteDatabase("webview.db");
      this.context.deleteDatabase("webviewCache.db");
    } else {
      Log.e("TAG", "delete file no exists " + file.getAbsolutePath());
    }
  }
}
