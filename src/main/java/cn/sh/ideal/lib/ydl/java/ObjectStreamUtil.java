package cn.sh.ideal.lib.ydl.java;

/**
 * 对象流 工具类
 */
public class ObjectStreamUtil {

}
