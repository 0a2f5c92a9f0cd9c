/*
 * Collects performance events, stores them in a local cache and uploads them as protobuf batches.
 * reportEvent hands each track to a single-thread executor, where UploadTask saves it and, when
 * the settings' shouldUpload accepts the saved count, runs uploadPendingEvents. That upload first
 * enforces a database size cap, then passes the RetryBackoff gate and the Wi-Fi-only policy, and
 * finally sends one request per cached app start time, deleting those events on success. init must
 * run first: it builds the cache and device fields and then marks the manager ready, and before
 * that reportEvent only logs a warning and drops the event.
 */
package apm.reporter;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import appcommon.BaseParams;

import com.torsavex.awesome.apm.cache.EventCache;

import com.google.protobuf.InvalidProtocolBufferException;

import app.apmreport.ApmReportClient;
import app.apmreport.NetworkStrategyProvider;
import app.device.DeviceInfoManager;
import app.track.BaseTrack;

import app.network.NetworkUtils;

import app.settings.SettingsHolder;

import app.config.ApmConfig;

import app.event.EventRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

public class ApmManager {
    private static final String logTag = "a";
    /**
     * One worker thread, so queued saves, uploads and cache clears run one at a time in submission
     * order and never overlap each other.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    private Context context;
    private String appVersion;
    private int appId;
    private String userId;
    /**
     * Set in init once the cache and device fields exist; volatile because reportEvent reads it on
     * caller threads.
     */
    private volatile boolean ready = false;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;
    private EventCache cache;
    /**
     * Events saved since the last purge or clear; UploadTask passes it to the settings'
     * shouldUpload to decide when to attempt an upload.
     */
    private int savedCount = 0;
    private long appStartTime;
    private String factory;
    /**
     * Shared across upload rounds: each failed request lengthens the number of rounds skipped, and
     * a success resets it.
     */
    private final RetryBackoff backoff = new RetryBackoff();
    private ApmConfig config;
    private int reserved = 0;
    private boolean debugMode = false;

    /**
     * Packs a dotted version into one int, two decimal digits per component counted from the
     * right, ignoring anything after the first hyphen. For example "1.2.3-beta" becomes "1.2.3",
     * then 3*1 + 2*100 + 1*10000 = 10203. Null or empty input, or any part that isn't an integer
     * (including the empty part in "1..2"), gives 0.
     */
    public static int parseVersionCode(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        String versionStr = content.toLowerCase();
        int tag = versionStr.indexOf("-");
        // The upper bound always holds once a hyphen is found; a leading hyphen leaves an empty
        // string, which then fails parsing and yields 0.
        if (tag >= 0 && tag <= (versionStr.length() - 1)) {
            versionStr = versionStr.substring(0, tag);
        }
        String[] versionArr = versionStr.split("\\.");
        int version = 0;

        try {
            int multiples = 1;
            for (int i = versionArr.length - 1; i >= 0; i--) {
                int value = Integer.parseInt(versionArr[i]);
                version += (value * multiples);
                multiples *= 100;
            }
        } catch (NumberFormatException e) {
            return 0;
        }

        return version;
    }

    /**
     * Bundles the per-type event lists with the shared device and app fields into one request;
     * startTime is the app start time the batch belongs to.
     */
    private BaseParams.RequestParams buildRequestParams(ArrayList<BaseParams.ColdStartEvent> coldStartEvents,
                                                        ArrayList<BaseParams.PicEvent> picEvents,
                                                        ArrayList<BaseParams.ApiEventV2> apiEvents,
                                                        ArrayList<BaseParams.WebViewEvent> webViewEvents,
                                                        ArrayList<BaseParams.WebBlankEvent> webBlankEvents,
                                                        ArrayList<BaseParams.NativeEvent> nativeEvents,
                                                        ArrayList<BaseParams.CpuEvent> cpuEvents,
                                                        ArrayList<BaseParams.MemoryEvent> memoryEvents,
                                                        ArrayList<BaseParams.BatteryEvent> batteryEvents,
                                                        ArrayList<BaseParams.OffcacheEvent> offcacheEvents,
                                                        ArrayList<BaseParams.NativeapiEvent> nativeapiEvents,
                                                        long startTime) {
        BaseParams.RequestCommParams params = buildCommParams(startTime);
        return BaseParams.RequestParams.newBuilder()
                .addAllColdStartEvents(coldStartEvents)
                .addAllPicEvents(picEvents)
                .addAllApiEventsV2(apiEvents)
                .addAllWebviewEvents(webViewEvents)
                .addAllNativeEvents(nativeEvents)
                .addAllCpuEvents(cpuEvents)
                .addAllMemoryEvents(memoryEvents)
                .addAllBatteryEvents(batteryEvents)
                .addAllOffcacheEvents(offcacheEvents)
                .addAllNativeapiEvents(nativeapiEvents)
                .addAllWebblankEvents(webBlankEvents)
                .setCommParams(params).build();
    }

    /**
     * Device fields fall back to "unknown" when empty; carrier, province and city are fixed
     * values, and the manufacturer is the one captured in init.
     */
    private BaseParams.RequestCommParams buildCommParams(long startTime) {
        DeviceInfoManager info = DeviceInfoManager.getInstance();
        return BaseParams.RequestCommParams.newBuilder()
                .setAppId(appId)
                .setDeviceId(StringDefaults.valueOrUnknown(info.getDeviceId()))
                .setUserId(userId)
                .setPlatform(BaseParams.Platform.ANDROID)
                .setOsVersion(StringDefaults.valueOrUnknown(info.getOsVersion()))
                .setAppVersion(appVersion)
                .setModel(StringDefaults.valueOrUnknown(info.getDeviceModel()))
                .setScreenWh(info.getScreenWidth() + "*" + info.getScreenHeight())
                .setDpi(info.getDensityDpi())
                .setCarrier("unknown")
                .setFactory(factory)
                .setAppStartTime(startTime)
                .setProvince("")
                .setCity("")
                .setApmVersion2("1.9.18-rc8")
                .build();
    }

    public static ApmManager getInstance() {
        return ApmManager.InstanceHolder.instance;
    }

    /**
     * Reads every cached record for one app start time and decodes each by its type into the
     * matching list. Null records and unlisted types are skipped, and a record whose bytes fail to
     * parse is logged and left out, so one bad record doesn't block the rest of the batch. With no
     * records the request still carries the common params and empty lists.
     */
    private BaseParams.RequestParams collectEvents(long timestamp) {
        ArrayList<BaseParams.ColdStartEvent> coldStartEvents = new ArrayList<>();
        ArrayList<BaseParams.PicEvent> picEvents = new ArrayList<>();
        ArrayList<BaseParams.ApiEventV2> apiEvents = new ArrayList<>();
        ArrayList<BaseParams.WebViewEvent> webViewEvents = new ArrayList<>();
        ArrayList<BaseParams.NativeEvent> nativeEvents = new ArrayList<>();
        ArrayList<BaseParams.CpuEvent> cpuEvents = new ArrayList<>();
        ArrayList<BaseParams.MemoryEvent> memoryEvents = new ArrayList<>();
        ArrayList<BaseParams.BatteryEvent> batteryEvents = new ArrayList<>();
        ArrayList<BaseParams.OffcacheEvent> offcacheEvents = new ArrayList<>();
        ArrayList<BaseParams.NativeapiEvent> nativeapiEvents = new ArrayList<>();
        ArrayList<BaseParams.WebBlankEvent> webBlankEvents = new ArrayList<>();


        List<EventRecord> records = cache.getEvents(timestamp);
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                EventRecord record = records.get(i);
                if (record == null) {
                    continue;
                }

                try {
                    switch (record.type) {
                        case EVENT_COLD_START:
                            BaseParams.ColdStartEvent coldStartEvent = BaseParams.ColdStartEvent.parseFrom(record.data);
                            coldStartEvents.add(coldStartEvent);
                            break;
                        case EVENT_PIC_LOAD:
                            BaseParams.PicEvent picEvent = BaseParams.PicEvent.parseFrom(record.data);
                            picEvents.add(picEvent);
                            break;
                        case EVENT_NET_WORK:
                            BaseParams.ApiEventV2 apiEvent = BaseParams.ApiEventV2.parseFrom(record.data);
                            apiEvents.add(apiEvent);
                            break;
                        case EVENT_H5_PAGE:
                            BaseParams.WebViewEvent webViewEvent = BaseParams.WebViewEvent.parseFrom(record.data);
                            webViewEvents.add(webViewEvent);
                            break;
                        case EVENT_H5_BLANK:
                            BaseParams.WebBlankEvent webBlankEvent = BaseParams.WebBlankEvent.parseFrom(record.data);
                            webBlankEvents.add(webBlankEvent);
                            break;
                        case EVENT_NATIVE_PAGE:
                            BaseParams.NativeEvent nativeEvent = BaseParams.NativeEvent.parseFrom(record.data);
                            nativeEvents.add(nativeEvent);
                            break;
                        case EVENT_CPU:
                            BaseParams.CpuEvent cpuEvent = BaseParams.CpuEvent.parseFrom(record.data);
                            cpuEvents.add(cpuEvent);
                            break;
                        case EVENT_MEMORY:
                            BaseParams.MemoryEvent memoryEvent = BaseParams.MemoryEvent.parseFrom(record.data);
                            memoryEvents.add(memoryEvent);
                            break;
                        case EVENT_BATTERY:
                            BaseParams.BatteryEvent batteryEvent = BaseParams.BatteryEvent.parseFrom(record.data);
                            batteryEvents.add(batteryEvent);
                            break;
                        case OFF_CACHE_EVENT:
                            BaseParams.OffcacheEvent offcacheEvent = BaseParams.OffcacheEvent.parseFrom(record.data);
                            offcacheEvents.add(offcacheEvent);
                            break;
                        case NATIVE_API_EVENT:
                            BaseParams.NativeapiEvent nativeapiEvent = BaseParams.NativeapiEvent.parseFrom(record.data);
                            nativeapiEvents.add(nativeapiEvent);
                            break;
                        default:
                            break;
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
        }

        return buildRequestParams(coldStartEvents, picEvents, apiEvents, webViewEvents, webBlankEvents,
                nativeEvents, cpuEvents, memoryEvents, batteryEvents, offcacheEvents, nativeapiEvents,
                timestamp);
    }

    /**
     * Checks the on-disk size of the "apmdb" database against a 300 KB cap. At or above the cap
     * the whole cache is cleared and false is returned, so the caller skips this round; e.g.
     * 307,200 bytes / 1024 = 300 triggers the clear, while 307,199 bytes rounds down to 299 and
     * passes.
     */
    private boolean isDatabaseWithinLimit() {
        File file = context.getDatabasePath("apmdb");
        if (file == null) {
            return true;
        }

        long sizeInKiloBytes = file.length() / 1024; //得到的是KB
        if (sizeInKiloBytes >= 300) {
            clearCache();
            return false;
        }

        return true;
    }

    /**
     * Posts the serialized request as raw bytes. Only a successful response deletes the cached
     * events for this start time and resets the backoff; a failed or null response keeps the
     * events for a later round and lengthens the backoff.
     */
    private void sendRequest(BaseParams.RequestParams params, long timestamp) {
        RequestBody body = RequestBody.create(MediaType
                .parse("application/octet-stream"), params.toByteArray());
        Response<BaseParams.ResponseParams> response = ApmReportClient.getInstance().reportEvent(body);
        if (response != null) {
            if (response.isSuccessful()) {
                purgeEvents(timestamp);
                backoff.reset();

                BaseParams.ResponseParams responseParams = response.body();
                if (responseParams != null) {
                    Log.d(logTag, responseParams.getResultMsg());
                }
            } else {
                Log.w(logTag, "response: " + response);
                scheduleRetry();
            }
        } else {
            Log.w(logTag, "response is null");
            scheduleRetry();
        }
    }

    private void scheduleRetry() {
        backoff.advanceBackoff();
    }

    /**
     * Returns at once: the save and any upload happen on the executor thread. Before init the
     * event is dropped with only a warning.
     */
    public void reportEvent(BaseTrack track) {
        // 检测初始化是否成功
        if (this.ready) {
            executor.execute(new UploadTask(track));
        } else {
            Log.w(logTag, "APMManager is not ready, call init() function");
        }
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public ApmConfig getConfig() {return this.config;}

    public boolean isDebugMode() {
        return this.debugMode;
    }

    /**
     * Maps the active connection to a status. Type 1 is reported as Wi-Fi; for type 0 the subtype
     * decides: 13 when not roaming gives 4G, 3, 8, or 5 when not roaming give 3G, 1, 2, or 4 when
     * not roaming give 2G, and anything else, including 13 while roaming, gives the generic mobile
     * value. Missing managers, no available network, another type or any exception gives NONE.
     */
    public BaseParams.NetworkStatus getNetworkStatus() {
        try {
            if (connectivityManager != null && telephonyManager != null) {
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                if (activeInfo != null && activeInfo.isAvailable()) {
                    int netType = activeInfo.getType();
                    if (netType == 1) {
                        return BaseParams.NetworkStatus.NETWORK_TYPE_WIFI;
                    } else if (netType == 0) {
                        int type = activeInfo.getSubtype();
                        if (type == 13 && !telephonyManager.isNetworkRoaming()) {
                            return BaseParams.NetworkStatus.NETWORK_TYPE_4G;
                        } else if (type != 3 && type != 8 && (type != 5 || telephonyManager.isNetworkRoaming())) {
                            return type != 1 && type != 2 && (type != 4 || telephonyManager.isNetworkRoaming()) ? BaseParams.NetworkStatus.NETWORK_TYPE_MOBILE : BaseParams.NetworkStatus.NETWORK_TYPE_2G;
                        } else {
                            return BaseParams.NetworkStatus.NETWORK_TYPE_3G;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BaseParams.NetworkStatus.NETWORK_TYPE_NONE;
    }

    @Deprecated
    public int getLegacyValue(String retryTime) {
        return this.reserved;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Must run before reportEvent. The cache is created before ready is set, so tasks queued right
     * after find it. The appVersion argument also becomes the config's app key, and ManagerLocator
     * is then given the config and has its schedulers started.
     */
    public void init(Application app, int appId, String userId, String appVersion,
                       boolean debugMode) {
        this.appStartTime = System.currentTimeMillis();
        this.appId = appId;
        this.context = app;
        this.debugMode = debugMode;
        // Null or empty user ids become "unknown" through setUserId.
        setUserId(userId);
        this.appVersion = StringDefaults.valueOrUnknown(appVersion);
        this.connectivityManager = (ConnectivityManager) app.getSystemService("connectivity");
        this.telephonyManager = (TelephonyManager) app.getSystemService("phone");
        this.factory = StringDefaults.valueOrUnknown(Build.MANUFACTURER);
        this.cache = new EventCache(app);
        this.ready = true;

        this.config = new ApmConfig.Builder()
                .context(app)
                .appId(appId)
                .appKey(appVersion)
                .strategyProvider(new NetworkStrategyProvider())
                .build();

        ManagerLocator.getInstance().setConfig(this.config);
        ManagerLocator.getInstance().init();
        ManagerLocator.getInstance().startSchedulers();
    }

    /**
     * Deletes the cache's events for one start time and returns the cache's result; savedCount
     * restarts at zero even though events of other start times may remain.
     */
    public int purgeEvents(long timestamp) {
        savedCount = 0;
        return cache.deleteEvents(timestamp);
    }

    public void clearCache() {
        cache.clear();
        savedCount = 0;
    }

    /**
     * A full database is logged and the event dropped; savedCount only grows when the save
     * succeeds.
     */
    public void saveEvent(BaseTrack event, long appStartTime) {
        try {
            cache.saveEvent(event, appStartTime);
            savedCount++;
        } catch (SQLiteFullException e) {
            e.printStackTrace();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
        if (TextUtils.isEmpty(userId)) {
            this.userId = "unknown";
        }
    }

    /**
     * The clear is queued so it runs after already-queued saves and uploads, while the log level
     * changes immediately on the calling thread.
     */
    public void setLogLevel(int logLevel) {
        executor.execute(new ResetTask());
        ApmReportClient.setLogLevel(logLevel);
    }

    @Deprecated
    public void legacyInit(String appId, String version, int retryTimes, String userId,
                           String salt) {
        // 暂不实现
    }

    @Deprecated
    public void legacyConfigure(String appId, int appVersion, String frequencies, String userId,
                                int level, String token) {
        // 暂不实现
    }

    /**
     * Runs on the executor through UploadTask. The size check can clear the cache and end the
     * round; the backoff check counts this call even if the Wi-Fi policy then blocks it; each
     * cached start time becomes its own request, a failure for one does not stop the rest, and
     * every failure in the round advances the backoff again.
     */
    public void uploadPendingEvents() {
        // 校验是否超出容量
        if (!isDatabaseWithinLimit()) {
            return;
        }

        // 是否满足尝试条件
        if (backoff.isThresholdReached()) {
            if (!SettingsHolder.getInstance().getSettings().uploadPolicy.wifiOnly
                    || NetworkUtils.isWifiConnected(context)) {
                List<Long> timestampList = cache.getStartTimes();
                if (timestampList != null) {
                    for (long timestamp : timestampList) {
                        BaseParams.RequestParams params = collectEvents(timestamp);
                        sendRequest(params, timestamp);
                    }
                }
            }
        }
    }

    /**
     * Holder idiom: the instance is created when this class is first loaded, on the first
     * getInstance call, and class initialization keeps it to one.
     */
    private static class InstanceHolder {
        private static final ApmManager instance = new ApmManager();
    }

    /**
     * Executor job for one reported event: saves it under the app start time recorded in init,
     * then uploads if the saved count meets the settings' rule.
     */
    class UploadTask implements Runnable {
        private final BaseTrack track;

        public UploadTask(BaseTrack track) {
            this.track = track;
        }

        @Override
        public void run() {
            saveEvent(track, appStartTime);

            if (SettingsHolder.getInstance().getSettings().shouldUpload(savedCount)) {
                uploadPendingEvents();
            }
        }
    }

    /**
     * Executor job queued by setLogLevel that empties the cache.
     */
    class ResetTask implements Runnable {
        @Override
        public void run() {
            clearCache();
        }
    }
}
