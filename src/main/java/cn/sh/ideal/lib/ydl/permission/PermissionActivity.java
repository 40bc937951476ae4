/*
 * Runs a permission request as its own short-lived screen. request stores the callback in a static
 * field and rejects restricted permissions. It then keeps only the permissions not yet granted and
 * starts this activity with them as an intent extra. onCreate either reports success at once or
 * asks the system using request code 100. The result handler sorts the permissions that are still
 * denied into those that can be asked again and those that cannot, reports each group through the
 * stored callback, and finishes the activity. Because the callback is static, a new request
 * replaces the callback of any request still pending.
 */
package cn.sh.ideal.lib.ydl.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 局部请求封装类
 */
public final class PermissionActivity extends AppCompatActivity {
    /**
     * Extra key for the string array of permissions that still need granting.
     */
    public static final String KEY_PERMISSIONS = "permissions";//用于intent传递数据
    /**
     * Set by request and read later in onCreate and onRequestPermissionsResult, so it must be
     * assigned before the activity starts.
     */
    private static PermissionCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //根据intent获取需要申请的权限
        if(!getIntent().hasExtra(KEY_PERMISSIONS)){
            //如果没有需要申请的权限，结束
            finish();
            return;
        }
        //没有未授权的权限或低于Android 6.0时直接回调成功
        List<String> permissionList=getNeedRequestPermission(this,getIntent().getStringArrayExtra(KEY_PERMISSIONS));
        // Below Android 6.0, getNeedRequestPermission returns an empty list, so the size check
        // alone already covers that case.
        if(permissionList.size()==0||Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            if(callback!=null){
                callback.onAllPermissionGranted();
            }
            finish();
        }else{
            // The request code 100 must match the check in onRequestPermissionsResult, or the
            // result is ignored.
            requestPermissions(permissionList.toArray(new String[0]),100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Another request code, a missing callback, an old platform or an interrupted request
        // (empty arrays) closes the screen without reporting anything.
        if(requestCode!=100||callback==null||Build.VERSION.SDK_INT<Build.VERSION_CODES.M||permissions.length==0){
            finish();
            return;
        }
            //检测权限后结束，结束activity之前回调
        List<String> permissionList=Arrays.asList(permissions);
        //可再次询问的权限
        List<String> rationalePermissions = getRationalePermission(this, permissionList);
        //禁止
        List<String> commonRejectedPermissions = getCommonRejectPermission(this, permissionList);
        //禁止中去掉仍可再次询问的
        for (String p : rationalePermissions) {
            // A permission that was denied without "don't ask again" appears in both lists.
            // Removing it here means it is reported only once, as a rationale case. For example,
            // if CAMERA is denied once, it is denied and its rationale flag is true, so it ends up
            // only in rationalePermissions.
            commonRejectedPermissions.remove(p);
        }
        // The three checks are independent, so a single result can trigger both onPermissionReject
        // and onShouldShowRational.
        if(rationalePermissions.size()==0&&commonRejectedPermissions.size()==0){
            callback.onAllPermissionGranted();
        }
        if(commonRejectedPermissions.size()>0){
            //所有被拒绝 且不再询问的权限
            callback.onPermissionReject(commonRejectedPermissions);
        }
        // permanentDenied is passed as false at this call site.
        if(rationalePermissions.size()>0){
            //所有被拒绝但是可以再次询问的权限
            callback.onShouldShowRational(rationalePermissions,false);
        }
        //结束
        finish();
    }

    /**
     * Stores the callback, throws RuntimeException if any requested permission is in
     * restrictedPermissions, and then launches this activity with only the permissions not yet
     * granted.
     */
    public static void request(AppCompatActivity context,String[] permissions,PermissionCallback callback){
        PermissionActivity.callback=callback;
        for (String restricted:restrictedPermissions){
            if(Arrays.asList(permissions).contains(restricted)){
                throw  new RuntimeException("----禁止动态请求权限 :"+restricted);
            }
        }
        //启动PermissionActivity
        List<String> needRequestPermission = getNeedRequestPermission(context, permissions);
        // Started from the caller's activity, so the new screen joins the caller's task without
        // any extra flags.
        Intent intent=new Intent(context,PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS,needRequestPermission.toArray(new String[0]));
        context.startActivity(intent);

    }


    /**
     * 限制被请求的权限，即不允许用户调用request权限
     */
    private static final  String[] restrictedPermissions=new String[]{"android.permission.SYSTEM_ALERT_WINDOW"};

    /**
     * @param permissions 返回未授权的权限集合
     */
    public static List<String> getNeedRequestPermission(Context context,String...  permissions){
        // Keeps the input order. On platforms older than Android 6.0 the list stays empty, which
        // callers treat as everything being granted.
        ArrayList<String> permissionList = new ArrayList<>();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            for (String p:permissions){
                if(ContextCompat.checkSelfPermission(context,p)!=PackageManager.PERMISSION_GRANTED){
                    permissionList.add(p);
                }
            }
        }
        return permissionList;
    }

    /**
     * @param permissions 返回shouldShowRequestPermissionRationale为true的权限集合
     */
    public List<String> getRationalePermission(AppCompatActivity context, List<String> permissions){
        // shouldShowRequestPermissionRationale is true for a permission that was denied earlier
        // without "don't ask again".
        ArrayList<String> foobiddenPermissionList = new ArrayList<>();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            for (String p:permissions){
                //权限被拒绝但没有选择不再询问时返回true
                if(context.shouldShowRequestPermissionRationale(p)){
                    foobiddenPermissionList.add(p);
                }
            }

        }
        return foobiddenPermissionList;
    }

    /**
     * @param permissions 返回被拒绝的权限集合
     */
    public static ArrayList<String> getCommonRejectPermission(AppCompatActivity context, List<String> permissions){
        // Uses the current grant state, so when called after a result it lists every permission
        // that is still denied, whether or not it can be asked again.
        ArrayList<String> foobiddenPermissionList = new ArrayList<>();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            for (String p:permissions){
                if(ContextCompat.checkSelfPermission(context,p)== PackageManager.PERMISSION_DENIED){
                    foobiddenPermissionList.add(p);
                }
            }
        }
        return foobiddenPermissionList;
    }

    private static String TAG="----"+PermissionActivity.class.getSimpleName();
}
