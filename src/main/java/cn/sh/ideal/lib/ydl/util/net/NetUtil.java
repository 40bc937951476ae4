/*
 * Scans the device's network interfaces for an IPv4 address to use as the local IP.
 */
package cn.sh.ideal.lib.ydl.util.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtil {

    /**
     * 本机第一个非回环的 IPv4 地址，没有时返回 null
     */
    public static String getLocalIp() {
        try {
            // The search follows the order in which interfaces and addresses are listed, so the
            // first match wins; IPv6 addresses and loopback addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
