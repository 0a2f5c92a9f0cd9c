/*
 * Keeps process-wide device and app details in static fields and answers network and identity
 * queries through Android system services. init must run first: it stores the Application used by
 * getAPNType, isNetworkConnected and getUserAgent, reads the app's versionName and initializes
 * DeviceID with the app key. getAPNType and isNetworkConnected query the active network on every
 * call. getDeviceID caches a known ID in deviceId and PhoneInfoHelper.IMEI, and the plain getters
 * return stored fields.
 */
package com.cylavik.wx.deviceinfo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import tech.cylavik.component.network.PhoneInfoHelper;

public class DeviceInfo {

    /**
     * Null until init runs; while it is null, getAPNType returns "none" and isNetworkConnected
     * returns false.
     */
    private static Application appContext;
    private static String netType;
    private static String versionName;
    private static String userAgent;
    private static String deviceId;
    private static String platform;
    private static String model;
    private static String osv;
    private static int screenHeight;
    private static int screenWidth;
    private static float density;
    public static boolean sEnableDebug;

    public static String getAPNType() {
        // This local variable shadows the static netType field, so the result is never stored and
        // getNetType does not reflect it.
        String netType = "none";
        if (appContext != null) {
            ConnectivityManager connectMgr = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            // With no active network the result stays "none".
            if (info == null) {
                return netType;
            }
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int nSubType = info.getSubtype();
                TelephonyManager mTelephony = (TelephonyManager) appContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // && binds tighter than ||, so in the 3G and 2G tests the roaming check applies
                // only to EVDO_0 and CDMA. A roaming LTE connection matches none of the tests and
                // falls to the final else, which gives "2G".
                if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                        && !mTelephony.isNetworkRoaming()) {
                    netType = "4G";
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                        || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        && !mTelephony.isNetworkRoaming()) {
                    netType = "3G";
                } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                        || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                        || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                        && !mTelephony.isNetworkRoaming()) {
                    netType = "2G";
                } else {
                    // any other mobile subtype is reported as 2G too
                    netType = "2G";
                }
            } else if (nType == ConnectivityManager.TYPE_WIMAX) {
                netType = "WIMAX";
            } else if (nType == ConnectivityManager.TYPE_ETHERNET) {
                netType = "ETHERNET";
            } else if (nType == ConnectivityManager.TYPE_BLUETOOTH) {
                netType = "BLUETOOTH";
            } else if (nType == ConnectivityManager.TYPE_VPN) {
                netType = "VPN";
            } else if (nType == ConnectivityManager.TYPE_DUMMY) {
                netType = "DUMMY";
            } else if (nType == ConnectivityManager.TYPE_MOBILE_DUN) {
                netType = "MOBILE_DUN";
            } else {
                netType = "other";
            }
        }
        return netType;
    }

    public static float getDensity() {
        return density;
    }

    /**
     * Gets the device ID. When its source is known, the ID is cached and
     * also published as {@link PhoneInfoHelper#IMEI}.
     *
     * @return the device ID entity.
     */
    public static DeviceID.DeviceIDEntity getDeviceID() {
        DeviceID.DeviceIDEntity entity = DeviceID.getInstance()
                .getDeviceID();
        // An entity with an unknown source is still returned, but the cached deviceId and
        // PhoneInfoHelper.IMEI keep their earlier values.
        if (entity.mSource != DeviceID.IDSource.IDS_UNKNOWN) {
            PhoneInfoHelper.IMEI = deviceId = entity.mDeviceID;
        }
        return entity;
    }

    public static String getModel() {
        return model;
    }

    public static String getNetType() {
        return netType;
    }

    /**
     * 获取手机安卓系统版本
     */
    public static String getOsv() {
        return osv;
    }

    public static String getPlatform() {
        return platform;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static String getUserAgent() {
        // Prefers the WebView default user agent and falls back to the JVM http.agent property if
        // that call throws.
        String ua;
        try {
            ua = WebSettings.getDefaultUserAgent(appContext);
        } catch (Exception e) {
            ua = System.getProperty("http.agent");
        }
        // Appends " package/versionName"; for example, package com.example.app at version 1.2
        // yields "<base UA> com.example.app/1.2". If versionName was never set, string
        // concatenation writes "null" in its place.
        ua += " " + appContext.getPackageName() + "/" + versionName;
        return ua;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static void init(Application context, String appKey, boolean enableDebug) {
        appContext = context;
        try {
            // Flag 0 asks only for basic package info, which includes versionName.
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // versionName stays unset if the package cannot be looked up
        }
        // Passes the appContext stored above, so that assignment has to come before this call.
        DeviceID.getInstance().initialize(appContext, appKey);
        sEnableDebug = enableDebug;
    }

    public static boolean isEnableDebug() {
        return sEnableDebug;
    }

    public static boolean isNetworkConnected() {
        if (appContext != null) {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } else {
            return false;
        }
    }

}
