/*
 * Declares a class with no members.
 */
package cn.sh.ideal.lib.ydl.java;

public class ObjectUtil {
}
