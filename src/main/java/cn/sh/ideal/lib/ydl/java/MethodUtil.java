/*
 * Logs the call stack twice through Log.logStackTrace, first passing MethodUtil.class and then
 * with no argument.
 */
package cn.sh.ideal.lib.ydl.java;

import cn.sh.ideal.lib.ydl.java.log.Log;

public class MethodUtil {
    /**
     * 这个方法被哪个类调用了
     */
    public static void whoCallMethod(){
        Log.logStackTrace(MethodUtil.class);
        Log.logStackTrace();
    }
}
