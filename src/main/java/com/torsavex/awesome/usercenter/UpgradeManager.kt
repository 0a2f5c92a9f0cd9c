package com.torsavex.awesome.usercenter

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs a user-center form: adds the app key and a timestamp, then "signature", the HMAC-SHA256
 * (hex) of all fields sorted by name and joined as name=value&..., keyed with the app secret.
 */
object UpgradeManager {
    @JvmStatic
    fun sign(map: MutableMap<String, Any>, appKey: String, appSecret: String) {
        map["appKey"] = appKey
        map["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        map.remove("signature")
        // Without a secret there is no key to sign with, and the form goes unsigned.
        if (appSecret.isEmpty()) {
            return
        }
        val text = map.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(appSecret.toByteArray(), "HmacSHA256"))
        map["signature"] = mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
