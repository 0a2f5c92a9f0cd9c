/*
 * Supplies the device and app fields that SignatureInterceptor appends to every request URL and
 * also feeds into the signature. Each call reads fresh values from the DeviceInfoManager singleton
 * and returns a new map.
 */
package com.torsavex.awesome.network;

import java.util.HashMap;
import java.util.Map;

import app.device.DeviceInfoManager;

class CommonParamsInterceptor extends SignatureInterceptor {

    @Override
    protected Map<String, String> getExtraParams() {
        DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance();

        // A HashMap sets no iteration order, so these parameters reach the URL in an unspecified
        // order. The signature input is built as a map in computeSign, so entry order does not
        // matter there.
        Map<String, String> map = new HashMap<>();
        map.put("customerId", deviceInfoManager.getChannel());
        map.put("deviceId", deviceInfoManager.getDeviceId());
        map.put("dpi", deviceInfoManager.getDensity() + "");
        map.put("screenWH", deviceInfoManager.getScreenWidth()+ "x" + deviceInfoManager.getScreenHeight());
        map.put("osv", deviceInfoManager.getOsVersion());
        map.put("model", deviceInfoManager.getDeviceModel());
        map.put("platform", deviceInfoManager.getPlatform());
        map.put("versionId", deviceInfoManager.getVersionName());
        map.put("net", deviceInfoManager.getNetworkType());
        map.put("user_agent", deviceInfoManager.getCarrier());
        return map;
    }
}
