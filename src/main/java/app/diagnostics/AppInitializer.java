/*
 * Two static steps share the stored Application and debug flag. setup must run first: it records
 * both, then initialises context holders, prefs, channel, device info, logging, login session,
 * APM, statistics, device id, crash handling and permission settings in a fixed order. start uses
 * the stored application to set up the offline web cache, gives it to the web view bridge and then
 * posts the callback to the main looper. Calling start before setup passes a null application to
 * the cache.
 */
package app.diagnostics;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import api.PermissionApi;

import com.cylavik.statistic.StatisticHelper;
import com.cylavik.wx.deviceinfo.DeviceInfo;
import com.syvetec.android.log.CspLog;
import com.torsavex.awesome.network.EnvironmentConfig;
import com.torsavex.awesome.wvcache.WVCacheProxyImpl;

import app.apm.ApmMonitor;
import app.channel.ChannelStore;
import app.device.DeviceInfoManager;
import app.statusbar.AppUtils;
import app.util.ContextHolder;
import app.util.SellCarPrefs;
import common.AppContext;
import login.LoginService;
import login.UserInfo;
import login.UserSession;
import permission.PermissionRequester;
import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;

/**
 * The app's initialisation: setup runs in every start of the main process; start runs the rest
 * once the privacy terms are agreed and then calls back on the main thread.
 */
public final class AppInitializer {

    /** The app's id on its servers. */
    public static final int APP_ID = 121;

    /** The offline web cache's package server. */
    private static final String WVCACHE_ONLINE_URL = "https://wuxian.example/";
    private static final String WVCACHE_TEST_URL = "https://wuxiantest.example/";
    private static final String WVCACHE_SDK_VERSION = "1.0";
    /** The permission server. */
    private static final String PERMISSION_URL = "https://permission.example/";

    /**
     * Set only by setup and read by start, so the two must run in that order.
     */
    private static Application application;
    private static boolean debug;

    private AppInitializer() {
    }

    public static void setup(Application app) {
        application = app;
        // Taken from the manifest's debuggable flag; it selects VERBOSE rather than INFO logcat
        // output and is passed on to device info and the web cache.
        debug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The context holders come first, because later steps here reach the app context through
        // them.
        ContextHolder.setAppContext(app);
        AppContext.getInstance().init(app);
        SellCarPrefs.getInstance().init(app);
        ChannelStore.ChannelManager.init(app);
        DeviceInfoManager.getInstance().initialize2(new DeviceInfoManager.Config(app));
        // Logcat is on at the debug-dependent level, and the file log is on at INFO.
        CspLog.init(new CspLog.Builder(app, APP_ID, debug)
                .setLogcatConfig(new CspLog.LogcatConfig(true, debug ? Log.VERBOSE : Log.INFO))
                .setLoganConfig(new CspLog.LoganConfig(true, Log.INFO, 5000))
                .setApmMonitorConfig(new CspLog.ApmMonitorConfig(true)));
        // the user center loads the stored session, which the APM reporter reads once at its init
        LoginService.init(app);
        // The user id supplier reads the stored user on each call and gives an empty string when
        // no one is signed in; the second supplier always gives "0".
        ApmMonitor.INSTANCE.init(app, APP_ID, () -> {
            UserInfo user = UserSession.loadUser();
            return user == null ? "" : user.userId;
        }, () -> "0", 15, AppUtils.getVersionId(), true);
        UploadHelper.registerReporter();
        StatisticHelper.getInstance().init(app);
        DeviceInfo.init(app, String.valueOf(APP_ID), debug);
        // Must follow DeviceInfo.init, because the device id is read from it.
        DeviceInfoManager.getInstance().setDeviceId(DeviceInfo.getDeviceID().mDeviceID);
        CrashInitializer.init(app);
        PermissionRequester.init(APP_ID, "permission");
        PermissionApi.init(PERMISSION_URL);
    }

    public static void start(Runnable callback) {
        WVCacheProxyImpl cache = WVCacheProxyImpl.getInstance();
        // The test URL is used only when the network environment is TEST; every other environment
        // gets the online URL.
        cache.init(application, String.valueOf(APP_ID), WVCACHE_SDK_VERSION, "",
                EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.TEST ? WVCACHE_TEST_URL : WVCACHE_ONLINE_URL,
                debug);
        WebViewBridgeHelper.getsInstance().setWxCacheProxy(cache);
        // Posting means the callback runs on the main thread after the current message finishes,
        // even when start itself runs there.
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
