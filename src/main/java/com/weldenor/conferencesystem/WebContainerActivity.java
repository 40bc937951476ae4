/*
 * Hosts a full-screen web view that loads a bundled HTML page, or a URL read from an override
 * file, and supplies native camera, mic, speaker, general and window modules to its scripts as the
 * WebInterface operator. A caller builds the launch intent with getCallingIntent, which also
 * stores the system language and a static callback. attachBaseContext then applies that language
 * before onCreate runs. onCreate sets platform audio options and registers receivers, then calls
 * handleExtraData and getLoadUrl, in that order, to build the address. After the page loads,
 * handleIntent forwards any push message to the page as script, while remote keys and Back are
 * turned into simulated keys or script events.
 */
package com.weldenor.conferencesystem;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldenor.browser.BrowserApplication;
import com.weldenor.browser.WebInterface;
import com.weldenor.browser.calendar.CalendarReminderUtils;
import com.weldenor.browser.callback.MeetingCallback;
import com.weldenor.browser.module.BaseModule;
import com.weldenor.browser.platform.Platform;
import com.weldenor.browser.share.WeChatShareUtil;
import com.weldenor.browser.ui.HiWebLayout;
import com.weldenor.conferencesystem.Settings.AudioManager;
import com.weldenor.conferencesystem.Settings.VideoConfigHelper;
import com.weldenor.conferencesystem.permission.PermissionChecker;
import com.weldenor.conferencesystem.push.MeetingPushBean;
import com.weldenor.conferencesystem.utils.KeyboradUtils;
import com.weldenor.conferencesystem.utils.SPUtils;
import com.weldenor.media.log.MLog;
import com.weldenor.media.web.module.Camera;
import com.weldenor.media.web.module.General;
import com.weldenor.media.web.module.Mic;
import com.weldenor.media.web.module.Speaker;
import com.weldenor.media.web.module.Wnd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class WebContainerActivity extends AppCompatActivity implements WebInterface.WebOperator {

    /**
     * Intent extra keys. EXTRA_LOCALE is also the shared-preference key holding the stored
     * language code.
     */
    private static final String EXTRA_PARAMS = "extra_params";
    private static final String EXTRA_ENCRYPT = "extra_encrypt";
    private static final String EXTRA_LOCALE = "extra_locale";
    private static final String EXTRA_TYPE = "extra_type";
    private static final int PERMISSION_REQUEST_CODE = 0;
    private HiWebLayout mWebLayout;
    private String mServerUrl = null;
    private String mExtraParams = null;
    private boolean mExtraEncrypt = false;
    private PermissionChecker mChecker;
    private String TAG = "__" + this.getClass().getSimpleName() + "__";
    // 所需要申请的权限数组
    String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    private boolean hasRequestPermission = false;
    private boolean hasRequestOverWindow = false;
    /**
     * Set to the application context in onCreate and returned by getTopContext; it stays null
     * until the first onCreate.
     */
    private static Context topContext;
    /**
     * Static, so a callback set by the four-argument getCallingIntent is still handed to the
     * layout on later launches made through the two-argument factory.
     */
    private static MeetingCallback mMeetCallback;
    /**
     * Counts Menu presses inside the 5-second window started by the first press; mHandler's
     * delayed task resets it.
     */
    private int naviSettingsCount = 0;

    /**
     * Registered only on TS2000X3 and TS2000X10B, and unregistered in onDestroy under the same
     * test; unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered, so the two tests must stay matched.
     */
    private ExitReceiver exitReceiver = new ExitReceiver();

    /**
     * Rebuilds the address from the current mExtraParams and the override file; it does not
     * re-read intent extras.
     */
    private BroadcastReceiver reloadWebViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.weldenor.conferenceystem.ACTION_RELOAD_WEBVIEW".equals(intent.getAction())) {
                mServerUrl = getLoadUrl();
                mWebLayout.loadUrl(mServerUrl);
            }
        }
    };

    /**
     * Sets only the params. handleExtraData then reads encrypt as false, and the static callback
     * keeps whatever an earlier call stored.
     */
    public static Intent getCallingIntent(Context context, String params) {
        Intent i = new Intent(context, WebContainerActivity.class);
        i.putExtra(EXTRA_PARAMS, params);

        return i;
    }

    /**
     * Besides building the intent, saves the first system language into preferences for
     * attachBaseContext. Below KITKAT nothing is saved, so attachBaseContext falls back to "zh".
     */
    public static Intent getCallingIntent(Context context, String params, boolean encrypt, MeetingCallback callback) {
        Intent i = new Intent(context, WebContainerActivity.class);
        i.putExtra(EXTRA_PARAMS, params);
        i.putExtra(EXTRA_ENCRYPT, encrypt);

        Configuration config = context.getResources().getConfiguration();
        //判断Android 版本----N
        //7.0(N) level24 7.1.1 level 25 8.1 level 27
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            LocaleList localeList = config.getLocales();
            Locale loc = localeList.get(0);
            String locale = loc.getLanguage();
            SPUtils.setPrefString(context, EXTRA_LOCALE, locale);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                Locale locale = config.locale;
                SPUtils.setPrefString(context, EXTRA_LOCALE, locale.getLanguage());
            }
        }

        mMeetCallback = callback;

        return i;
    }

    /**
     * Runs before onCreate, so it must not rely on instance fields. It reads the stored language
     * (default "zh") and swaps in a context configured for it, so resources resolve in that
     * language. On N and above it also sets the process-wide default LocaleList.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = newBase.getResources().getConfiguration();
        String locale = SPUtils.getPrefString(newBase, EXTRA_LOCALE, "zh");
        Locale loc = new Locale(locale);
        //判断Android 版本----N
        //7.0(N) level24 7.1.1 level 25 8.1 level 27
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            config.setLocale(loc);
            LocaleList localeList = new LocaleList(loc);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            newBase = newBase.createConfigurationContext(config);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                config.setLocale(loc);
                newBase = newBase.createConfigurationContext(config);
            }
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with BrowserApplication.release in onDestroy.
        BrowserApplication.init(getApplicationContext());
        topContext = getApplicationContext();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.weldenor_activity_web_container);
        mChecker = new PermissionChecker(this);
        // 注册广播接收器,用于重新加载 webview
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(reloadWebViewReceiver, new IntentFilter("com.weldenor.conferenceystem.ACTION_RELOAD_WEBVIEW"));

        mWebLayout = findViewById(R.id.web_container_layout);
        mWebLayout.setWebOperator(this);
        // Audio AI mode is off on TS4000, TS3000 and TS2000CANON, and on for other HISI3798
        // boards. Only TS2000X3 and TS2000X10B also get the exit receiver.
        if (Platform.isHISI3798()) {
            VideoConfigHelper.getInstance().initConfig();
            if (Platform.isTS4000() || Platform.isTS3000() || Platform.isTS2000CANON()) {
                AudioManager.getInstance().setAudioAiAuto(false);
            } else if (Platform.isTS2000X3() || Platform.isTS2000X10B()) {
                AudioManager.getInstance().setAudioAiAuto(true);
                registerBluetoothPowerReceiver();
            } else {
                AudioManager.getInstance().setAudioAiAuto(true);
            }
        }
        // handleIntent waits for a successful page load, so the push script runs in a page that
        // can handle it. It reads getIntent(), which onNewIntent replaces through setIntent.
        mWebLayout.setWebViewConnectListener(new HiWebLayout.OnConnectionListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "url load success");
                handleIntent(getIntent());
            }

            @Override
            public void onFailed(String url, String errorMsg) {
                Log.d(TAG, "onPageLoadError" + "url: " + url + "errorMsg: " + errorMsg);
            }
        });
        if (mMeetCallback != null) {
            mWebLayout.setMeetCallback(mMeetCallback);
        }
        // Must come before getLoadUrl, which appends the mExtraParams set here.
        handleExtraData(getIntent());
        mServerUrl = getLoadUrl();
        Log.d(TAG, "webview load url = " + mServerUrl);
        mWebLayout.loadUrl(mServerUrl);

        // 内置的微信分享需要在这里注册
        if ("com.weldenor.conferencesystem".equals(getApplicationContext().getPackageName())) {
            WeChatShareUtil.getInstance().regToWx(this);
        }
    }

    /**
     * Listens for "action_exit_web_module"; ExitReceiver then leaves this screen.
     */
    private void registerBluetoothPowerReceiver () {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_exit_web_module");
        // From API 33 a receiver says whether other apps may reach it; this one stays reachable,
        // as it was before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(exitReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(exitReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BrowserApplication.release();
        // 反注册广播接收器
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadWebViewReceiver);

        // Same platform test as in onCreate, so the receiver is unregistered only where it was
        // registered.
        if (Platform.isTS2000X3() || Platform.isTS2000X10B()) {
            unregisterReceiver(exitReceiver);
        }

        mWebLayout.destroy();
    }

    /**
     * On TS1500WHD, remote key codes 276 to 279 become F1, F10, F4 and F9 on key down and are
     * consumed. Menu presses are counted but still reach super. On other non-TV platforms, both
     * the down and up events of Back are pushed to the page and then also passed to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent:" + event);
        if (Platform.isTS1500WHD() && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 遥控器按键 276~279 转换为功能键
            if (event.getKeyCode() == 276) {
                KeyboradUtils.onKeyEvent(KeyEvent.KEYCODE_F1);
                return true;
            } else if (event.getKeyCode() == 277) {
                KeyboradUtils.onKeyEvent(KeyEvent.KEYCODE_F10);
                return true;
            } else if (event.getKeyCode() == 278) {
                KeyboradUtils.onKeyEvent(KeyEvent.KEYCODE_F4);
                return true;
            } else if (event.getKeyCode() == 279) {
                KeyboradUtils.onKeyEvent(KeyEvent.KEYCODE_F9);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                // 5 秒内连按 6 次菜单键打开系统设置
                if (naviSettingsCount == 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            naviSettingsCount = 0;
                        }
                    }, 5 * 1000);
                }
                if (++naviSettingsCount >= 6) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    naviSettingsCount = 0;
                }
            }
        } else if (!Platform.isTV() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 按back键时传给js
            mWebLayout.pushEvent(packJsKeyEvent("KEYCODE_BACK", event.getAction()), true);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.d("AliPUSH", "onNewIntent");
        // 主应用不需要重新加载网页
        if ("com.weldenor.conferencesystem".equals(getPackageName())) {
            Log.d(TAG, "this is conferenceystem app, not is sdk model,don't need reload web");
            return;
        }
        handleExtraData(intent);
        mServerUrl = getLoadUrl();
        Log.d(TAG, "webview load url = " + mServerUrl);
        mWebLayout.loadUrl(mServerUrl);
    }

    /**
     * Parses the PUSH_MSG JSON into MeetingPushBean and adds a calendar event titled name plus
     * cid, with seconds converted to milliseconds. For example, a duration of "3600" becomes
     * 3600000. Long.parseLong throws NumberFormatException on a missing or non-numeric value. The
     * page then gets {"method":"event.sys.didReceiveNotification","params":{...}}, with beginTime
     * re-formatted through parseLong, so "0120" is sent as "120".
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String data;
        if ((data = intent.getStringExtra("PUSH_MSG")) != null) {
            Log.d("AliPUSH", "json str " + data);
            MeetingPushBean meetingPushBean = new Gson().fromJson(data, MeetingPushBean.class);
            //同步日历
            CalendarReminderUtils.addCalendarEvent(this, meetingPushBean.getName() + meetingPushBean.getCid(), "", Long.parseLong(meetingPushBean.getDuration()) * 1000, Long.parseLong(meetingPushBean.getBeginTime()) * 1000, 10);
            Log.d("AliPUSH", "addCalendarEvent " + meetingPushBean.getName());
            //发送给js
            JsonObject pushObject = new JsonObject();
            pushObject.addProperty("method", "event.sys.didReceiveNotification");
            JsonObject pushParams = new JsonObject();
            pushParams.addProperty("moderator", String.valueOf(meetingPushBean.getModerator()));
            pushParams.addProperty("name", String.valueOf(meetingPushBean.getName()));
            pushParams.addProperty("beginTime", String.valueOf(Long.parseLong(meetingPushBean.getBeginTime())));
            pushParams.addProperty("cid", String.valueOf(meetingPushBean.getCid()));
            pushObject.add("params", pushParams);
            String push = pushObject.toString();
            Log.d("AliPUSH", push);
            mWebLayout.getWebView().runJavaScript(push);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks at most once per activity instance. A recreated instance asks again, and the
        // mHadAlertRequestChannelPermission test keeps onResume from reopening settings each time
        // the user returns.
        if (!Platform.isTV() && !Platform.isTS1500WHD() && !mHadAlertRequestChannelPermission && !isNotificationEnabled(this, "com.weldenor.conferencesystem_update_notification")) {
            //未打开通知权限，跳转至系统的应用设置页面
            Intent intent = new Intent();
            // O and above pass the package through the platform extra. Levels 21 to 25 use
            // "app_package" and "app_uid". KITKAT opens the app details page. On other levels
            // nothing opens and the flag stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                startActivity(intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName()));
                mHadAlertRequestChannelPermission = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                startActivity(intent);
                mHadAlertRequestChannelPermission = true;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                mHadAlertRequestChannelPermission = true;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Any restore from saved state closes the screen instead of rebuilding the page.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWebLayout.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWebLayout.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The layout also receives results for requests it started itself.
        if (mWebLayout != null) {
            mWebLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Never calls super, so Back does not close the activity. It simulates F2, or Escape on
     * LangGuo, and does nothing on TV.
     */
    @Override
    public void onBackPressed() {
        if (Platform.isTS1500WHD()) {
            KeyboradUtils.onKeyEvent(KeyEvent.KEYCODE_F2);
        } else if (Platform.isLangGuo()) {
            Log.d(TAG, "simulate esc key event");
            KeyboradUtils.onKeyEvent(KeyEvent.KEYCODE_ESCAPE);
        } else if (!Platform.isTV()){
            KeyboradUtils.onKeyEvent(KeyEvent.KEYCODE_F2);
        }
    }

    /**
     * Returns a new module on each call, or null for an unknown name; only "wnd" gets this
     * activity.
     */
    @Override
    public BaseModule onFindModule(String module) {
        switch (module) {
            case "camera":
                return new Camera();
            case "mic":
                return new Mic();
            case "speaker":
                return new Speaker();
            case "general":
                return new General();
            case "wnd":
                return new Wnd(this);
            default:
                return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MLog.d(TAG, "onConfigurationChanged called");
        // Both orientations take the same path; square or undefined orientation is ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            mWebLayout.handleOrientation();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            mWebLayout.handleOrientation();
        }
    }

    /**
     * On O and above the result is true only if app notifications are enabled and the channel's
     * importance is not NONE. A missing channel is created first with LOW importance, so the first
     * call also registers it. Below O only the app-level switch counts.
     */
    public static boolean isNotificationEnabled(Context context, String channelId) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        boolean notificationsEnabled = notificationManagerCompat.areNotificationsEnabled();

        if(notificationManager!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if(notificationChannel == null){
                NotificationChannel channel = new NotificationChannel(channelId, "下载更新", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                notificationChannel = notificationManager.getNotificationChannel(channelId);
            }
            return notificationsEnabled && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return notificationsEnabled;
    }

    // 获取加载的url地址
    private String getLoadUrl() {
        // Without shared storage there is no folder and so no override file.
        File urlFile = new File(getExternalFilesDir("share"), "url");
        String url = "file:///android_asset/weldenor_web/index.html";
        if (urlFile.exists()) {
            try (FileInputStream fis = new FileInputStream(urlFile)) {
                byte[] buf = new byte[1024];
                int size = fis.read(buf);
                Log.d(TAG, "use " + urlFile.getAbsolutePath() + " content instead of mServerUrl");
                if (size > 0)
                    url = new String(buf, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            MLog.d(TAG, "urlFile: " + urlFile + " not found");
        }

        if (!TextUtils.isEmpty(mExtraParams)) {
            url = url + "#/?params=" + mExtraParams;
        }
        return url;
    }

    // 处理加载url时的params字段
    private void handleExtraData(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "handleExtraData intent is null");
            return;
        }
        final Uri uri = intent.getData();
        mExtraParams = getIntent().getStringExtra(EXTRA_PARAMS);
        if (uri != null) {
            mExtraParams = uri.getQueryParameter("extra_params");
            if (mExtraParams != null)
                Log.d(TAG, "uri extra_params:" + mExtraParams);
            else
                Log.d(TAG, "uri extra_params is null");
        }
        Log.d(TAG, "extras_params: " + mExtraParams);
        mExtraEncrypt = getIntent().getBooleanExtra(EXTRA_ENCRYPT, false);
        if (mExtraEncrypt && !TextUtils.isEmpty(mExtraParams)) {
            mExtraParams = Base64.encodeToString(mExtraParams.getBytes(), Base64.URL_SAFE);
            Log.d(TAG, "params base64: " + mExtraParams);
        }
    }

    /**
     * Application context, not an activity, and null before any onCreate.
     */
    public static Context getTopContext() {
        return topContext;
    }

    /**
     * For example, ("KEYCODE_BACK", 0) gives
     * {"method":"event.keyEvent","params":{"keyCode":"KEYCODE_BACK","action":0}}.
     */
    private String packJsKeyEvent(String keyCode, int action) {
        JsonObject object = new JsonObject();
        object.addProperty("method", "event.keyEvent");
        JsonObject paramObject = new JsonObject();
        paramObject.addProperty("keyCode", keyCode);
        paramObject.addProperty("action", action);
        object.add("params", paramObject);

        return object.toString();
    }

    /**
     * Bound to the looper of the constructing thread, the main thread for an activity. The menu
     * reset therefore runs on the UI thread alongside dispatchKeyEvent, with no locking.
     */
    Handler mHandler = new Handler(Looper.myLooper());
    private boolean mHadAlertRequestChannelPermission = false;

    /**
     * Hands navigation to DHNavigator with this activity, fades out and finishes.
     */
    class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DHNavigator.INSTANCE.navigateSuspendActivity(WebContainerActivity.this);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

}
