/*
 * Stand-in for the HTTPDNS SDK, which no registry serves: written from this app's calls only.
 * It answers from the system resolver, as the SDK's ';'-separated address list.
 */
package com.tencent.msdk.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public final class MSDKDnsResolver {

    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    /** The host's addresses joined by ';', or "0" when it does not resolve. */
    public String getAddrByName(String hostname) {
        try {
            List<String> ips = new ArrayList<>();
            for (InetAddress address : InetAddress.getAllByName(hostname)) {
                ips.add(address.getHostAddress());
            }
            return String.join(";", ips);
        } catch (UnknownHostException e) {
            return "0";
        }
    }
}
