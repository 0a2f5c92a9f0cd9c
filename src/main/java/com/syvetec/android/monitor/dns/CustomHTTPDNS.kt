/*
 * Implements OkHttp's Dns. It resolves through the Tencent MSDK HTTP DNS resolver when DnsSelector
 * enables it and no JVM HTTP proxy properties are set; otherwise it uses Dns.SYSTEM. A lookup
 * records its timing and result in one or two LookupRecord values, one for the system lookup and
 * one for HTTP DNS. commitTrack sends them to ApmMonitor and StatisticTrack at most once per
 * lookup. When the system lookup throws, nothing is reported and the exception reaches OkHttp.
 */
package com.syvetec.android.monitor.dns

import android.text.TextUtils
import app.apm.ApmMonitor
import com.cylavik.statistic.StatisticTrack
import com.tencent.msdk.dns.MSDKDnsResolver
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import org.json.JSONObject

/**
 * 通过CustomHTTPDNS,动态切换DNS
 */
class CustomHTTPDNS : Dns {
    companion object

    /**
     * Mutable record of one lookup attempt; -1 and "-" mean not set.
     */
    data class LookupRecord(
        val hostname: String = "-",
        var startTS: Long = -1,
        var endTS: Long = -1,
        var status: Int = -1,
        var ip: String = "-"
    ) {

        override fun toString(): String {
            val jsonObject = JSONObject()
            jsonObject.put("hostname", hostname)
            // Cost is only reported when both timestamps are positive. For example, startTS 1000
            // and endTS 1250 give 250; a zero or -1 on either side gives -1.
            val cost = if (startTS > 0L && endTS > 0L) {
                endTS - startTS
            } else {
                -1L
            }
            jsonObject.put("cost", cost)
            jsonObject.put("result", ip)
            jsonObject.put("status", status)
            return jsonObject.toString()
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // Read on each lookup, so a change in the selector takes effect on the next resolution.
        val isHttpDNS = DnsSelector.isHttpDnsEnabled()
        var localMonitor = LookupRecord(hostname)
        if (!isHttpDNS) {
            return lookupAddressesTimed(localMonitor, isHttpDNS, null) {
                Dns.SYSTEM.lookup(hostname)
            }
        }
        var httpDNSMonitor = LookupRecord(hostname)
        var IPString: String? = null
        // HTTP DNS is skipped when both proxy properties are set. httpDNSMonitor then stays at its
        // defaults and is reported with status -1.
        if (!isProxyConfigured()) {//有代理不使用 httpdns
            if (!TextUtils.isEmpty(hostname)) {
                try {
                    // If the resolver throws, startTS is already set but endTS stays -1, so the
                    // reported cost is -1. The lookup then falls through to the system.
                    IPString = lookupStringTimed(httpDNSMonitor) {
                        MSDKDnsResolver.getInstance().getAddrByName(hostname)
                    }
                } catch (e: Exception) {
                    IPString = null
                }
            }

        }
        if (!TextUtils.isEmpty(IPString)) {
            // The resolver's answer is read as ";"-separated entries. Entries equal to "0" and
            // entries that throw UnknownHostException are dropped. For example, "A;0;B" yields at
            // most two addresses.
            val ipStrings = IPString!!.split(";")
            if (ipStrings.isNotEmpty()) {
                val result = mutableListOf<InetAddress>()
                for (ipStr in ipStrings) {
                    if ("0" == ipStr) {
                        continue
                    }
                    try {
                        result.add(InetAddress.getByName(ipStr))
                    } catch (e: UnknownHostException) {
                    }

                }

                // Status 1 makes commitTrack report effected_dns as HTTP. localMonitor is sent
                // with its default values because no system lookup ran.
                if (result.size > 0) {
                    httpDNSMonitor.status = 1
                    commitTrack(isHttpDNS, localMonitor, httpDNSMonitor)
                    return result
                } else {
                    // A zero startTS forces a reported cost of -1 when the HTTP answer gave no
                    // usable address; the raw string stays in ip.
                    httpDNSMonitor.startTS = 0L
                }
            }
        }
        return lookupAddressesTimed(localMonitor, isHttpDNS, httpDNSMonitor) {
            Dns.SYSTEM.lookup(hostname)
        }
    }

    private fun commitTrack(
        isHttpDNS: Boolean,
        localMonitor: LookupRecord,
        httpDNSMonitor: LookupRecord?
    ) {
        ApmMonitor.logInfo(
            "[CustomHTTPDNS-commitTrack]" +
                    " isHttpDNS:$isHttpDNS," +
                    " localMonitor:$localMonitor," +
                    " httpMonitor:$httpDNSMonitor" +
                    ""
        )
        // httpDNSMonitor is null only on the path where HTTP DNS is disabled; it is then reported
        // as "-" and effected_dns is LOCAL.
        StatisticTrack("csp-native-android-monitor-dns")
            .putParams("sp_dns_selector", isHttpDNS.toString())
            .putParams("effected_dns", if (httpDNSMonitor?.status == 1) "HTTP" else "LOCAL")
            .putParams("local_dns", localMonitor.toString())
            .putParams("http_dns", httpDNSMonitor?.toString() ?: "-")
            .asyncCommit()
    }

    private fun lookupAddressesTimed(
        localMonitor: LookupRecord,
        isHttpDNS: Boolean,
        httpDNSMonitor: LookupRecord?,
        block: () -> List<InetAddress>
    ): List<InetAddress> {
        // If block throws, endTS and status stay unset and commitTrack is not reached.
        localMonitor.startTS = System.currentTimeMillis()
        val result: List<InetAddress> = block()
        localMonitor.endTS = System.currentTimeMillis()
        localMonitor.ip = result.toString()
        // An empty result gives status 0 and a non-empty one gives 1; ip holds the list's
        // toString.
        localMonitor.status = if (result.isNotEmpty()) 1 else 0
        commitTrack(isHttpDNS, localMonitor, httpDNSMonitor)
        return result
    }

    private fun lookupStringTimed(
        localMonitor: LookupRecord,
        block: () -> String
    ): String {
        // Only the timing and the raw string are recorded; status is left for lookup to set when
        // the string yields addresses.
        localMonitor.startTS = System.currentTimeMillis()
        val result: String = block()
        localMonitor.endTS = System.currentTimeMillis()
        localMonitor.ip = result
        return result
    }

    private fun isProxyConfigured(): Boolean {
        // Only these two JVM system properties are checked, and both must be non-null.
        val proxyHost = System.getProperty("http.proxyHost")
        val proxyPort = System.getProperty("http.proxyPort")
        return proxyHost != null && proxyPort != null
    }
}
