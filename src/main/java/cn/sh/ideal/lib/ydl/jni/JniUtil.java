package cn.sh.ideal.lib.ydl.jni;

/**
 * jni交互工具类
 */
public class JniUtil {
    static {
        //加载native库
        System.loadLibrary("ydl_util");
    }
    /**
     * 从native层获取密钥字符串
     */
    public static native String getSecret();

}
