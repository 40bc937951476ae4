package cn.sh.ideal.lib.ydl.java;

public class UsernameUtil {
    public static String getHideUsername(String input) {
        String regex;
        String replacement;

        if (TextUtil.isEmail(input)) {
            if (input.split("@")[0].length() >= 6) {
                regex = "([^@]{3})[^@]*([^@]{2})@(\\w+)";
                replacement = "$1***$2@$3";
            } else {
                regex = "([^@]{1,2})[^@]*@(\\w+)";
                replacement = "$1***@$2";
            }
        } else if (TextUtil.isPhone(input)) {
            // "13812345678" becomes "138****5678".
            regex = "(\\d{3})\\d{4}(\\d{4})";
            replacement = "$1****$2";
        } else {
            return input;
        }

        return input.replaceAll(regex, replacement);
    }
}
