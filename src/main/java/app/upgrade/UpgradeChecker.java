/*
 * Drives the app-upgrade flow: it asks a version server whether a newer build exists, keeps the
 * answer and the notify counters in the upgrade_pref preferences, downloads the APK and starts its
 * installation. checkVersion sends buildRequestParams, and VersionCheckCallback writes or clears
 * the stored data before telling the caller on the main thread. getLocalVersionInfo2 reads that
 * data back, and installIfDownloaded uses the stored local path. downloadApk gives the file to
 * DownloadManager with an ApkDownload, which relays events to the main thread and remembers the
 * download id that cancelDownload passes to DownloadClient.
 */
package app.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.torsavex.awesome.file.download.protocol.Response;

import model.UpgradeResult;
import model.VersionInfo;

import app.crypto.Md5Util;
import app.statusbar.AppUtils;
import app.statusbar.SharedPrefsHelper;
import app.util.ContextHolder;

import download.DownloadCallback;
import download.DownloadListener;
import download.DownloadManager;
import app.network.api.DownloadClient;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 升级内部核心功能类
 */
public final class UpgradeChecker {
    /**
     * Settings given at build time; they also supply the context for the preferences and the
     * custom check URL.
     */
    private Builder builder;
    /**
     * The upgrade_pref file, which holds every _v1 key of the stored version data.
     */
    private SharedPreferences prefs;
    private DownloadManager downloader;
    private DownloadCallback downloadCallback;
    /**
     * The latest download from downloadApk; each call replaces it, so cancelDownload can reach
     * only that one.
     */
    private ApkDownload running;
    /**
     * Parameters that buildRequestParams fills itself; extra parameters with these names are
     * dropped so they cannot override them.
     */
    private static final String [] reservedKeys =
            {"build_version", "app_id", "user_id", "target_version", "upgrade_type"};

    /**
     * Called by Builder.build, which has already checked the appId, the provider authority and the
     * context.
     */
    public UpgradeChecker(Builder builder) {
        this.builder = builder;
        initComponents();
    }

    /**
     * Example: ("channel", "beta") passes, while ("app_id", "7") and ("channel", "") are rejected.
     */
    private boolean isValidParam(String key, String value) {
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)
                && Arrays.asList(reservedKeys).indexOf(key) == -1;
    }

    public static void logError(String msg) {
        Log.e("upgrade2_debug", msg);
    }

    /**
     * 初始化各组件
     */
    private void initComponents() {
        this.downloader = DownloadManager.getInstance();
        // The preferences file is opened with the builder's context.
        this.prefs = SharedPrefsHelper.getHelper(builder.getContext(),
                "upgrade_pref").getPreferences();
    }

    private Map<String, String> buildRequestParams() {
		Map<String, String> params = new HashMap<String, String>();
		Context context = builder.getContext();
		// An empty build version falls back to the installed version name.
		params.put("build_version", TextUtils.isEmpty(builder.buildVersion) ?
                AppUtils.getVersionName() : builder.buildVersion);
		params.put("app_id", String.valueOf(builder.appId));
		// user_id and target_version are sent only when they are set.
		if (!TextUtils.isEmpty(builder.userId)) {
			params.put("user_id", builder.userId);
		}
		if (!TextUtils.isEmpty(builder.targetVersion)) {
			params.put("target_version", builder.targetVersion);
		}
		// Tells the server whether the check came from the automatic path or a user request.
		params.put("upgrade_type", builder.autoCheck ?
                "auto" : "manual");
        // Extras are added last and filtered by isValidParam; null entries are skipped.
        if (builder.getExtraParams() != null) {
            for (Map.Entry<String, String> param :  builder.getExtraParams().entrySet()) {
                if (param != null
                        && isValidParam(param.getKey(), param.getValue())) {
                    params.put(param.getKey(), param.getValue());
                }
            }
        }
		return params;
	}

    /**
     * 存储服务发过来的版本信息
     */
    private void storeVersionInfo2(VersionInfo info, boolean isAuto) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("new_version_check_type_v1", isAuto ?
                    0 : 1);
            editor.putString("new_version_info_v1", info.toJson());
            editor.commit();
            Log.d("upgrade2_debug", "[storeVersionInfo()]"
                    + " <isAuto=" + isAuto
                    + ", info=" + info + ">");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the download callback listener.
     *
     * @param callback an object to receive download callbacks.
     */
    public void setDownloadCallback(DownloadCallback callback) {
        this.downloadCallback = callback;
    }

    public UpgradeResult checkFile(String key, String path) {
        // The checks run in order: empty path, missing file, empty key (accepted without hashing),
        // then the MD5 comparison. The first check that applies decides the result.
        UpgradeResult result = new UpgradeResult();
        if (TextUtils.isEmpty(path)) {
            result.message = "local path is empty";
            return result;
        }
        File file = new File(path);
        if (!file.exists()) {
            result.message = "local File is not exist {" + path + "}";
            return result;
        }
        if (TextUtils.isEmpty(key)) {
            result.success = true;
            result.message = "md5 string is empty";
            return result;
        }
        try {
            String md5 = Md5Util.fileMd5(path);
            // Case is ignored, so an upper-case hex key matches a lower-case digest.
            boolean flag = key.equalsIgnoreCase(md5);
            Log.d("upgrade2_debug", "[checkApkValidity()]"
                    + " <originMD5=" + key
                    + ", fileMD5=" + md5
                    + ", flag=" + flag + ">");
            if (flag) {
                result.success = true;
                result.message = "md5 validate success";
            } else {
                result.message = "md5 validate failure {origin=" + key + ", file=" + md5 + "}";
            }
        } catch (Exception e) {
            // A failed hash read counts as a failure and carries the exception's message.
            Log.e("upgrade2_debug", e.getMessage(), e);
            result.message = e.getMessage();
        }
        return result;
    }

    /**
     * 安装已经下载的apk，如果apk未下载，则返回false
     */
    public boolean installIfDownloaded(Context context) {
        // The stored local path stays empty until setDownloadedFile runs, and an empty path names
        // no file, so this returns false.
        VersionInfo info = getLocalVersionInfo2();
        File file = new File(info.getLocalUrl());
        if (file.isFile() && file.exists() && file.canRead()) {
            // true means installation was started on a background thread, not that it succeeded.
            installApk(context, builder.getProviderAuthorities(), info.getLocalUrl());
            return true;
        }
        return false;
    }

    /**
     * check whether new version is available
     *
     * @param callback
     */
    public void checkVersion(UpgradeCallback callback) {
        // An invalid appId is only logged; the callback is never called.
        if (builder == null || builder.appId <= 0) {
            logError("[ERROR] {checkVersion} <appId is invalid.>");
            return;
        }
        // A non-empty custom URL selects the custom request, and otherwise the default one is
        // used. Both get the same parameters and the same wrapper.
        if (!TextUtils.isEmpty(builder.getUrl())) {
            CustomUrlVersionRequest client = new CustomUrlVersionRequest(builder.getUrl());

            client.checkVersion(buildRequestParams(), new VersionCheckCallback(callback, builder.autoCheck));
        } else {
            DefaultVersionRequest client = new DefaultVersionRequest();
            client.checkVersion(buildRequestParams(), new VersionCheckCallback(callback, builder.autoCheck));
        }
    }

    /**
     * Resets each key to the default that getLocalVersionInfo2 uses when the key is missing.
     * Afterwards the stored info reads as if nothing was ever saved, including the notify
     * counters, the disabled flag and the downloaded path.
     */
    public void clearLocalVersionData2() {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("new_version_last_notify_time_v1", -1L);
            editor.putBoolean("new_version_is_first_notify_v1", false);
            editor.putLong("new_version_first_notify_time_v1", -1L);
            editor.putInt("new_version_notify_times_v1", 0);
            editor.putBoolean("new_version_notify_disabled_v1", false);
            editor.putInt("new_version_check_type_v1", -1);
            editor.putString("new_version_info_v1", "");
            editor.putString("new_version_local_url_v1", "");
            editor.commit();
            Log.d("upgrade2_debug", "[clearLocalVersionData()]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url to the file path, telling callback (or the one set by setDownloadCallback)
     * on the main thread.
     */
    public void downloadApk(Context context, String url, String path, DownloadCallback callback) {
        // The downloader takes the directory and the file name separately, so both are split from
        // path.
        File file = new File(path);
        // A null callback falls back to the one from setDownloadCallback; if both are null,
        // ApkDownload drops every event.
        running = new ApkDownload(callback != null ? callback : downloadCallback);
        downloader.downloadFileSimple(context, url, file.getParent(), file.getName(), false, null, running);
    }

    /** Stops the download that tells callback; it then hears onCancel. */
    public void cancelDownload(DownloadCallback callback) {
        // The field is read once so a concurrent downloadApk cannot swap it between the check and
        // the cancel. Callbacks are compared by identity.
        ApkDownload download = running;
        if (download != null && download.callback == callback) {
            // The flag is set first. While the id is still 0 no progress has arrived yet, and
            // ApkDownload cancels on its first onProgress instead.
            download.canceled = true;
            if (download.id != 0) {
                DownloadClient.getInstance().cancel(download.id);
            }
        }
    }

    public VersionInfo getLocalVersionInfo2() {
        // Uses an empty VersionInfo when nothing is stored or the JSON does not parse, so the
        // result is never null.
        String localVersionInfo = prefs.getString("new_version_info_v1", "");
        VersionInfo info = null;
        if (!TextUtils.isEmpty(localVersionInfo)) {
            try {
                info = JSON.parseObject(localVersionInfo, VersionInfo.class);
            } catch (Exception e) {
                Log.d("upgrade2_debug", "[getLocalVersionInfo()]"
                        + " -Error-"
                        + " localVersionInfo:" + localVersionInfo);
                Log.d("upgrade2_debug", "[getLocalVersionInfo()]"
                        + " -Error-"
                        + " error:" + Log.getStackTraceString(e));
            }
        }
        if (info == null) {
            info = new VersionInfo();
        }
        // The preference fields are laid over the parsed object, so they take precedence over the
        // same values inside the JSON.
        info.setRawJson(localVersionInfo);
        info.setLocalUrl(prefs.getString("new_version_local_url_v1", ""));
        info.setCheckType(prefs.getInt("new_version_check_type_v1", -1));
        info.setFirstNotifyTime(prefs.getLong("new_version_first_notify_time_v1", -1L));
        info.setLastNotifyTime(prefs.getLong("new_version_last_notify_time_v1", -1L));
        info.setNotifyTimes(prefs.getInt("new_version_notify_times_v1", 0));
        info.setFirstNotify(prefs.getBoolean("new_version_is_first_notify_v1", false));
        info.setNotifyDisabled(prefs.getBoolean("new_version_notify_disabled_v1", false));
        Log.d("upgrade2_debug", "[getLocalVersionInfo()]"
                + " <info=" + info + ">");
        return info;
    }

    /**
     * Installs apk on a background thread
     */
    public void installApk(final Context context,
                           final String authorities,
                           final String apkPath) {
        // A new thread runs for each call; the result is only logged, never returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("upgrade2_debug", "[installAPK()]"
                        + " <" + (AppUtils.installApk(context, authorities, apkPath) ? "INSTALL_SUCCEEDED" : "INSTALL_FAILURE")
                        + ", apkPath=" + apkPath
                        + ">");
            }
        }, "upgrade_install_apk").start();
    }

    public boolean isNotifyDisabled() {
        return this.prefs.getBoolean("new_version_notify_disabled_v1", false);
    }

    /**
     * save saved apk file absolute path
     *
     * @param localUrl saved apk file absolute path
     */
    public void setDownloadedFile(String localUrl) {
        // getLocalVersionInfo2 returns this path, and installIfDownloaded then checks it.
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("new_version_local_url_v1", localUrl);
            editor.commit();
            Log.d("upgrade2_debug", "[storeVersionLocalUrl()]"
                    + " <localUrl=" + localUrl + ">");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update version data when user be notified
     *
     * @param info
     */
    public void storeVersionNotifyData2(VersionInfo info, boolean isAuto) {
        // Stores the version shown to the user, stamps the last notify time and adds one to the
        // notify count.
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("new_version_info_v1", info.toJson());
            editor.putLong("new_version_last_notify_time_v1", System.currentTimeMillis());
            // Example: a third notify reads 2 and writes 3.
            editor.putInt("new_version_notify_times_v1",
                    prefs.getInt("new_version_notify_times_v1", 0) + 1);
            // The first-notify flag and time are set once and kept until clearLocalVersionData2
            // runs.
            if (prefs.getBoolean("new_version_is_first_notify_v1", false) == false) {
                editor.putBoolean("new_version_is_first_notify_v1", true);
                editor.putLong("new_version_first_notify_time_v1", System.currentTimeMillis());
            }
            editor.putInt("new_version_check_type_v1", isAuto ?
                    0 : 1);
            editor.commit();
            Log.d("upgrade2_debug", "[storeVersionNotifyData()]"
                    + " <isAuto=" + isAuto
                    + ", info=" + info + ">");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * disable notify user or not
     *
     * @param disabled true, not notify user; false, notify user.
     */
    public void setNotifyDisabled(boolean disabled) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // isNotifyDisabled reads this flag back, and clearLocalVersionData2 resets it to
            // false.
            editor.putBoolean("new_version_notify_disabled_v1", disabled);
            editor.commit();
            Log.d("upgrade2_debug", "[clearLocalVersionData()]"
                    + " <notifyDisabled=" + disabled + ">");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the settings for UpgradeChecker, and build checks them before any checker exists.
     */
    public static final class Builder {
        private int appId;
        private String downloadPath;
        private int platform;
        private String buildVersion;
        private String userId;
        private String targetVersion;
        private boolean autoCheck = true;
        private Context context;
        private String providerAuthorities;
        private Map<String, String> extraParams;
        private String url;

        public Builder() {
            // Defaults to the holder's application context; setContext2 can replace it.
            this.context = ContextHolder.getAppContext();
        }

        /**
         * Creates a {@link UpgradeChecker} with the arguments supplied to this builder.
         */
        public UpgradeChecker build() throws RuntimeException {
            // Checks the appId first, then the provider authority, then the context; the first
            // failure throws.
            if (this.appId <= 0)
                throw new IllegalArgumentException("appId must be not zero");
            if (TextUtils.isEmpty(providerAuthorities))
                throw new NullPointerException("providerAuthorities must be not null");
            if (context == null)
                throw new NullPointerException("context must be not null, please invoke setContext() method");
            return new UpgradeChecker(this);
        }

        public Context getContext() {
            return this.context;
        }

        public Map<String, String> getExtraParams() {
            return extraParams;
        }

        public String getProviderAuthorities() {
            return this.providerAuthorities;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * @param appId targetApp's appId
         */
        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setContext2(Context context) {
            // Only the application context is kept, and null leaves the current context in place.
            if (context != null) {
                this.context = context.getApplicationContext();
            }
            return this;
        }

        public Builder setExtraParams(Map<String, String> extraParams) {
            this.extraParams = extraParams;
            return this;
        }

        public Builder setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
            return this;
        }

        public Builder setAutoCheck(boolean autoCheck) {
            this.autoCheck = autoCheck;
            return this;
        }

        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder setProviderAuthorities(String providerAuthorities) {
            this.providerAuthorities = providerAuthorities;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * set user id
         */
        @Deprecated
        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }

    /**
     * Wraps the caller's callback so the stored version data is updated before the result is
     * passed on.
     */
    private class VersionCheckCallback implements UpgradeCallback {
        private UpgradeCallback delegate;
        private boolean autoCheck;

        public VersionCheckCallback(UpgradeCallback delegate, boolean autoCheck) {
            this.delegate = delegate;
            this.autoCheck = autoCheck;
        }

        @Override
        public void onError(int code, String message) {
            if (delegate != null) {
                delegate.onError(code, message);
            }
        }

        @Override
        public void onVersionChecked(final boolean newVersion, final VersionInfo info) {
            if (info != null) {
                Log.d("upgrade2_debug", "[checkOnlineVersion()]"
                        + " <newVersion=" + newVersion + ", info=" + info + ">");
            }
            // A version equal to the stored one keeps its saved local state, and any other version
            // replaces the stored data. Example: stored 2.1.0/210 and server 2.1.0/210 copy the
            // saved state into info, while server 2.2.0/220 wipes it and stores the new info. An
            // empty stored name never matches.
            if (newVersion) {
                VersionInfo localInfo = getLocalVersionInfo2();
                String name1 = localInfo.versionName;
                String name2 = info == null ? "" : info.versionName;
                boolean flag1 = !TextUtils.isEmpty(name1) && name1.equalsIgnoreCase(name2);
                boolean flag2 = info != null && localInfo.versionCode == info.versionCode;
                if (flag1 && flag2) {
                    info.copyLocalState(localInfo);
                } else {
                    clearLocalVersionData2();
                    storeVersionInfo2(info, autoCheck);
                }
            } else {
                // With no newer version, all stored upgrade data is wiped.
                clearLocalVersionData2();
            }
            // The caller hears on the main thread only after the preferences are committed, so it
            // can read the new data at once.
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onVersionChecked(newVersion, info);
                            }
                        }
                    });

        }
    }

    /**
     * Turns the downloader's events into the upgrade callback's, on the main thread: progress in
     * percent of the callback's total size, the finished path, a failure, or onCancel after
     * cancelDownload.
     */
    private static final class ApkDownload implements DownloadListener {
        /**
         * Every event for the caller goes through this main-thread handler.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        private final DownloadCallback callback;
        /**
         * Written on the downloader's thread and read by cancelDownload on another thread; 0 means
         * no progress event has arrived yet.
         */
        private volatile int id;
        /**
         * Set by cancelDownload; it silences later progress and turns the end into onCancel.
         */
        private volatile boolean canceled;

        ApkDownload(DownloadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }

        @Override
        public void onProgress(int id, long downloadSize, String savePath) {
            // The first progress event carries the id, so a cancel requested before it is acted on
            // here.
            boolean first = this.id == 0;
            this.id = id;
            if (first && canceled) {
                DownloadClient.getInstance().cancel(id);
            }
            // Percent is taken of the callback's expected size, not the server's, and with no size
            // known no progress is shown.
            long total = callback.getTotalSize();
            if (total <= 0 || canceled) {
                return;
            }
            // Capped at 99 so that 100 comes only from a successful onFinish. Example: 1,000,000
            // of 4,000,000 bytes shows 25, while 5,000,000 of 4,000,000 would be 125 and shows 99.
            final int percent = (int) Math.min(99, downloadSize * 100 / total);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(percent);
                }
            });
        }

        @Override
        public void onFinish(final Response.State state, int id, final int errCode, long totalSize,
                             long downloadSize, final String savePath, final String... msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    // canceled is read when the event runs on the main thread and takes precedence
                    // over the state, so a cancelled transfer reports onCancel whatever state it
                    // ended with.
                    if (canceled) {
                        callback.onCancel();
                    } else if (state == Response.State.OK) {
                        callback.onProgress(100);
                        callback.onFinish(savePath);
                    } else {
                        // The first extra message, if there is one, is the failure text; otherwise
                        // the state name is used.
                        callback.onFailure(errCode, msg.length > 0 ? msg[0] : state.name());
                    }
                }
            });
        }

        @Override
        public void onError(final int errCode, final String errMessage, String... msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(errCode, errMessage);
                }
            });
        }

        /**
         * With no callback at all, events are dropped.
         */
        private void post(Runnable event) {
            if (callback != null) {
                main.post(event);
            }
        }
    }
}
