/*
 * Resolves hostnames for OkHttp through the MSDK HTTP DNS resolver when no HTTP proxy system
 * properties are set. The resolver's answer is a semicolon-separated string; entries equal to "0"
 * are skipped and each remaining entry is parsed into an InetAddress. If the resolver is bypassed,
 * throws, returns nothing, or yields no parsable address, the lookup falls back to Dns.SYSTEM.
 */
package com.torsavex.awesome.network;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.msdk.dns.MSDKDnsResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class MsdkHttpDns implements Dns{
    private static final String logTag = "h";

    /**
     * 是否有设置代理
     */
    private boolean isProxySet() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // Both properties must be present; a host without a port, or a port without a host, counts
        // as no proxy.
        return host != null && port != null;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String ipsStr = null;
        boolean b = isProxySet();
        // With a proxy set or an empty hostname, ipsStr stays null and the method goes straight to
        // the system resolver.
        if(!b && !TextUtils.isEmpty(hostname)) {
            try {
                Log.e(logTag, "before http dns get ips");
                ipsStr = MSDKDnsResolver.getInstance().getAddrByName(hostname);
                Log.e(logTag, "after http dns get ips: " + ipsStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if(TextUtils.isEmpty(ipsStr)) {
            return Dns.SYSTEM.lookup(hostname);
        }
        String[] ips = ipsStr.split(";");
        if(ips.length > 0) {
            List<InetAddress> inetAddressList = new ArrayList<>(ips.length);
            for(String s : ips) {
                if(!"0".equals(s)) {
                    try {
                        // Entries that fail to parse are dropped silently, so one bad entry does
                        // not discard the others.
                        InetAddress inetAddress = InetAddress.getByName(s);
                        inetAddressList.add(inetAddress);
                    } catch (UnknownHostException e) {
                        //ignore
                    }
                }
            }
            // If every entry was "0" or unparsable, the list is empty and control falls through to
            // Dns.SYSTEM below.
            if(inetAddressList.size() > 0) {
                return inetAddressList;
            }
        }
        //出错
        return Dns.SYSTEM.lookup(hostname);
    }
}
