/*
 * Reads the APM DNS selector on every call and logs it; only exactly "1" enables HTTP DNS.
 */
package com.syvetec.android.monitor.dns

import app.apm.ApmMonitor

object DnsSelector {

    fun isHttpDnsEnabled(): Boolean {
        val dnsSelectorStatus: String? = ApmMonitor.getDnsSelector()

        ApmMonitor.logInfo("DnsSelector#isHttpDNS result:$dnsSelectorStatus")

        return "1" == dnsSelectorStatus

    }

}
