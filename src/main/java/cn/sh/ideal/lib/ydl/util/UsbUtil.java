/*
 * Finds an attached USB device by vendor and product id, opens it and reports through
 * OnOpenCallback. If the app already holds permission, the device is opened and the callback runs
 * before openDevice returns. Otherwise a one-shot broadcast receiver is registered, the system
 * asks the user, and the callback runs when the answer arrives. Failure codes are -2 when no
 * matching device is attached and -1 when permission is refused.
 */
package cn.sh.ideal.lib.ydl.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import cn.sh.ideal.lib.ydl.java.log.Log;

import java.util.Collection;
import java.util.HashMap;

/**
 * usb 工具类
 */
public class UsbUtil {

    /**
     * Holds the receiver from the latest openDevice call that lacked permission.
     */
    private static BroadcastReceiver permissionReceiver;

    //创建USB权限广播接收者
    private static void registerPermissionReceiver(OnOpenCallback mOpenCallback) {
        // Each call replaces the stored receiver, so the field refers only to the latest one.
        // Earlier receivers stay registered until their own answer arrives.
        permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if ("cn.sh.ideal.lib.ydl.USB_PERMISSION".equals(action)) {
                        // One answer per request: the receiver goes whatever the answer is.
                        context.unregisterReceiver(this);
                        /* 处理意图 */
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            //打开设备
                            if (usbDevice != null) {
                                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                                UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
                                mOpenCallback.onOpenSuccess(usbDeviceConnection);
                            }
                        } else {
                            mOpenCallback.onOpenFail(-1, "permission denied for device");
                            Log.w("该USB 设备 权限被拒绝");
                        }
                    }
                }
            }
        };
    }

    /**
     * 根据productId 和 VendorId 查询到对应的usb 设备
     */
    public static UsbDevice getDevice(Context context, int VendorId, int ProductId) {
        UsbDevice ret = null;
        Collection<UsbDevice> usbDevices = getUsbDevices(context);
        // The loop does not stop at a match, so with several devices sharing both ids the last one
        // in the map's iteration order wins. No match leaves null.
        for (UsbDevice usbDevice : usbDevices) {
            if (usbDevice.getVendorId() == VendorId && usbDevice.getProductId() == ProductId) {
                ret = usbDevice;
            }
        }
        return ret;
    }

    /**
     * 获取local设备列表
     */
    public static Collection<UsbDevice> getUsbDevices(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> hashMap = usbManager.getDeviceList();
        // The values of the device map keyed by device name. With nothing attached the collection
        // is empty, so getDevice returns null.
        return hashMap.values();
    }

    /**
     * 打开设备通过productId 和 venderId
     */
    public static void openDevice(Context context, int VendorId, int ProductId, OnOpenCallback mOpenCallback) {
        //查询目标USB设备
        UsbDevice usbDevice = getDevice(context, VendorId, ProductId);

        if (usbDevice != null) {
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            boolean hasPermission = usbManager.hasPermission(usbDevice);
            // Without permission it asks the user; the callback fires when the system's answer
            // arrives as a broadcast with this action.
            if (!hasPermission) {
                //创建广播接受者
                registerPermissionReceiver(mOpenCallback);
                //注册广播接受者
                IntentFilter permissionFilter = new IntentFilter("cn.sh.ideal.lib.ydl.USB_PERMISSION");
                // From API 33 a receiver says whether other apps may reach it; the answer comes
                // through this app's own pending intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(permissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(permissionReceiver, permissionFilter);
                }
                // setPackage keeps the broadcast inside this app, matching the not-exported
                // receiver. FLAG_MUTABLE lets the system add the device and the grant result as
                // extras, which onReceive reads.
                Intent request = new Intent("cn.sh.ideal.lib.ydl.USB_PERMISSION").setPackage(context.getPackageName());
                usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(context, 0, request, PendingIntent.FLAG_MUTABLE));
                return;
            } else {
                //可以直接打开设备
                UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(usbDevice);
                mOpenCallback.onOpenSuccess(usbDeviceConnection);
                return;
            }
        }
        // Reached only when no device matched the ids, since both permission branches return.
        mOpenCallback.onOpenFail(-2, "设备不存在");
    }

    /**
     * 供外面调用的打开设备回调
     */
    public interface OnOpenCallback {
        /**
         * Called on the caller's thread when permission is already held, or on the main thread
         * from the receiver's onReceive after a grant. The connection is UsbManager.openDevice's
         * result, which can be null if the device could not be opened.
         */
        void onOpenSuccess(UsbDeviceConnection usbDeviceConnection);

        void onOpenFail(int erroCode, String error);
    }

}
