/*
 * Shows and hides an indeterminate spinner HUD over the registrar's activity, in answer to "show"
 * and "dismiss" calls on the "mo_loading_plugin" channel. The HUD lives in a static field that is
 * created on the first "show" and reused after that, so it stays tied to the activity that was
 * current at that first call.
 */
package com.prinorix.mo.plugins.loading;

import android.app.Activity;

import com.kaopiz.kprogresshud.KProgressHUD;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class LoadingPlugin implements MethodChannel.MethodCallHandler {
    static MethodChannel channel;

    private static final String CHANNEL_NAME = "mo_loading_plugin";
    private Activity activity;
    static KProgressHUD kProgressHUD;

    LoadingPlugin(Activity activity){
        this.activity = activity;
    }
    public static void registerWith(PluginRegistry.Registrar registrar){
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        LoadingPlugin instance = new LoadingPlugin(registrar.activity());
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Method names are matched case-sensitively here, unlike the HTTP plugin.
        if (call.method.equals("show")) {
            if(kProgressHUD == null){
                kProgressHUD = KProgressHUD.create(this.activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("努力加载中...")
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f);
            }
            // A HUD that is already showing is dismissed and then shown again, so repeated "show"
            // calls leave only one spinner.
            if(kProgressHUD.isShowing()){
                kProgressHUD.dismiss();
            }
            kProgressHUD.show();
            result.success(null);
        } else if(call.method.equals("dismiss")) {
            // A "dismiss" that arrives before any "show" does nothing and still answers success.
            if(kProgressHUD != null && kProgressHUD.isShowing()){
                kProgressHUD.dismiss();
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
