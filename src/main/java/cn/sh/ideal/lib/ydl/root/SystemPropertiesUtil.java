/*
 * Reads an Android system property by reflection on android.os.SystemProperties.get.
 */
package cn.sh.ideal.lib.ydl.root;

public class SystemPropertiesUtil {
    public static String get(String key) {
        String ret = "";
        try {
            Class SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            ret = (String) SystemPropertiesClass.getMethod("get", String.class).invoke(SystemPropertiesClass, key);
        } catch (IllegalArgumentException iae) {
            throw iae;
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }
}
