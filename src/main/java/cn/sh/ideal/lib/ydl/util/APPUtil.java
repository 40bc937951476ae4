/*
 * Reads this app's own package info from the PackageManager to get its signing-certificate MD5 and
 * its version name, and turns a missing own package into an IllegalStateException.
 */
package cn.sh.ideal.lib.ydl.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import cn.sh.ideal.lib.ydl.YdlUtil;
import cn.sh.ideal.lib.ydl.java.ByteUtil;

public class APPUtil {

    /**
     * 本应用签名证书的 MD5（32 位小写十六进制）
     */
    public static String getSelfSignMd5(Context context) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        Signature[] signatures = getPackageInfo(context, PackageManager.GET_SIGNATURES).signatures;
        // With several signatures, all of them feed one digest, so the result is the MD5 of their
        // bytes joined in order, not of the first one alone.
        if (signatures != null) {
            for (Signature signature : signatures) {
                md5.update(signature.toByteArray());
            }
        }
        // The 16 digest bytes become 32 hex characters, and the ROOT locale keeps the lowercasing
        // the same whatever the device language.
        return ByteUtil.toHex(md5.digest()).toLowerCase(Locale.ROOT);
    }

    public static String getVersionName() {
        // Reads from YdlUtil's application context rather than from a context the caller passes
        // in.
        return getPackageInfo(YdlUtil.getAppContext(), 0).versionName;
    }

    private static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
