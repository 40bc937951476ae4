package cn.sh.ideal.lib.ydl.permission;

import java.util.List;

/**
 * Description:权限回调接口
 */
public interface PermissionCallback {
    /**
     * 所有权限授权成功回调
     */
    void onAllPermissionGranted();

    /**
     * 拒绝权限申请的回调
     */
    void onPermissionReject(List<String> permissions);

    /**
     * 权限申请被拒绝
     * 1.提示用户权限申请的必要性，
     * 2.提供申请或者切换到设置页面手动设置的对话框【如果用户“永久拒绝”了】
     */
    void onShouldShowRational(List<String> permissions, boolean permanentDenied);

}
