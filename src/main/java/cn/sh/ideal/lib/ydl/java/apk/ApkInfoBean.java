/*
 * Holds metadata for one APK package as strings and string lists. There are no setters:
 * ApkInfoUtil writes the fields by reflection and looks each one up by its exact name. If a field
 * is renamed, it stops being filled and the error is only printed. Unset fields stay null and show
 * as null in toString.
 */
package cn.sh.ideal.lib.ydl.java.apk;

import java.util.ArrayList;
import java.util.List;

public class ApkInfoBean {
    private String applicationId;
    private String versionCode;
    private String versionName;
    private String compileSdkVersion;
    private String compileSdkVersionCodename;
    private String sdkVersion;
    private String targetSdkVersion;
    /**
     * Created empty so each uses-permission line can append one permission name; the getter
     * returns this same list, not a copy.
     */
    private List<String> usesPermission = new ArrayList<>();
    /**
     * Filled from the label of the launchable-activity line.
     */
    private String appName;
    /**
     * Gets one entry per quoted ABI on a native-code line, in output order.
     */
    private List<String> nativeCode = new ArrayList<>();
    private String launchableActivity;

    public String getAppName() {
        return appName;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getCompileSdkVersion() {
        return compileSdkVersion;
    }

    public String getCompileSdkVersionCodename() {
        return compileSdkVersionCodename;
    }

    public String getLaunchableActivity() {
        return launchableActivity;
    }

    public List<String> getNativeCode() {
        return nativeCode;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public List<String> getUsesPermission() {
        return usesPermission;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public String toString() {
        return "ApkInfoBean{" +
                "applicationId='" + applicationId + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", compileSdkVersion='" + compileSdkVersion + '\'' +
                ", compileSdkVersionCodename='" + compileSdkVersionCodename + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", targetSdkVersion='" + targetSdkVersion + '\'' +
                ", usesPermission=" + usesPermission +
                ", appName='" + appName + '\'' +
                ", nativeCode=" + nativeCode +
                ", launchableActivity='" + launchableActivity + '\'' +
                '}';
    }
}
