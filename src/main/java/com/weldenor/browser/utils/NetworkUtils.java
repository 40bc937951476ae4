/*
 * Runs shell commands and returns their standard output, with getPingDelay building on this to
 * send one ping and read the round-trip time. Output lines are joined with no separator, so
 * parsing splits on "/" and "," across the whole joined text.
 */
package com.weldenor.browser.utils;

import com.weldenor.common.Logger.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class NetworkUtils {

    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * Runtime.exec(String) splits the text on whitespace, so quoted arguments are not kept
     * together. An exec failure is rethrown unchecked.
     */
    public static String doCommand(String str) {
        LogUtil.d(TAG, "do command: " + str);
        Process process;
        try {
            process = Runtime.getRuntime().exec(str);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return readOutput(process);
    }

    private static String doCommand(String[] command) {
        LogUtil.d(TAG, "do command: " + Arrays.toString(command));
        Process process;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return readOutput(process);
    }

    private static String readOutput(Process process) {
        BufferedReader successReader = null;
        String s = "";
        try {
            // Stdout is read to the end before waitFor, so a process filling its output pipe is
            // not left blocked while we wait for it to exit.
            successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";
            while ((line = successReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            successReader.close();
            process.waitFor();

            s = stringBuilder.toString();

        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            process.destroy();
            if(null != successReader) {
                try {
                    successReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return s;
    }

    /**
     * 对目标主机执行一次ping（-c 1，超时2秒），从 rtt 统计行中解析出平均延迟
     * @param cmd
     *            目标主机
     * @return 延迟（毫秒），失败时返回 -1
     */
    public static double getPingDelay(String cmd) {
        double delayTime = -1;

        // A host beginning with "-" would be parsed by ping as an option, so it returns -1 without
        // running anything. A null host is passed as the text "null".
        if(cmd != null && cmd.startsWith("-")) {
            return delayTime;
        }

        String content = doCommand(new String[]{"ping", "-c", "1", "-w", "2", String.valueOf(cmd)});

        // For example, if the only slashes come from a summary "min/avg/max/mdev =
        // 1.2/3.4/5.6/0.1", splitting gives index 4 = "3.4", the average.
        String[] phpArr = content.split("/");
        String[] aPackages = content.split(",");

        if(phpArr.length < 2) {
            return delayTime;
        }

        if(aPackages.length < 4) {
            return delayTime;
        }

        // Works only when the text before the first comma holds no other comma, so that index 1 is
        // the received-count field.
        if(" 0 received".equals(aPackages[1])) {
            return -1;
        }

        delayTime = Double.parseDouble(phpArr[4]);

        return delayTime;
    }
}
