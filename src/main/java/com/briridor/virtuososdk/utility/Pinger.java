package com.briridor.virtuososdk.utility;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Names the provider of a non-cellular network from the reverse lookup of this device's address.
 */
public class Pinger {

    /**
     * @return the domain of this device's network address, or null if it has no name
     */
    public String providerfromPing() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isLoopback() || !nif.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    String name = address.getCanonicalHostName();
                    int dot = name.indexOf('.');
                    if (!name.equals(address.getHostAddress()) && dot > 0) {
                        return name.substring(dot + 1);
                    }
                }
            }
        } catch (Exception e) {
            // no name for this network
        }
        return null;
    }
}
