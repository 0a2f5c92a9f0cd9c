package com.torsavex.awesome.usercenter

import app.net.sign.RequestSigner

/**
 * Signs a user-center form: adds the app key and a timestamp, then the signature of all fields
 * made with the app secret.
 */
object UpgradeManager {
    @JvmStatic
    fun sign(map: MutableMap<String, Any>, appKey: String, appSecret: String) {
        map["appKey"] = appKey
        map["timestamp"] = (System.currentTimeMillis() / 1000).toString()
        map["signature"] = RequestSigner.sign(map, appSecret)
    }
}
