/*
 * Collects device facts: the first non-loopback IPv4 address found by walking the network
 * interfaces, and the manufacturer and model from Build.
 */
package com.tortetro.sdkcore.util;

import android.app.Activity;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 网络与设备信息
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * @return 本机第一个非回环的 IPv4 地址，没有时为空串
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are visited in system order, so the address returned
            // depends on that order when there are several.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4, so 16-byte IPv6 addresses are skipped.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // After a lookup failure, execution falls through to the empty result.
            LogUtil.w("NetworkUtil", e);
        }
        return "";
    }

    /**
     * @return 设备厂商与型号
     */
    public static String getDeviceName(Activity activity) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
