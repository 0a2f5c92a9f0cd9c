/*
 * A one-time snapshot of app, screen, OS and hardware details, read in the constructor from helper
 * utilities and the platform's Build, BluetoothAdapter and TimeZone. The Bluetooth name is read
 * only when the version-matching permission is held. The udid is filled during construction only
 * when the config asks for preloading; otherwise it stays null until loadUdid runs.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import app.statusbar.AppUtils;
import app.statusbar.DensityUtil;
import app.statusbar.MiscInfoUtils;
import app.util.ContextHolder;
import app.util.PermissionUtils;
import app.statusbar.SystemInfoUtils;

import java.util.TimeZone;

/**
 * 设备信息类
 */
class DeviceInfo {
    /**
     * app唯一id
     */
    public String udid;
    public String model;
    public String brand;
    /**
     * ROM版本号
     */
    public String romVersion;
    public String bluetoothName;
    String deviceId;
    private Context context;
    /**
     * versionCode，int类型
     */
    public int versionCode;
    public String packageName;
    public int screenWidth;
    public int screenHeight;
    public float density;
    public int densityDpi;
    /**
     * 操作系统版本号
     */
    public String osVersion;
    public int sdkInt;
    /**
     * 操作系统内部信息版本号
     */
    public String osBuild;
    public String versionName;
    public String cpuInfo;
    public String hardware;
    public long totalStorage;
    public long availableStorage;
    public String carrier;
    public String timeZone;
    public boolean rooted;
    public boolean debuggable;
    public boolean emulator;
    public double screenSize;

    /**
     * Order matters only at the end: udid loading comes after every other field, so loadUdid may
     * rely on them.
     */
    public DeviceInfo(Context context, DeviceInfoManager.Config config) {
        this.context = context;
        this.versionName = AppUtils.getVersionName();
        this.versionCode = AppUtils.getVersionCode();
        this.packageName = this.context.getPackageName();
        // Example: if DensityUtil reports width 1080 and height 2340 outside landscape,
        // screenWidth becomes 2340 and screenHeight 1080; in landscape the values are stored as
        // reported.
        if (DensityUtil.isLandscape()) {
            this.screenWidth = DensityUtil.getWidth();
            this.screenHeight = DensityUtil.getHeight();
        } else {
            this.screenWidth = DensityUtil.getHeight();
            this.screenHeight = DensityUtil.getWidth();
        }
        this.density = DensityUtil.getDensity();
        this.densityDpi = DensityUtil.getDensityDpi();
        this.osVersion = Build.VERSION.RELEASE;
        this.sdkInt = Build.VERSION.SDK_INT;
        this.osBuild = Build.VERSION.INCREMENTAL;
        this.model = SystemInfoUtils.getModel();
        this.brand = SystemInfoUtils.getBrand();
        this.romVersion = SystemInfoUtils.getRomVersion();

        // Android 12 (API 31) and later need BLUETOOTH_CONNECT to read the adapter name, while
        // older versions need BLUETOOTH; reading it without permission throws a SecurityException.
        // Without the permission, bluetoothName stays null.
        if (PermissionUtils.isPermissionGranted(ContextHolder.getAppContext(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? "android.permission.BLUETOOTH_CONNECT" : "android.permission.BLUETOOTH")) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter gives null on devices without Bluetooth, which also leaves
            // bluetoothName null.
            if (adapter != null) {
                this.bluetoothName = adapter.getName();
            }
        }
        this.cpuInfo = MiscInfoUtils.getCpuInfo();
        this.hardware = SystemInfoUtils.getHardware();
        this.totalStorage = SystemInfoUtils.getTotalStorage();
        this.availableStorage = SystemInfoUtils.getAvailableStorage();
        this.carrier = SystemInfoUtils.getCarrier();
        // Asks for the standard-time short name even during daylight saving, so the value does not
        // change with the season; it follows the default locale.
        this.timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        this.rooted = SystemInfoUtils.isRooted();
        this.debuggable = SystemInfoUtils.isDebuggable();
        this.emulator = SystemInfoUtils.isEmulator();
        // Without preloading, udid remains null until someone calls loadUdid.
        if (config.isPreloadUdid()) {
            loadUdid();
        }
    }

    /**
     * Protected, so a subclass can override how udid is obtained and when it is loaded.
     */
    protected void loadUdid() {
        this.udid = SystemInfoUtils.getUdid();
    }

}
