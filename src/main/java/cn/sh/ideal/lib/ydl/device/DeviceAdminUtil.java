/*
 * Manages this app's device administrator role: it asks the user to grant it through the system
 * screen, checks whether it is granted, locks the screen with it and gives it up. Each of these
 * checks activation first, so asking again, locking or removing does nothing when the state
 * already rules it out; locking without the role only logs an error.
 */
package cn.sh.ideal.lib.ydl.device;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeviceAdminUtil {
    public static void active(Activity activity) {
        // Uses request code 1, so the result reaches the activity's onActivityResult under that
        // code.
        active(activity, 1);
    }

    public static void active(Activity activity,
                              int requestCode) {
        // When the role is already active, no system screen opens and onActivityResult is not
        // called at all.
        if (isAdminActive(activity)) return;
        ComponentName componentName = new ComponentName(activity, MyDeviceAdminReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
        // The system's grant screen shows this text to the user as the reason for the request.
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "激活此设备管理员后可免root停用应用");
        activity.startActivityForResult(intent, requestCode);
    }

    /*
     * 判断设备是否激活
     */
    public static boolean isAdminActive(Context context) {
        // isAdminActive is asked about this app's own receiver component only, so another app's
        // admin role never counts.
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, MyDeviceAdminReceiver.class);
        return policyManager.isAdminActive(componentName);
    }

    /*
     * 锁屏
     */
    public static void lockScreen(Context context) {
        if (isAdminActive(context)) {
            DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            policyManager.lockNow();
        } else {
            // Without the role, lockNow would be refused, so the lock is skipped and only logged.
            Log.e("DeviceAdminUtil", "设备管理权限未激活");
        }
    }

    /*
     * 取消激活设备
     */
    public static void unActive(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, MyDeviceAdminReceiver.class);
        // Removal is attempted only while active and only for this app's own receiver component.
        if (isAdminActive(context)) {
            policyManager.removeActiveAdmin(componentName);
        }
    }
}
