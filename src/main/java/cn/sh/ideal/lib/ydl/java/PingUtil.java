/*
 * Checks whether a host answers by running the system ping binary with one request and reading its
 * exit status.
 */
package cn.sh.ideal.lib.ydl.java;

import java.io.IOException;

/**
 * 测试网络
 */
public class PingUtil {
    public static void main(String[] args) {
        boolean b = pingIpAddress("192.168.1.1");
        System.out.println(b);
    }
    /**
     * ping ip 地址
     *
     * @param ipAddress 要 ping 的 ip地址
     * @return true：连接成功，false：连接失败
     */
    public static boolean pingIpAddress(String ipAddress) {

        try {
            // 地址作为单独参数传入，不会被拆分成额外的命令参数
            Process process = Runtime.getRuntime()
                    .exec(new String[]{"/system/bin/ping", "-c", "1", "-w", "100", ipAddress});
            // Blocks until ping exits; status 0 means a reply arrived. A failure to start or an
            // interrupt falls through to false.
            final int status = process.waitFor();
            return status == 0;

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

}
