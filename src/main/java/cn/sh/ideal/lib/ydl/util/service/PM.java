/*
 * Returns the package manager of the library-wide application context from YdlUtil.
 */
package cn.sh.ideal.lib.ydl.util.service;

import android.content.pm.PackageManager;

import cn.sh.ideal.lib.ydl.YdlUtil;

public class PM {

    public static PackageManager get() {
        return YdlUtil.getAppContext().getPackageManager();
    }
}
