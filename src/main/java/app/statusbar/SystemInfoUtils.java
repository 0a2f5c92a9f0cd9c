/*
 * Collects device, build and install facts: Build fields, data-partition space, network operator,
 * root and emulator hints, the debuggable flag and a per-install id. Most methods use the
 * application context from ContextHolder.
 */
package app.statusbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.UUID;

import app.util.ContextHolder;

/**
 * Facts about the device and the system it runs.
 */
public final class SystemInfoUtils {

    private SystemInfoUtils() {
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static long getTotalStorage() {
        // Measures the partition that holds app data, not shared storage; each call takes a fresh
        // StatFs reading.
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return fs.getTotalBytes();
    }

    public static long getAvailableStorage() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return fs.getAvailableBytes();
    }

    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) ContextHolder.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service the name is empty.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static boolean isRooted() {
        // The device counts as rooted when an su file exists in any of these three directories.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDebuggable() {
        return (ContextHolder.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isEmulator() {
        // Any one of these build markers is enough to count as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    /** An id made once for this install and kept in the app's preferences. */
    public static synchronized String getUdid() {
        // Synchronized so two first calls cannot each create and store a different id. apply
        // writes in the background, but later reads see the value at once, and clearing the app's
        // data produces a new id.
        SharedPreferences prefs = ContextHolder.getAppContext().getSharedPreferences("device_udid", Context.MODE_PRIVATE);
        String udid = prefs.getString("udid", null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString("udid", udid).apply();
        }
        return udid;
    }
}
