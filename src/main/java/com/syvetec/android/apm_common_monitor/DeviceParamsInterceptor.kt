/*
 * Gives SignatureInterceptor a fresh map of app and device values read from DeviceInfoManager on
 * each call, plus a fixed customerId. Because nothing is cached, values such as the network type
 * reflect the moment the request is built.
 */
package com.syvetec.android.apm_common_monitor

import com.torsavex.awesome.network.SignatureInterceptor
import app.device.DeviceInfoManager

class DeviceParamsInterceptor : SignatureInterceptor() {
    override fun getExtraParams(): Map<String, String> {
        val extraParams:MutableMap<String, String> = mutableMapOf()
        extraParams["versionId"] = DeviceInfoManager.getInstance().versionName
        extraParams["osv"] = DeviceInfoManager.getInstance().osVersion
        extraParams["customerId"] = "CUSTOMER_ID_PLACEHOLDER"
        // Width and height are joined by an uppercase "X", so 1080 by 2340 gives "1080X2340".
        extraParams["screenWH"] = DeviceInfoManager.getInstance().screenWidth.toString() + "X" + DeviceInfoManager.getInstance().screenHeight.toString()
        extraParams["model"] = DeviceInfoManager.getInstance().deviceModel
        extraParams["dpi"] = DeviceInfoManager.getInstance().densityDpi
        extraParams["net"] = DeviceInfoManager.getInstance().networkType
        extraParams["deviceId"] = DeviceInfoManager.getInstance().deviceId
        // The "platform" key carries the CPU info, not the OS name.
        extraParams["platform"] = DeviceInfoManager.getInstance().cpuInfo

        return extraParams
    }
}
