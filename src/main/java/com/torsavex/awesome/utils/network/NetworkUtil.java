/*
 * Classifies the device's current network into a NetType value and answers related connectivity
 * questions. isMobileNetwork builds on getNetType2, isWapProxy builds on isMobileNetwork plus the
 * active NetworkInfo, and openConnection uses isWapProxy to decide whether an HttpURLConnection
 * goes through the system default HTTP proxy. The only shared state is appContext, read once from
 * the AppContext singleton during class initialization, so that singleton must already hold a
 * context before any member here is first used.
 */
package com.torsavex.awesome.utils.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import common.AppContext;

import app.util.ContextHolder;
import app.util.PermissionUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * The ConnectivityManager queries below need the network-state permission; lint's check for it is
 * silenced for the whole class, so the app manifest has to declare it.
 */
@SuppressLint("MissingPermission")
public final class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    /**
     * Captured once when the class initializes and reused by every call; getActiveNetworkInfo2
     * instead asks the Application for its service.
     */
    private static final Context appContext = AppContext.getInstance().getContext();

    @SuppressLint("MissingPermission")
    private static NetworkInfo getActiveNetworkInfo2() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) AppContext.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Picks one of two strategies by API level: outside API 24–25 it reads the legacy NetworkInfo
     * type and subtype, on API 24–25 it reads NetworkCapabilities transports and the
     * TelephonyManager data type. For example SDK 30 is above N_MR1 and takes the legacy path,
     * while SDK 24 takes the capabilities path.
     */
    public static NetType getNetType2() {
        NetType netType = NetType.NET_UNKNOWN;

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        int sdkVersion = Build.VERSION.SDK_INT;

        // True for every level except N and N_MR1 inclusive.
        if (sdkVersion < Build.VERSION_CODES.N || sdkVersion > Build.VERSION_CODES.N_MR1) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // A missing or idle active network yields NET_UNKNOWN on this path, whereas the
            // capabilities path returns NET_NO_CONNECT for the same situation.
            if (info == null || !info.isConnectedOrConnecting()) {
                return netType;
            }

            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return NetType.NET_WIFI;
            } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                return NetType.NET_ETHERNET;
            } else if (type == ConnectivityManager.TYPE_VPN) {
                return NetType.NET_VPN;
            } else if (type == ConnectivityManager.TYPE_BLUETOOTH) {
                return NetType.NET_BLUETOOTH;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // Only the subtypes listed map to a generation; any other subtype, including an
                // unknown one, becomes NET_MOBILE_UNKNOWN.
                int subType = info.getSubtype();
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NetType.NET_MOBILE_5G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NetType.NET_MOBILE_4G;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NetType.NET_MOBILE_2G;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return NetType.NET_MOBILE_3G;
                    default:
                        return NetType.NET_MOBILE_UNKNOWN;
                }
            }

            // Any other legacy type, such as one not tested above, falls through to NET_UNKNOWN.
            return netType;
        } else {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            // Either value missing is reported as NET_NO_CONNECT.
            if (network == null || networkCapabilities == null) {
                Log.d("Utils", "Network or NetworkCapabilities is null");
                return NetType.NET_NO_CONNECT;
            }

            // Transports are tested in this order and the first match wins, so a network reporting
            // both cellular and VPN transports is classified as mobile, not VPN.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                netType = NetType.NET_WIFI;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // Without READ_PHONE_STATE the generation cannot be read, so only the generic
                // NET_MOBILE is returned.
                if (!PermissionUtils.isPermissionGranted(ContextHolder.getAppContext(), Manifest.permission.READ_PHONE_STATE)) {
                    return netType = NetType.NET_MOBILE;
                }

                TelephonyManager telManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                // In this branch sdkVersion is always N or N_MR1, so the type is read from
                // TelephonyManager.
                int type = sdkVersion >= Build.VERSION_CODES.N ? telManager.getDataNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;

                // Zero is TelephonyManager's unknown network type, reported as the generic
                // NET_MOBILE rather than NET_MOBILE_UNKNOWN.
                if (type == 0) {
                    return netType = NetType.NET_MOBILE;
                } else {
                    Log.d("Utils", "getNetworkType type  ==" + type);
                }
                // Groups the raw data network type codes into generations; any code not listed is
                // logged and becomes NET_MOBILE_UNKNOWN.
                switch (type) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        netType = NetType.NET_MOBILE_2G;
                        break;

                    case 13:
                        netType = NetType.NET_MOBILE_4G;
                        break;

                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        netType = NetType.NET_MOBILE_3G;
                        break;

                    case 20:
                        netType = NetType.NET_MOBILE_5G;
                        break;

                    default:
                        Log.d("Utils", "getDataNetworkType type err ");
                        netType = NetType.NET_MOBILE_UNKNOWN;
                        break;
                }
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                netType = NetType.NET_BLUETOOTH;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                netType = NetType.NET_VPN;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                netType = NetType.NET_ETHERNET;
            } else {
                // No recognised transport leaves netType at NET_UNKNOWN.
                Log.d("Utils", "NetworkCapabilities type err");
            }

            return netType;
        }
    }

    /**
     * Whether the network is valid
     *
     * @return true   the valid
     */
    public static boolean isNetworkConnected() {
        // Only a fully connected active network counts; a connecting one returns false, unlike
        // getNetType2's legacy path, which accepts connecting.
        NetworkInfo info = getActiveNetworkInfo2();
        return info != null && info.isConnected();
    }

    /**
     * True for the generic mobile value and all five generation values, so the result depends on
     * the same API-level split as getNetType2.
     */
    public static boolean isMobileNetwork() {
        NetType netType = getNetType2();

        return netType == NetType.NET_MOBILE ||
                netType == NetType.NET_MOBILE_2G ||
                netType == NetType.NET_MOBILE_3G ||
                netType == NetType.NET_MOBILE_4G ||
                netType == NetType.NET_MOBILE_5G ||
                netType == NetType.NET_MOBILE_UNKNOWN;
    }

    /**
     * Scans every network the system knows, not just the active one, and returns on the first in
     * CONNECTED state; any exception is logged and reported as false.
     */
    public static boolean hasConnectedNetwork() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo info = connectivityManager.getNetworkInfo(network);
                if (info != null && info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * Checked only on mobile networks: true when the active network's extra info contains "wap" in
     * any letter case, e.g. an extra info string containing "WAP" matches.
     */
    public static boolean isWapProxy() {
        if (isMobileNetwork()) {
            ConnectivityManager manger = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manger.getActiveNetworkInfo();
            if (null != info) {
                String host = info.getExtraInfo();
                if (!TextUtils.isEmpty(host) && host.toLowerCase().contains("wap")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A malformed string makes the URL constructor throw MalformedURLException, which is an
     * IOException.
     */
    public static HttpURLConnection openUrlConnection(String url) throws IOException {
        return openConnection(new URL(url));
    }

    /**
     * Only creates the connection object; no request is sent, so callers still configure and
     * connect it.
     */
    public static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection conn;
        if (isWapProxy()) {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            //对于获取不到代理host或者port的情况，走默认
            if (TextUtils.isEmpty(host) || port == -1) {
                conn = (HttpURLConnection) url.openConnection();
            } else {
                // Routes the connection through an HTTP proxy at the system default host and port.
                conn = (HttpURLConnection) url.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                        new InetSocketAddress(host, port)));
            }
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        return conn;
    }

    /**
     * Each value carries a numeric code and a text description; the mobile generations use codes
     * 21–25 beside the generic mobile code 2. Declaration order differs from code order, so
     * ordinal() is not the same as getNetType().
     */
    public enum NetType {
        /**
         * No-connect
         */
        NET_NO_CONNECT(0, "no-connect"),

        /**
         * WIFI
         */
        NET_WIFI(1, "wifi"),

        /**
         * Mobile
         */
        NET_MOBILE(2, "mobile"),

        /**
         * Mobile 2G
         */
        NET_MOBILE_2G(21, "mobile-2g"),

        /**
         * Mobile 3G
         */
        NET_MOBILE_3G(22, "mobile-3g"),

        /**
         * Mobile 4G
         */
        NET_MOBILE_4G(23, "mobile-4g"),

        /**
         * Mobile 5G
         */
        NET_MOBILE_5G(24, "mobile-5g"),

        /**
         * Mobile unknown
         */
        NET_MOBILE_UNKNOWN(25, "mobile-unknown"),

        /**
         * Bluetooth
         */
        NET_BLUETOOTH(3, "bluetooth"),

        /**
         * VPN
         */
        NET_VPN(4, "vpn"),

        /**
         * Ethernet
         */
        NET_ETHERNET(5, "ethernet"),

        /**
         * Unknown
         */
        NET_UNKNOWN(-1, "unknown");

        private final int netType;
        private final String netTypeDesc;

        NetType(int netType, String netTypeDesc) {
            this.netType = netType;
            this.netTypeDesc = netTypeDesc;
        }

        public int getNetType() {
            return this.netType;
        }

        public String getNetTypeDesc() {
            return this.netTypeDesc;
        }
    }
}
