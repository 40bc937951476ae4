/*
 * Declares an empty utility class with no fields or methods.
 */
package cn.sh.ideal.lib.ydl.util.view;

public class EditTextUtil {

}
