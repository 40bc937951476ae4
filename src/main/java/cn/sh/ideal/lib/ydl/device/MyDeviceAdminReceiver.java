/*
 * Receives the system's device-admin callbacks for the component that DeviceAdminUtil activates,
 * and toasts and logs when the role is granted or revoked.
 */
package cn.sh.ideal.lib.ydl.device;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.sh.ideal.lib.ydl.util.ToastUtil;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {

    private String tag = MyDeviceAdminReceiver.class.getSimpleName();

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows this returned text as a warning in the confirmation before the user
        // disables the admin.
        return "取消时便不能使用免root停用应用";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        ToastUtil.showShortToast(context, "取消激活了");
        Log.d(tag, "onDisabled: ");
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        ToastUtil.showShortToast(context, "激活了");
        Log.d(tag, "onEnabled: ");
    }
}
