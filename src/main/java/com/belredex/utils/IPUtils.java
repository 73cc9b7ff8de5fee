package com.belredex.utils;

/**
 * Splits a LAN server address such as "http://192.168.1.20:51985/qd" or "192.168.1.20:51985".
 */
public class IPUtils {

    private static String hostAndPort(String address) {
        String s = address.trim();
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        }
        int slash = s.indexOf('/');
        return slash >= 0 ? s.substring(0, slash) : s;
    }

    /** The four IPv4 octets, or null when the host is not a dotted IPv4 address. */
    public static int[] getIpAddressArrays(String address) {
        if (address == null) {
            return null;
        }
        String host = hostAndPort(address);
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        String[] parts = host.split("\\.");
        if (parts.length != 4) {
            return null;
        }
        int[] ip = new int[4];
        try {
            for (int i = 0; i < 4; i++) {
                ip[i] = Integer.parseInt(parts[i]);
                if (ip[i] < 0 || ip[i] > 255) {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return ip;
    }

    /** The port text, "80" when the address names none. */
    public static String getPort(String address) {
        String host = hostAndPort(address);
        int colon = host.indexOf(':');
        return colon >= 0 && colon < host.length() - 1 ? host.substring(colon + 1) : "80";
    }
}
