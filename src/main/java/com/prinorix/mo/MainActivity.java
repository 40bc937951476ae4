/*
 * Flutter host activity that, once super.onCreate has set up Flutter, registers six native
 * plugins, each through a registrar keyed by the plugin's class name.
 */
package com.prinorix.mo;

import android.os.Bundle;

import com.prinorix.mo.plugins.ClearCachePlugin;
import com.prinorix.mo.plugins.NoticeStatusPlugin;
import com.prinorix.mo.plugins.http.HttpPlugin;
import com.prinorix.mo.plugins.loading.LoadingPlugin;
import com.prinorix.mo.plugins.scheme.AppSchemePlugin;
import com.prinorix.mo.plugins.scheme.VideoMeetingPlugin;

import io.flutter.app.FlutterActivity;

/**
 * Flutter 宿主页面，注册各插件的通道
 */
public class MainActivity extends FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first so that Flutter's plugin registry exists before
        // registrarFor hands out registrars.
        super.onCreate(savedInstanceState);
        // registrarFor rejects a key that is already in use, so each plugin is keyed by its own
        // class name and registered only once.
        ClearCachePlugin.registerWith(registrarFor(ClearCachePlugin.class.getName()));
        NoticeStatusPlugin.registerWith(registrarFor(NoticeStatusPlugin.class.getName()));
        HttpPlugin.registerWith(registrarFor(HttpPlugin.class.getName()));
        LoadingPlugin.registerWith(registrarFor(LoadingPlugin.class.getName()));
        AppSchemePlugin.registerWith(registrarFor(AppSchemePlugin.class.getName()));
        VideoMeetingPlugin.registerWith(registrarFor(VideoMeetingPlugin.class.getName()));
    }
}
