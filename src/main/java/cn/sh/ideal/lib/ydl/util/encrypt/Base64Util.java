/*
 * Wraps android.util.Base64, using flag 2 (no line breaks) by default. The String forms convert
 * with the platform default charset.
 */
package cn.sh.ideal.lib.ydl.util.encrypt;

import android.util.Base64;

public class Base64Util {

    public static String decode(String data) {
        // Maps URL-safe '-' and '_' to '+' and '/', then drops everything outside the standard
        // alphabet, including '=' padding and whitespace; for example, "a-b_=" becomes "a+b/"
        // before decoding.
        String b = data.replaceAll("-", "+").
                replaceAll("_", "/").
                replaceAll("[^A-Za-z0-9\\+\\/]", "");
        byte[] decode = decode(b.getBytes());
        String s = new String(decode);
        return s;
    }

    // flag 2 = NO_WRAP, 8 = URL_SAFE
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, 2);
    }

    public static String encode(String data) {
        return encode(data, 2);
    }

    public static String encode(String data, int flags) {
        byte[] b = encode(data.getBytes(), flags);
        String s = new String(b);
        return s;
    }

    public static byte[] encode(byte[] data) {
        return encode(data, 2);
    }

    public static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }

    public static String encodeNoWrap(String data) {
        return Base64Util.encode(data, 2);
    }

    public static String encodeUrlSafe(String data) {
        // Flag 8 on its own swaps '+' and '/' for '-' and '_' but keeps '=' padding and line
        // breaks, unlike the no-wrap default.
        return Base64Util.encode(data, 8);
    }
}
