/*
 * Stand-in for the maker's networking library (com.softwareag.net), which is not
 * published: own code, only the members the project calls.
 */
package com.softwareag.net;

/**
 * Joins and splits "host:port" strings. An IPv6 address is written in brackets
 * ("[::1]:5555"), so its colons are not taken for the port separator.
 */
public class IPAddressUtil {

    public static String concatHostAndPortString(String host, int port) {
        return concatHostAndPortString(host, String.valueOf(port));
    }

    public static String concatHostAndPortString(String host, String port) {
        String h = host == null ? "" : host;
        if (h.indexOf(':') >= 0 && !h.startsWith("["))
            h = "[" + h + "]";
        return port == null || port.length() == 0 ? h : h + ":" + port;
    }

    /**
     * Splits "host:port", "[v6addr]:port", a bare host or a bare IPv6 address.
     *
     * @return { host, port }; the port is null when there is none. Brackets are removed.
     */
    public static String[] splitHostAndPortString(String hostPort) {
        String[] r = new String[2];
        if (hostPort == null)
            return r;
        String s = hostPort.trim();
        if (s.startsWith("[")) {
            int close = s.indexOf(']');
            if (close > 0) {
                r[0] = s.substring(1, close);
                if (close + 1 < s.length() && s.charAt(close + 1) == ':')
                    r[1] = s.substring(close + 2);
                return r;
            }
        }
        int first = s.indexOf(':');
        int last = s.lastIndexOf(':');
        if (first >= 0 && first == last) {
            r[0] = s.substring(0, first);
            r[1] = s.substring(first + 1);
        } else {
            // no colon, or an unbracketed IPv6 address
            r[0] = s;
        }
        return r;
    }
}
