/*
 * Keeps one shared store of device and app facts. initialize2 collects them once and serves them
 * as strings. It stores the Config, sets up AppContext and registers lifecycle callbacks. Those
 * callbacks keep weak references to live activities and refresh the screen size. It then builds
 * the DeviceInfo snapshot. Getters that read the snapshot throw until initialize2 has run.
 * Channel, platform and network type skip that check. setDeviceId and reload change the snapshot
 * afterwards.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torsavex.awesome.utils.network.NetworkUtil;

import app.util.ContextHolder;
import app.statusbar.DensityUtil;

import common.AppContext;
import common.Lazy;

import lifecycle.ActivityLifecycleAdapter;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public final class DeviceInfoManager {
    /**
     * Lazy's create() builds the single private instance that getInstance hands out.
     */
    private final static Lazy<DeviceInfoManager> instanceHolder = new Lazy<DeviceInfoManager>() {
        @Override
        protected DeviceInfoManager create() {
            return new DeviceInfoManager();
        }
    };
    private Config config;
    /**
     * Weak references keep this stack from holding destroyed activities in memory. Entries are
     * pushed in creation order and removed by referent on destroy.
     */
    private Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>();
    private DeviceInfo deviceInfo;
    /**
     * Set only after deviceInfo is built, so a second initialize2 call returns early.
     */
    private boolean initialized;

    private DeviceInfoManager() {
    }

    public static DeviceInfoManager getInstance() {
        return instanceHolder.get();
    }

    /**
     * Tests deviceInfo rather than the initialized flag. It throws instead of returning false, so
     * the result is always true and callers ignore it.
     */
    private boolean ensureInitialized() {
        if (deviceInfo == null) {
            throw new RuntimeException("DeviceInfoManager has not been initialized, please invoke initialize() method first.");
        }
        return true;
    }

    /**
     * APP的唯一ID
     */
    public String getUdid() {
        ensureInitialized();
        return deviceInfo.udid;
    }

    /**
     * Prefers ContextHolder's application context. It falls back to the Config's application,
     * which needs initialize2 to have stored a Config.
     */
    public Context getContext() {
        Context context = ContextHolder.getAppContext();
        if (context == null) {
            context = config.application.getApplicationContext();
        }
        return context;
    }

    public String getCpuInfo() {
        ensureInitialized();
        return deviceInfo.cpuInfo;
    }

    /**
     * Has no ensureInitialized guard but reads config, so it needs initialize2 to have run first.
     */
    public String getChannel() {
        return config.getChannel();
    }

    public String getPlatform() {
        return "android";
    }

    /**
     * 设备Id
     */
    public String getDeviceId() {
        Log.d("DeviceInfoManager", "getDeviceId");
        ensureInitialized();
        return deviceInfo.deviceId;
    }

    public String getDeviceModel() {
        ensureInitialized();
        return deviceInfo.model;
    }

    public String getRomVersion() {
        ensureInitialized();
        return deviceInfo.romVersion;
    }

    /**
     * 获取当前的网络类型
     */
    public String getNetworkType() {
        // Read live from NetworkUtil on each call, not from the DeviceInfo snapshot.
        return NetworkUtil.getNetType2().getNetTypeDesc();
    }

    public String getDensity() {
        ensureInitialized();
        // The numeric display and screen values are turned into strings so that every getter
        // returns a String.
        return String.valueOf(deviceInfo.density);
    }

    public String getDensityDpi() {
        ensureInitialized();
        return String.valueOf(deviceInfo.densityDpi);
    }

    public String getScreenHeight() {
        ensureInitialized();
        return String.valueOf(deviceInfo.screenHeight);
    }

    public String getScreenWidth() {
        ensureInitialized();
        return String.valueOf(deviceInfo.screenWidth);
    }

    /**
     * OS版本号
     */
    public String getOsVersion() {
        ensureInitialized();
        return deviceInfo.osVersion;
    }

    public String getCarrier() {
        ensureInitialized();
        return deviceInfo.carrier;
    }

    /**
     * APP 版本号
     */
    public String getVersionName() {
        ensureInitialized();
        return deviceInfo.versionName;
    }

    /**
     * Synchronized together with the initialized flag, so only the first call takes effect and
     * later Configs are ignored. The config is stored first because getContext may fall back on it
     * while DeviceInfo is built.
     */
    @SuppressLint("NewApi")
    public synchronized void initialize2(Config config) {
        if (initialized) {
            return;
        }
        this.config = config;
        AppContext.getInstance().init(config.application);
        this.config.application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(new WeakReference<Activity>(activity));
                // Each newly created activity overwrites the stored screen size, so the most
                // recently created activity decides it.
                deviceInfo.screenSize = DensityUtil.getScreenSize(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // WeakReference has no value equality, so look the entry up by its referent
                Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
                // The loop keeps going after a match, so every entry pointing at this activity is
                // removed.
                while (iterator.hasNext()) {
                    if (iterator.next().get() == activity) {
                        iterator.remove();
                    }
                }
            }
        });
        // The snapshot is built from the application context and the Config after the callbacks
        // are registered.
        deviceInfo = new DeviceInfo(getContext(), config);
        initialized = true;
    }

    /**
     * Reloads only the udid on the existing snapshot, without the initialization check, so
     * deviceInfo must already exist.
     */
    public void reload() {
        this.deviceInfo.loadUdid();
    }

    public void setDeviceId(String deviceId) {
        ensureInitialized();
        // A null or empty id is ignored, and the earlier device id stays in place.
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        deviceInfo.deviceId = deviceId;
    }

    /**
     * Needs the Application. The channel and UDID preload flag keep their defaults because no
     * setters exist here.
     */
    public static class Config {
        private Application application;

        /**
         * 渠道号
         */
        private String channel = "879";
        /**
         * 是否预加载UDID
         */
        private boolean preloadUdid = false;

        public Config(Application application) {
            this.application = application;
        }

        public String getChannel() {
            return channel;
        }

        protected boolean isPreloadUdid() {
            return this.preloadUdid;
        }

    }
}
