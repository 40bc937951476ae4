/*
 * Gathers permission helpers. isGranted checks a single permission. request forwards to
 * PermissionActivity through a null-safe wrapper callback. Three dialogs either direct the user to
 * the app's settings or overlay settings, or list the permissions that are still missing.
 * showGoSettingDialog and showRequestDialog build a numbered list from a map of permission to
 * description, containing only the entries whose permission is not granted.
 */
package cn.sh.ideal.lib.ydl.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.sh.ideal.lib.ydl.R;
import cn.sh.ideal.lib.ydl.java.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description:权限工具类
 */
public class PermissionUtil {
    private static String logTag = "----" + PermissionUtil.class.getSimpleName();

    public static boolean isGranted(Context context, String permission) {
        // Below Android 6.0, permissions are granted at install time, so this returns true without
        // checking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context,permission)== PackageManager.PERMISSION_GRANTED;
    }


    public static void request(AppCompatActivity context, String[] permissions, PermissionCallback callback){
        // The wrapper is never null, even when the caller passes null. PermissionActivity
        // therefore always has a callback and does not finish early on a missing one. Results are
        // forwarded only when the caller supplied a callback.
        PermissionActivity.request(context, permissions, new PermissionCallback() {
            @Override
            public void onAllPermissionGranted() {
                if (callback!=null){
                    callback.onAllPermissionGranted();
                }
            }

            @Override
            public void onPermissionReject(List<String> permissions) {
                if (callback!=null){
                    callback.onPermissionReject(permissions);
                }
            }

            @Override
            public void onShouldShowRational(List<String> permissions, boolean permanentDenied) {
                if (callback!=null){
                    callback.onShouldShowRational(permissions,permanentDenied);
                }
            }
        });
    }

    public static void requestCamera(AppCompatActivity context) {
        // With a null callback, the system prompt is shown but its outcome is discarded.
        request(context,new String[]{Manifest.permission.CAMERA},null);
    }


    /**
     * 第一种策略框架：如果传入的参数为空，则尝试读取缓存的map中的值显示用户
     */
    public static void  showGoSettingDialog(Context context, String msg){
        // The map is rebuilt from string resources on every call. HashMap iteration order is
        // unspecified, so the numbering of the two entries can vary.
        HashMap<String, String> permissionMap = new HashMap<>();
        permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,context.getString(R.string.ydl_permission_write_external_storage));
        permissionMap.put(Manifest.permission.CAMERA,context.getString(R.string.ydl_permission_camera));
        //将用户被禁止的拼接起来提示用户
        StringBuilder tips = new StringBuilder();
        int index=0;
        //由使用者传入|或者采用自定义的map展示即可
        if(TextUtil.isEmpty(msg)){
            //上下启示语

            tips.append(context.getString(R.string.ydl_permission_start));
            //做tips拼接
            for (Map.Entry<String,String> entry:permissionMap.entrySet()){
                // With both permissions missing, the message becomes the start text, then "1、" and
                // the first description, then "2、" and the second description, each on its own
                // line, followed by the end text.
                if(ContextCompat.checkSelfPermission(context,entry.getKey())!=PackageManager.PERMISSION_GRANTED){
                    tips.append(++index).append("、");
                    tips.append(entry.getValue());
                    tips.append("\n");
                }
            }
            //拼接结尾的提示语
            tips.append(context.getString(R.string.ydl_permission_reject_end));
            msg = tips.toString();
        }
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        new AlertDialog.Builder(context).setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("取消",(dialog,which)->ignoreClick(dialog,which))
                .setPositiveButton("手动打开权限",(dialog,which)->openAppSettings(context,dialog,which))
                .show();
    }

    /**
     * Shows a non-cancelable dialog with the caller's message. Cancel does nothing, and the
     * positive button goes to the overlay permission settings.
     */
    public static void showAlertWindowDialog(Context context,String message){
        new AlertDialog.Builder(context).setMessage(message)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("前往授权悬浮窗权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestAlertWindowPermission(context);
                    }
                })
                .show();
    }

    /**
     * 未获得悬浮窗权限时跳转到悬浮窗权限设置页
     */

    public static void requestAlertWindowPermission(Context context) {
        // Does nothing below Android 6.0, or when overlay drawing is already allowed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&!Settings.canDrawOverlays(context)){
            // The package URI opens the overlay settings page for this app rather than the full
            // list of apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+context.getPackageName()));
            context.startActivity(intent);
        }
    }
    /**
     * 第二种策略框架，完全利用缓存的部分显示dialog内容
     * @param listener 一般设置到手动授权上
     */
    public static void showRequestDialog(Context context,Map<String,String> permissionMap,DialogInterface.OnClickListener listener){
        /**
         * 判断是否要弹窗，所有权限均已授权则不弹出dialog
         */
        Set<Map.Entry<String, String>> entrySet = permissionMap.entrySet();
        StringBuilder tips = new StringBuilder();
        int index = 0;
        // Set only if at least one entry is not granted. An empty map or a fully granted map
        // leaves it false.
        boolean needShow = false;
        tips.append(context.getString(R.string.ydl_permission_start));
        for (Map.Entry<String, String> entry : entrySet) {
            if (ContextCompat.checkSelfPermission(context,entry.getKey()) != PackageManager.PERMISSION_GRANTED) {
                needShow = true;
                tips.append(++index).append("、");
                tips.append(entry.getValue());
                tips.append("\n");
            }
        }
        // Returns here before any dialog is built, so the start text appended above is discarded.
        if (!needShow)
            return;
        // Offers only one button, which runs the caller's listener.
        new AlertDialog.Builder(context).setMessage(tips.toString())
                .setCancelable(false)
                .setPositiveButton("确定", listener).show();
    }
    /**
     * 打开应用详情设置页
     */
    private static void openAppSettings(Context context,DialogInterface dialog, int which) {
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        // The context may not be an activity, and starting an activity from a non-activity context
        // requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 忽略取消点击，即既不要申请，也不需要切换到设置页的取消Dialog
     */
    private static void ignoreClick(DialogInterface dialog, int which) {

    }

}
