/*
 * Static helpers that keep no state. Brand and model are read through SystemInfoUtils, the version
 * comes from the package manager, the network type from ConnectivityManager, and each nonce is a
 * new random UUID.
 */
package app.net.sign;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

import app.statusbar.SystemInfoUtils;

/**
 * The device facts LoginParams sends with a staff login: brand, model, app version, network type,
 * and a fresh nonce.
 */
public final class DeviceInfoUtil {

    private DeviceInfoUtil() {
    }

    public static String getDeviceBrand() {
        return SystemInfoUtils.getBrand();
    }

    public static String getDeviceModel() {
        return SystemInfoUtils.getModel();
    }

    public static String getAppVersion(Context context) {
        try {
            // Returns "" instead of throwing when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** "wifi", "mobile", "other", or "none" without a connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both count as "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any other connected type, such as Ethernet, gives "other".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public static String createNonce() {
        // Removing the dashes leaves the random UUID's 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
