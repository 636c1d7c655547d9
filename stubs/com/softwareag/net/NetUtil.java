/*
 * Stand-in for the maker's networking library (com.softwareag.net), which is not
 * published: own code, only the members the project calls.
 */
package com.softwareag.net;

import java.net.InetAddress;

/**
 * Names of this machine.
 */
public class NetUtil {

    /**
     * A name for this machine that tells it from others: its host name, or its address
     * when the name cannot be found, or "localhost".
     */
    public static String getUniqueIPAddressName() {
        try {
            InetAddress a = InetAddress.getLocalHost();
            String n = a.getHostName();
            return n != null && n.length() > 0 ? n : a.getHostAddress();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
