/*
 * Converts between hex strings and byte arrays, two hex characters per byte, and writes upper-case
 * digits.
 */
package cn.sh.ideal.lib.ydl.java;

/**
 * 
 *  数据类型的转换
 */
public class ByteUtil {
	
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6','7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	/**
	 * 将hex字符串转换为二进制数组， 2个字符串为 1 Byte
	 * @param hexStr hex字符串，要求该字符串 长度为2的整数倍
	 * @return
	 */
	public static byte[] hexToBytes(String hexStr) {
		if (hexStr == null) {
			return null;
		}
		// An odd trailing character is ignored: "ABC" gives one byte.
		int len = hexStr.length() / 2;
        byte[] bytes = new byte[len];
        char[] array = hexStr.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
           int c = (Character.digit(array[i * 2], 16) << 4) | Character.digit(array[i * 2 + 1], 16);
           // Maps 128..255 onto the signed byte range: "FF" gives 255, which becomes -1.
           if (c > 127) {
        	   c -= 256;
           }
           bytes[i] = (byte) c;
        }
        return bytes;
	}
	
	/**
	 * 把byte[]转换为hex字符串
	 * @param b
	 * @return
	 */
	public static String toHex(byte[] b) {

		if (b == null || b.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; ++i) {
			// Masking after the shift removes sign extension: byte -1 shifts to -1, and & 0x0f
			// leaves 15, written as F.
			sb.append(HEX_DIGITS[(b[i] >> 4) & 0x0f]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}

		return sb.toString();
	}
}
