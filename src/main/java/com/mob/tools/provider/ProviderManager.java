/*
 * Keeps one process-wide manager that hands out Provider instances with fallbacks.
 * getPrimaryProvider gives the net provider once created, else the default; getCustomProvider
 * gives the custom one, else the current, else the default. The default is a NullProvider
 * answering its overridden queries with empty values, so callers get a non-null object before any
 * real provider is chosen. Providers are created lazily with the application context kept by the
 * first getInstance call given a non-null context. switchProvider sets the current provider,
 * creates the net provider, prepares the new one and starts RefreshTask.
 */
package com.mob.tools.provider;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Provider管理器
 */
public class ProviderManager {
    /**
     * Created eagerly at class load; getInstance always returns this instance.
     */
    private static ProviderManager pm = new ProviderManager();

    //Provider实例
    private volatile Provider currentProvider;
    /**
     * Each provider field is volatile so an instance set or lazily created on one thread is seen
     * by others.
     */
    private volatile Provider defaultProvider;
    private volatile Provider fallbackProvider;
    private volatile Provider netProvider;
    private volatile Provider customProvider;

    //上下文，整个管理器服务只会使用一个
    private volatile Context appContext;

    public static ProviderManager getInstance(Context context) {
        // Only the first non-null context is kept, as its application context, so an Activity
        // passed in is never retained; providers created before that receive a null context.
        if (pm.appContext == null && context != null) {
            pm.appContext = context.getApplicationContext();
        }
        return pm;
    }

    /**
     * 获得首选数据提供者{@link Provider}
     *
     * @return 首选数据提供者
     */
    public Provider getPrimaryProvider() {
        // netProvider is set only by getNetProvider, including through switchProvider, so until
        // then the primary provider is the NullProvider default.
        if (netProvider == null) {
            return getDefaultProvider();
        }
        return netProvider;
    }

    /**
     * 获得默认数据提供者{@link Provider}
     *
     * @return 默认数据提供者
     */
    public Provider getDefaultProvider() {
        // Created on first use with whatever appContext holds at that moment, and reused
        // afterwards.
        if (defaultProvider == null) {
            defaultProvider = new NullProvider(appContext);
        }
        return defaultProvider;
    }

    /**
     * 获得辅助数据提供者{@link Provider}
     *
     * @return 辅助数据提供者
     */
    public Provider getFallbackProvider() {
        // The fallback is a plain BaseProvider, not the NullProvider, created once and reused.
        if (fallbackProvider == null) {
            fallbackProvider = new BaseProvider(appContext);
        }
        return fallbackProvider;
    }

    public Provider getNetProvider() {
        if (netProvider == null) {
            netProvider = new NetProvider(appContext);
        }
        return netProvider;
    }

    public Provider getCustomProvider() {
        if (customProvider == null) {
            // With no custom provider set this resolves through getCurrentProvider, giving the
            // switched-in provider or the default.
            return getCurrentProvider();
        }
        return customProvider;
    }

    //切换当前Provider
    public CountDownLatch switchProvider(Provider provider) {
        // A null provider makes getCurrentProvider fall back to the default and skips prepare, but
        // RefreshTask still starts and its latch is returned.
        currentProvider = provider;
        //预加载首选数据提供者
        getNetProvider();
        if (provider != null) {
            provider.prepare();
        }
        return RefreshTask.getInstance(appContext).start();
    }

    public boolean setCustomProvider(Provider provider) {
        // Accepts null, which clears the custom provider so getCustomProvider falls back again;
        // always returns true.
        customProvider = provider;
        return true;
    }

    /**
     * 获得当前数据提供者{@link Provider}
     *
     * @return 当前数据提供者
     */
    public Provider getCurrentProvider() {
        if (currentProvider == null) {
            return getDefaultProvider();
        }
        return currentProvider;
    }

    /**
     * Answers each overridden query with an empty value: false for flags, null for strings, arrays
     * and collections, and -1 for numeric readings, so callers must treat -1 and null as unknown.
     */
    public static class NullProvider extends BaseProvider {

        public NullProvider(Context context) {
            super(context);
        }

        /**
         * Still calls the callback, with an empty pooled Message, so a caller waiting on
         * requestData is answered at once.
         */
        @Override
        public void requestData(Handler.Callback callback) {
            if (callback != null) {
                callback.handleMessage(Message.obtain());
            }
        }

        @Override
        public boolean isEnabled(String key) {
            // No key is ever reported enabled.
            return false;
        }

        /**
         * The environment checks below answer false, so the device reads as not debuggable, not an
         * emulator, not rooted, and without proxy or VPN.
         */
        @Override
        public boolean isDebuggable() {
            return false;
        }

        @Override
        public boolean isEmulator() {
            return false;
        }

        @Override
        public boolean isRooted() {
            return false;
        }

        @Override
        public boolean isProxyEnabled() {
            return false;
        }

        @Override
        public boolean isVpnEnabled() {
            return false;
        }

        /**
         * The state flags that follow, from SIM readiness to charging, are false too and cannot be
         * told apart from a real false.
         */
        @Override
        public boolean isSimReady() {
            return false;
        }

        @Override
        public boolean isWifiEnabled() {
            return false;
        }

        @Override
        public boolean isBluetoothEnabled() {
            return false;
        }

        @Override
        public boolean isLocationEnabled() {
            return false;
        }

        @Override
        public boolean isScreenLocked() {
            return false;
        }

        @Override
        public boolean isCharging() {
            return false;
        }

        /**
         * Identity strings from here on return null rather than an empty string, so callers must
         * null-check before use.
         */
        @Override
        public String getModel() {
            return null;
        }

        @Override
        public String getBrand() {
            return null;
        }

        @Override
        public String getManufacturer() {
            return null;
        }

        @Override
        public String getOsVersion() {
            return null;
        }

        @Override
        public String[] getDnsServers() {
            return null;
        }

        @Override
        public String[] getAbis() {
            return null;
        }

        @Override
        public String getDeviceKey() {
            return null;
        }

        @Override
        public String getCarrier() {
            return null;
        }

        @Override
        public String getCarrierName() {
            return null;
        }

        @Override
        public String getSimSerial() {
            return null;
        }

        @Override
        public String getImsi() {
            return null;
        }

        @Override
        public String getImei() {
            return null;
        }

        @Override
        public String getSerialNumber() {
            return null;
        }

        @Override
        public String getAndroidId() {
            return null;
        }

        /**
         * The force flag is ignored; null comes back either way.
         */
        @Override
        public String getDeviceId(boolean force) {
            return null;
        }

        @Override
        public String getAdvertisingId(boolean force) {
            return null;
        }

        @Override
        public String getOaid(boolean force) {
            return null;
        }

        /**
         * Returns null, not an empty list.
         */
        @Override
        public List<String> getValues(String key) {
            return null;
        }

        /**
         * No permission is reported as granted.
         */
        @Override
        public boolean hasPermission(String key) {
            return false;
        }

        /**
         * -1 marks each numeric radio and screen reading from here on as unavailable.
         */
        @Override
        public int getSignalStrength() {
            return -1;
        }

        @Override
        public int getCellId() {
            return -1;
        }

        @Override
        public int getLocationAreaCode() {
            return -1;
        }

        @Override
        public int getMcc() {
            return -1;
        }

        @Override
        public int getMnc() {
            return -1;
        }

        @Override
        public int getScreenWidth() {
            return -1;
        }

        @Override
        public int getScreenHeight() {
            return -1;
        }

        @Override
        public int getDensity() {
            return -1;
        }

        @Override
        public String getSystemProperty(String value) {
            return null;
        }

        @Override
        public String getSetting(String key) {
            return null;
        }

        /**
         * All three arguments are ignored and no location is returned.
         */
        @Override
        public Location getLocation(int location, int timeout, boolean onlyNetwork) {
            return null;
        }

        /**
         * Battery level and status are -1 as well, not a percentage or a status code.
         */
        @Override
        public int getBatteryLevel() {
            return -1;
        }

        @Override
        public int getBatteryStatus() {
            return -1;
        }

        @Override
        public int getSimState() {
            return -1;
        }

        /**
         * Network interfaces, traffic and data usage come back null rather than empty.
         */
        @Override
        public ArrayList<ArrayList<String>> getNetworkInterfaces() {
            return null;
        }

        @Override
        public HashMap<String, HashMap<String, Long>> getTrafficStats() {
            return null;
        }

        @Override
        public HashMap<String, Long> getDataUsage() {
            return null;
        }

        /**
         * -1 instead of a platform level makes any comparison such as getSdkVersion() >= 21 false.
         */
        @Override
        public int getSdkVersion() {
            return -1;
        }

        @Override
        public String getSsid() {
            return null;
        }

        @Override
        public String getBssid() {
            return null;
        }

        @Override
        public String getMacAddress() {
            return null;
        }

        /**
         * ADB is reported as off.
         */
        @Override
        public boolean isAdbEnabled() {
            return false;
        }

        @Override
        public ArrayList<HashMap<String, String>> getSensors() {
            return null;
        }

        @Override
        public HashMap<String, Object> getCurrentWifi() {
            return null;
        }

        @Override
        public HashMap<String, Object> getStorageInfo() {
            return null;
        }

        @Override
        public HashMap<String, String> getBuildProperties() {
            return null;
        }

        @Override
        public String getIpAddress() {
            return null;
        }

        /**
         * Package and app details are null, as with the device strings above.
         */
        @Override
        public String getHostPackageName() {
            return null;
        }

        @Override
        public String getAppName() {
            return null;
        }

        @Override
        public String getAppVersionName() {
            return null;
        }

        @Override
        public String getInstallerName() {
            return null;
        }

        @Override
        public String getLanguage() {
            return null;
        }

        @Override
        public String getTimezone() {
            return null;
        }

        @Override
        public HashMap<String, Object> getMemoryStats() {
            return null;
        }

        @Override
        public String getCountry() {
            return null;
        }

        @Override
        public String getScreenSize() {
            return null;
        }

        @Override
        public String getCpuInfo() {
            return null;
        }

        @Override
        public String getMemoryInfo() {
            return null;
        }

        @Override
        public HashMap<String, Object> getCellInfo() {
            return null;
        }

        @Override
        public ArrayList<HashMap<String, Object>> getNeighboringCells() {
            return null;
        }

        @Override
        public ArrayList<HashMap<String, Object>> getInstalledApps() {
            return null;
        }

        /**
         * Reports the app as not in the foreground.
         */
        @Override
        public boolean isForeground() {
            return false;
        }

        @Override
        public ArrayList<HashMap<String, Object>> getWifiScanResults() {
            return null;
        }

        @Override
        public ArrayList<HashMap<String, String>> getAccounts() {
            return null;
        }

        @Override
        public ArrayList<HashMap<String, String>> getInputMethods() {
            return null;
        }

        @Override
        public String getBaseband() {
            return null;
        }

        @Override
        public String getKernelVersion() {
            return null;
        }

        @Override
        public String getBootId() {
            return null;
        }

        @Override
        public HashMap<String, Object> getScreenInfo() {
            return null;
        }

        @Override
        public String getNetworkType() {
            return null;
        }

        @Override
        public HashMap<String, Object> getBatteryInfo() {
            return null;
        }

        @Override
        public ArrayList<HashMap<String, Object>> getRunningApps() {
            return null;
        }

        /**
         * The force flag is ignored here as well.
         */
        @Override
        public ArrayList<HashMap<String, String>> getApps(boolean force) {
            return null;
        }

        /**
         * The android flag does not change the result.
         */
        @Override
        public String getDeviceType(boolean android) {
            return null;
        }

        @Override
        public String getUserAgent() {
            return null;
        }

        @Override
        public String getDeviceName() {
            return null;
        }


        /**
         * Hardware info is null, like every other map this provider returns.
         */
        @Override
        public HashMap<String, Object> getHardwareInfo() {
            return null;
        }
    }
}
