/*
 * Declares the public class ZipUtil with no fields or methods.
 */
package cn.sh.ideal.lib.ydl.java;

public class ZipUtil {
}
