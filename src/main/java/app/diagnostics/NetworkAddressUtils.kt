package app.diagnostics

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.UnknownHostException
import java.util.Collections
import java.util.Locale

class NetworkAddressUtils {

    companion object {
        /**
         * Shared cache; an empty value means no address has been found yet, so later calls search
         * again.
         */
        @JvmStatic
        var localIp = ""

        /**
         * Returns the first non-loopback address of the requested family in interface order, or ""
         * when none matches or enumeration throws. For IPv6 it drops the zone suffix and
         * uppercases, e.g. "fe80::1%wlan0" becomes "FE80::1".
         */
        private fun findHostAddress(useIPv4: Boolean): String {
            return try {
                val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (intf in interfaces) {
                    val addrs = Collections.list(intf.inetAddresses)
                    for (addr in addrs) {
                        if (!addr.isLoopbackAddress) {
                            val hostAddress = addr.hostAddress
                            if (TextUtils.isEmpty(hostAddress)) {
                                continue
                            }
                            val isIPv4 = isIpv4Address(hostAddress)
                            if (useIPv4) {
                                if (isIPv4) {
                                    return hostAddress
                                }
                            } else if (!isIPv4) {
                                // strip the IPv6 zone suffix
                                val delim = hostAddress.indexOf('%')
                                return if (delim < 0) {
                                    hostAddress.uppercase(Locale.getDefault())
                                } else {
                                    hostAddress.substring(0, delim).uppercase(Locale.getDefault())
                                }
                            }
                        }
                    }
                }
                ""
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        private fun isIpv4Address(input: String): Boolean {
            return input.matches("^([0-9]{1,3}\\.){3}[0-9]{1,3}$".toRegex())
        }

        fun getLocalIpAddress(context: Context): String {
            // A cached value is returned without checking current connectivity.
            if (!TextUtils.isEmpty(localIp)) {
                return localIp
            }
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                try {
                    val hostAddress = findHostAddress(true)
                    // An empty search result is stored as "", so the cache stays unset.
                    localIp = if (hostAddress.isEmpty()) "" else InetAddress.getByName(hostAddress).hostAddress
                    return if (TextUtils.isEmpty(localIp)) {
                        "0.0.0.0"
                    } else {
                        localIp
                    }
                } catch (e: UnknownHostException) {
                    e.printStackTrace()
                }
                "0.0.0.0"
            } else {
                "0.0.0.0"
            }
        }
    }
}
