/*
 * Typed accessors for Android system services. Each one looks the service up afresh from the
 * application context that YdlUtil supplies and casts it to the matching manager class. Nothing is
 * cached here, so every call does a new getSystemService lookup. Each cast matches its Context
 * constant. When a service does not exist on the device, the lookup gives null and that null is
 * returned unchanged.
 */
package cn.sh.ideal.lib.ydl.util.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.UiModeManager;
import android.app.job.JobScheduler;
import android.app.usage.NetworkStatsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.HardwarePropertiesManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.sh.ideal.lib.ydl.YdlUtil;

public class SystemServiceUtil {

    /**
     * Same result as AM.get(): both resolve ACTIVITY_SERVICE from the same application context.
     */
    public static ActivityManager getActivityManager() {
        return (ActivityManager) YdlUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static AlarmManager getAlarmManager() {
        return (AlarmManager) YdlUtil.getAppContext().getSystemService(Context.ALARM_SERVICE);
    }

    public static AudioManager getAudioManager() {
        return (AudioManager) YdlUtil.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static BatteryManager getBatteryManager() {
        return (BatteryManager) YdlUtil.getAppContext().getSystemService(Context.BATTERY_SERVICE);
    }

    /**
     * The service name is a compile-time string constant, so on a device whose API level predates
     * this service the lookup simply gives null. The same holds for the hardware properties, job
     * scheduler, network stats and subscription getters.
     */
    public static CarrierConfigManager getCarrierConfigManager() {
        return (CarrierConfigManager) YdlUtil.getAppContext().getSystemService(Context.CARRIER_CONFIG_SERVICE);
    }

    public static ClipboardManager getClipboardManager() {
        return (ClipboardManager) YdlUtil.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) YdlUtil.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static DownloadManager getDownloadManager() {
        return (DownloadManager) YdlUtil.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static HardwarePropertiesManager getHardwarePropertiesManager() {
        return (HardwarePropertiesManager) YdlUtil.getAppContext().getSystemService(Context.HARDWARE_PROPERTIES_SERVICE);
    }

    public static InputMethodManager getInputMethodManager() {
        return (InputMethodManager) YdlUtil.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static JobScheduler getJobScheduler() {
        return (JobScheduler) YdlUtil.getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static KeyguardManager getKeyguardManager() {
        return (KeyguardManager) YdlUtil.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * An inflater from the application context inflates views without any activity theme, so
     * themed attributes resolve against the application's theme.
     */
    public static LayoutInflater getLayoutInflater() {
        return (LayoutInflater) YdlUtil.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static LocationManager getLocationManager() {
        return (LocationManager) YdlUtil.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static MediaRouter getMediaRouter() {
        return (MediaRouter) YdlUtil.getAppContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    public static NetworkStatsManager getNetworkStatsManager() {
        return (NetworkStatsManager) YdlUtil.getAppContext().getSystemService(Context.NETWORK_STATS_SERVICE);
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) YdlUtil.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static PowerManager getPowerManager() {
        return (PowerManager) YdlUtil.getAppContext().getSystemService(Context.POWER_SERVICE);
    }

    public static SearchManager getSearchManager() {
        return (SearchManager) YdlUtil.getAppContext().getSystemService(Context.SEARCH_SERVICE);
    }

    public static SensorManager getSensorManager() {
        return (SensorManager) YdlUtil.getAppContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static StorageManager getStorageManager() {
        return (StorageManager) YdlUtil.getAppContext().getSystemService(Context.STORAGE_SERVICE);
    }

    public static SubscriptionManager getSubscriptionManager() {
        return (SubscriptionManager) YdlUtil.getAppContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) YdlUtil.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static UiModeManager getUiModeManager() {
        return (UiModeManager) YdlUtil.getAppContext().getSystemService(Context.UI_MODE_SERVICE);
    }

    public static Vibrator getVibrator() {
        return (Vibrator) YdlUtil.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Unlike the other getters, this one calls getApplicationContext() again, so the WifiManager
     * is bound to the application context even if YdlUtil hands back some other Context. Android
     * warns that a WifiManager taken from an Activity context can leak that activity.
     */
    public static WifiManager getWifiManager() {
        return (WifiManager) YdlUtil.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * ScreenUtil reads the default display through this getter, so its rotation and metrics come
     * from the application context's window manager.
     */
    public static WindowManager getWindowManager() {
        return (WindowManager) YdlUtil.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    }

}
