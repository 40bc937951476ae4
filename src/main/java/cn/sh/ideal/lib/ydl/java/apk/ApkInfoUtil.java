/*
 * Reads metadata from an APK file by running the bundled aapt tool with "dump badging" and parsing
 * its output line by line into an ApkInfoBean. readInfo picks each line's key and uses
 * parseKeyValuePairs or parseQuotedValues to pull values out. It then hands key and value to
 * setBeanField, which maps the key to a bean field by reflection. parsePackage2ApkInfo fills the
 * same bean from a single package line on its own. Error output from aapt is logged after standard
 * output has been read.
 */
package cn.sh.ideal.lib.ydl.java.apk;

import cn.sh.ideal.lib.ydl.java.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ApkInfoUtil {
    /**
     * Splits between quoted pairs and then on the first "=", stripping quotes:
     * "name='a.b' label='Lobby Screen'" gives {name=a.b, label=Lobby Screen}. A token without "="
     * throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> parseKeyValuePairs(String text) {
        Map<String, String> map = new HashMap<>();

        String[] strs = text.split("' ");
        for (String str : strs) {
            if (str.trim().length() > 0) {
                String[] tmp = str.trim().split("=", 2);
                map.put(tmp[0], tmp[1].replaceAll("'", ""));
            }
        }

        return map;
    }

    /**
     * Unknown keys, and fields that are neither String nor List, are skipped; an unknown key also
     * prints a stack trace. A null value leaves the field as it was.
     */
    private static void setBeanField(String key, String value, ApkInfoBean bean) {
        if (value == null) {
            return;
        }

        // "uses-permission" -> "usesPermission"
        int index = key.indexOf("-");
        // Only the first hyphen is folded: "launchable-activity" becomes "launchableActivity" and
        // "native-code" becomes "nativeCode".
        if (index > 0) {
            String t = key.substring(index + 1, index + 2).toUpperCase();
            key = key.substring(0, index) + t + key.substring(index + 2);
        }

        // Strips quotes left by callers that pass raw values, such as "'21'" from a sdkVersion
        // line.
        value = value.replaceAll("'", "");
        try {
            Field field = bean.getClass().getDeclaredField(key);
            field.setAccessible(true);
            Class fieldType = field.getType();
            // List fields get the value appended, so repeated lines accumulate; String fields are
            // overwritten, so the last line wins.
            if (fieldType == List.class) {
                List list = (List) field.get(bean);
                list.add(value);
            } else if (fieldType == String.class) {
                field.set(bean, value);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the text at odd indices after splitting on quotes: "'arm64-v8a' 'x86'" splits to "",
     * "arm64-v8a", " ", "x86", giving the two ABI names.
     */
    private static List<String> parseQuotedValues(String input) {
        List<String> result = new ArrayList<>();
        String[] str = input.split("'");

        for (int i = 0; i < str.length; i++) {
            if (i % 2 == 1) {
                result.add(str[i]);
            }
        }

        return result;
    }

    public static void main(String[] args) throws IOException {
        File file = new File("d:\\sample\\Desktop\\2a5b812be8277ae6f75b0fb736fab49a_72817400.apk");
        ApkInfoBean bean = ApkInfoUtil.readInfo(file);
        Log.w(bean.toString());
    }

    /**
     * Takes a line such as "package: name='a.b' versionCode='3'", splits the part after ": " on
     * spaces and each token on "=", and renames "name" to applicationId.
     */
    public static void parsePackage2ApkInfo(String content, ApkInfoBean bean) {
        if (!content.startsWith("package")) {
            return;
        }

        String[] tmp = content.split(": ");
        if (tmp.length == 2) {
            String[] value = tmp[1].split(" ");
            for (String s : value) {
                String[] kv = s.split("=");
                if ("name".equals(kv[0])) {
                    kv[0] = "applicationId";
                }
                try {
                    // Each token's key must match a bean field exactly; any other key prints a
                    // stack trace and the loop goes on.
                    Field filed = ApkInfoBean.class.getDeclaredField(kv[0]);
                    filed.setAccessible(true);
                    filed.set(bean, kv[1].replaceAll("'", ""));
                    filed.setAccessible(false);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param file Apk文件
     * @return ApkInfoBean解析好的apk包信息对象
     * @throws IOException io异常
     */
    public static ApkInfoBean readInfo(File file) throws IOException {
        // A missing file fails before any process is started; an unset os.name property fails with
        // a RuntimeException.
        if (!file.exists()) {
            throw new FileNotFoundException(String.format("找不到文件:%s", file.getAbsolutePath()));
        }

        String env = System.getProperty("os.name");
        if (env == null) {
            throw new RuntimeException("无法判断当前系统");
        }

        ApkInfoBean bean = new ApkInfoBean();
        // Linux gets the bundled aapt binary and every other system the .exe. A missing resource
        // throws NullPointerException. The URL is turned into a file path, so a folder with a
        // space (%20 in the URL) is found.
        String filPath = new File(URI.create(Objects.requireNonNull(ApkInfoUtil.class.getClassLoader())
                .getResource(env.toLowerCase().contains("linux") ? "aapt/aapt" : "aapt/aapt.exe").toString())).getPath();
        // Passing an argument array keeps a path that contains spaces as one argument.
        Process process = Runtime.getRuntime().exec(new String[]{
                filPath,
                "dump",
                "badging",
                file.getAbsolutePath()});
        try (BufferedReader stdin = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = stdin.readLine()) != null) {
                // aapt badging lines have the form "key:value"
                String[] elements = line.split(":");
                // Lines without a colon are skipped; for the rest, only the text up to the second
                // colon becomes the value.
                if (elements.length <= 1) {
                    continue;
                }

                String key = elements[0].trim(), value = elements[1].trim();
                // Most cases rewrite key and value and fall through to the single setBeanField
                // call after the switch; native-code and unrecognised keys continue past it.
                switch (key) {
                    case "package": {
                        Map<String, String> map = parseKeyValuePairs(value);
                        setBeanField("applicationId", map.get("name"), bean);
                        setBeanField("versionCode", map.get("versionCode"), bean);
                        setBeanField("versionName", map.get("versionName"), bean);
                        setBeanField("compileSdkVersion", map.get("compileSdkVersion"), bean);
                        // The codename is left for the shared call below, so a package line sets
                        // five fields.
                        value = map.get("compileSdkVersionCodename");
                        key = "compileSdkVersionCodename";
                        break;
                    }
                    case "launchable-activity": {
                        Map<String, String> map = parseKeyValuePairs(value);
                        setBeanField(key, map.get("name"), bean);
                        // The activity name is stored directly, and its label goes on to become
                        // appName.
                        value = map.get("label");
                        key = "appName";
                        break;
                    }
                    // These values arrive as quoted text like "'21'" and are passed as they are.
                    case "sdkVersion":
                    case "targetSdkVersion":
                        break;
                    case "uses-permission":
                        // From "name='android.permission.INTERNET'" this yields the bare
                        // permission name, which is appended to usesPermission.
                        value = parseKeyValuePairs(value).get("name");
                        break;
                    case "native-code": {
                        List<String> list = parseQuotedValues(value);
                        for (String na : list) {
                            setBeanField(key, na, bean);
                        }
                        continue;
                    }
                    default:
                        continue;
                }
                setBeanField(key, value, bean);
            }
        }

        // 获取系统处理时的错误日志
        try (BufferedReader error = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
            String line;
            while ((line = error.readLine()) != null) {
                Log.e(line);
            }
        }

        // Fields whose lines did not appear in aapt's output stay null or remain empty lists.
        return bean;
    }


}
