package cn.sh.ideal.lib.ydl.java;

import java.util.Arrays;

public class TextUtil {
    /**
     * Slides a window of subLength over source and checks whether the lower-cased candidate
     * contains any window. Source is not lower-cased, so its letters must already be lowercase. A
     * null or too-short candidate gives false.
     */
    private static boolean containsAnySubstring(String candidate, String source, int subLength) {
        if (candidate == null || candidate.length() < subLength || source.length() < subLength) {
            return false;
        }

        // The bound is inclusive so the last window ends on the final character: a 13-character
        // source with subLength 3 yields 11 windows.
        for (int i = 0; i <= source.length() - subLength; i++) {
            String sub = source.substring(i, i + subLength);
            if (candidate.toLowerCase().contains(sub)) {
                return true;
            }
        }

        return false;
    }

    public static String formatConferenceNum(String confnum, int strip) {
        return formatConferenceNum(confnum, strip, " ");
    }

    /**
     * Digits are walked from the right and the buffer is reversed, so groups count from the last
     * digit: "123456789" with strip 3 gives "123 456 789". A separator goes before every strip
     * digits, the first included, and trim drops that trailing separator only when it is
     * whitespace. strip 0 throws ArithmeticException.
     */
    public static String formatConferenceNum(String confnum, int strip, String separator) {
        StringBuffer buff = new StringBuffer();
        for (int i = confnum.length() - 1; i >= 0; i--) {
            if ((confnum.length() - 1 - i) % strip == 0) {
                buff.append(separator);
            }
            buff.append(confnum.charAt(i));
        }
        return buff.reverse().toString().trim();
    }

    /**
     * 检测输入的所有字符串或字符序列是否至少有一个是空字符串("")或空(null)
     *
     * @param input 需要验证的目标字符串(序列)集
     * @return true 至少有一个为空, false 所有字符串(序列)都不为空
     */
    public static boolean hasEmpty(CharSequence... input) {
        // With no arguments the loop never runs and the result is false.
        for (int i = 0, size = Arrays.asList(input).size(); i < size; i++) {
            CharSequence ch = input[i];
            if (ch == null || ch.length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测输入的所有字符串或字符序列是否都为空字符串("")或空(null)
     * * 注意: 部分特殊不可见字符(\t \n等)将被视为非空
     *
     * @param input 需要验证的目标字符串(序列)集
     * @return true 所有字符串(序列)都为空, false 至少有一个字符串(序列)不为空
     */
    public static boolean isAllEmpty(CharSequence... input) {
        // With no arguments the result is true.
        for (int i = 0, size = Arrays.asList(input).size(); i < size; i++) {
            CharSequence ch = input[i];
            if (ch != null && ch.length() > 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmail(CharSequence str) {
        return str != null && str.toString()
                .matches("^([a-zA-Z0-9_\\-]+(\\.[a-zA-Z0-9_\\-]+)*)@[a-zA-Z0-9\\-]+(\\.[a-zA-Z0-9\\-]+)+$");
    }

    /**
     * 校验输入的字符串是否为空("")或空(null)
     *
     * @param str 需要验证的目标字符串(序列)
     * @return true 为空, false 非空
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 校验18位身份证号码的格式及最后一位的正确性
     *
     * @param idCardNo 18位身份证号码
     * @return true 正确, false 有误
     */
    public static boolean isIdCardNumber(String idCardNo) {
        if (idCardNo == null || idCardNo.length() != 18) {
            return false;
        }
        // After this check the first 17 characters are digits, so the parseInt calls below cannot
        // fail on them.
        if (!idCardNo.matches(
                "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")) {
            return false;
        }

        try {
            char[] charArray = idCardNo.toCharArray();
            //前17位各位乘以不同系数
            int[] idCardWi = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            //量模11运算前17位各位乘积之和对以下数字，根据结果输出校验码
            String[] idCardY = new String[]{"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
            int idCardWiSum = 0; //存放前17位的乘积之和
            int idCardMode = 0; //存放各位乘积和模11结果
            String idCardLast = ""; //存放身份证号码最后一位
            String idCardYes = ""; //存放符合规则的最后一位

            for (int i = 0; i < 17; i++) {
                // The sum mod 11 indexes idCardY, so a remainder of 2 selects "X". Both sides are
                // upper-cased so a lowercase x matches.
                idCardWiSum += Integer.parseInt(String.valueOf(charArray[i])) * idCardWi[i];
            }

            //获取身份证号码的最后一位
            idCardLast = String.valueOf(charArray[17]);

            //获取模11结果
            idCardMode = idCardWiSum % 11;

            //获取符合规则的最后一位
            idCardYes = idCardY[idCardMode];

            //最后一位与根据规则生成的最后一位进行比较
            if (idCardYes.toUpperCase().equals(idCardLast.toUpperCase())) {
                return true;
            } else {
                // A mismatch is only printed to stderr, and the method still returns false.
                System.err.println("身份证最后一位:" + idCardLast.toUpperCase() + "错误,正确的应该是:" + idCardYes.toUpperCase());
            }
        } catch (Exception ignored) {

        }

        return false;
    }

    /**
     * 校验潜在密码中是否含有3位或3位以上键盘排列规律的字符（忽略大小写）
     * 检查的项目有：
     * 横向：<p>
     * `、1、2、3、4、5、6、7、8、9、0、-、=<p>
     * ~、！、@、#、$、%、^、&、*、(、)、_、+;<p>
     * 横向：<p>
     * Q、 W、E、 R、 T、 Y、 U、 I、 O、 P、 [、 ]、\\<p>
     * Q、 W、E、 R、 T、 Y、 U、 I、 O、 P、 {、 }、|<p>
     * 横向：<p>
     * A、 S、D、 F、 G、 H、 J、 K、 L、 ;、'<p>
     * A、 S、D、 F、 G、 H、 J、 K、 L、 :、"<p>
     * 横向：<p>
     * Z、X、C、V、B、N、M、,、.、/<p>
     * Z、X、C、V、B、N、M、<、>、?
     *
     * @param pwd 要检查的字符串（密码）
     * @return true 弱密码，false 相对安全
     */
    public static boolean isLinkedKey(String pwd) {

        // Rows are lowercase because only the password gets lower-cased. Shifted rows are listed
        // separately since their symbols have no case.
        String[] keys = new String[]{
                "`1234567890-=",
                "~!@#$%^&*()_+",
                "qwertyuiop[]\\",
                "qwertyuiop{}|",
                "asdfghjkl;'",
                "asdfghjkl:\"",
                "zxcvbnm,./",
                "zxcvbnm<>?"
        };
        for (String key : keys) {
            // Only left-to-right runs count: "Asd" is flagged, "dsa" is not. A null or empty
            // password gives false.
            if (containsAnySubstring(pwd, key, 3)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 校验字符串中是否同时包含至少3种类型字符，且密码长度不能小于3
     * 类型包括：大写字母、小写字母、数字、特殊字符（含下划线）
     *
     * @param pwd 需要验证的字符串
     * @return true 符合标准（安全），false 不符合（可能不安全）
     */
    public static boolean isMixed(String pwd) {
        // The four lookahead groups cover every choice of three of the four classes. \w includes
        // underscore, so [\W_] is needed to count it as special. "Ab1" passes, "ABCabc" fails.
        return (pwd != null && pwd
                .matches("^" +
                        "(" +
                        "((?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9]))" +
                        "|" +
                        "((?=.*?[A-Z])(?=.*?[a-z])(?=.*?[\\W_]))" +
                        "|" +
                        "((?=.*?[A-Z])(?=.*?[0-9])(?=.*?[\\W_]))" +
                        "|" +
                        "((?=.*?[0-9])(?=.*?[a-z])(?=.*?[\\W_]))" +
                        ")" +
                        ".{3,}" +
                        "$"));
    }

    /**
     * 校验潜在密码是否存在min位或以上连续相同字符，若存在则返回true
     *
     * @param str 要校验的字符串
     * @param min 不低于重复字符的数量
     * @return true 存在，false 不存在
     */
    public static boolean isOneCharManyTimes(String str, int min) {
        // min 3 builds ".*(.)(\1){2,}.*", which matches "aaa". min must be at least 1, and a null
        // str throws.
        return str.matches(".*(.)(\\1){" + (min - 1) + ",}.*");
    }

    /**
     * 验证输入的字符串是否是一个格式正确的手机号
     *
     * @param str 待验证字符串（序列）
     * @return true 正确, false 错误
     */
    public static boolean isPhone(CharSequence str) {
        // matches needs the whole string, so exactly 11 digits starting with 1.
        return (str != null && str.toString().matches("[1]\\d{10}"));
    }

    /**
     * 弱密码检测
     *
     * @param pwd 密码明文
     * @return null 无弱密码，others 弱密码
     */
    public static String isWeakPwd(String pwd) {
        // Matching is case-sensitive, by substring, and the first listed hit is returned. A null
        // pwd throws.
        String[] blackList = {"root", "admin", "huawei", "cisco"};

        for (String bl : blackList) {
            if (pwd.contains(bl)) {
                return bl;
            }
        }
        return null;
    }

    public static void main(String[] args) {
        System.out.println(isLinkedKey(""));
    }
}
