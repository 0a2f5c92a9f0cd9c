/*
 * Queues statistic tracks on one background thread, stores each track as a JSON row in a local
 * SQLite table, and uploads the stored rows as one batch once enough have built up. init must run
 * first: it opens the database and sets the flag that enqueueTrack checks, and until then tracks
 * are dropped. Each UploadTask inserts its track, and once the counter reaches the threshold it
 * builds one payload from a shared common object plus every stored row and hands it to the
 * uploader. The success callback clears the counter and deletes exactly the uploaded row ids,
 * while a failure keeps the rows for the next batch.
 */
package com.cylavik.statistic;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cylavik.statistic.dao.NoteDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import upload.TrackUploader;
import notestore.Note;
import notestore.NoteDaoMaster;
import com.torsavex.awesome.network.fastjson.BaseResponse;
import com.torsavex.awesome.network.fastjson.ResponseCallback;

/**
 * 统计SDK服务类，此类为统计SDK的核心类。
 */
public class StatisticHelper {
    private static final String logTag = "b";
    /**
     * Eagerly created single instance; the private constructor keeps callers on getInstance.
     */
    private static final StatisticHelper INSTANCE = new StatisticHelper();
    /**
     * One worker thread runs every UploadTask in submission order, so inserts and threshold checks
     * from different callers never interleave on the executor.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    //根节点
    JSONObject commonJson = new JSONObject();
    private Application application;
    private NoteDao noteDao;
    private SQLiteDatabase database;
    /** 统计最小条数 **/
    private int maxCount = 20;
    /** 统计数据递增条数 **/
    private int trackCount;

    /** 用户Id **/
    private String userId = "";
    private String sessionId = "";
    private String cityName = "";
    private String locationText = "";
    private boolean debugEnabled = false;
    private boolean includeIds = false;
    private boolean forceUpload = false;
    private boolean paused;
    /**
     * True from the moment a batch is handed to the uploader until its success or failure callback
     * runs, so no second batch starts meanwhile.
     */
    private boolean uploading;
    private Map<String, String> extras = new HashMap<>();
    private List<String> pendingKeys = new ArrayList<>();
    /**
     * Volatile because enqueueTrack reads it on caller threads without taking the lock that init
     * holds.
     */
    private volatile boolean initialized = false;

    private StatisticHelper() {
    }

    public static StatisticHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Must be called before any track is enqueued; it opens or creates the private statistic.db
     * file and makes sure the note table exists.
     */
    public synchronized void init(Application application) {
        this.application = application;
        this.database = application.openOrCreateDatabase("statistic.db", Context.MODE_PRIVATE, null);
        // The DAO is cleared here and built lazily by initDatabase on the first isDbReady call
        // from the worker thread.
        this.noteDao = null;
        // The true flag asks greenDAO to create the table only if it is missing, so calling init
        // again keeps stored rows.
        NoteDao.createTable(new SQLiteDbAdapter(database), true);
        // Set last, so enqueueTrack accepts tracks only after the database and table are in place.
        initialized = true;
    }

    /**
     * 初始化数据库
     */
    private synchronized void initDatabase() {
        // A missing database is logged with a stack trace rather than thrown, and the method then
        // returns without a DAO.
        try {
            // 没有可用的数据库
            if (database == null) {
                throw new NullPointerException();
            }
        } catch (Exception e) {
            errorLog(String.format("initDB error:%s", Log.getStackTraceString(e)));
        }
        if (database == null) {
            return;
        }
        // The DAO session is built only once per database; later calls reuse it until init clears
        // it.
        if (noteDao == null) {
            NoteDaoMaster master = new NoteDaoMaster(new SQLiteDbAdapter(database));
            noteDao = master.newSession().getNoteDao();
        }
    }

    /**
     * 异步提交
     */
    public void submitTrack(StatisticTrack track) {
        // Uses the current forceUpload flag as the flush flag, so a true value uploads any pending
        // rows at once.
        enqueueTrack(isForceUpload(), track);
    }

    /**
     * Builds the DAO on demand; the result is false only when no database has been opened.
     */
    public boolean isDbReady() {
        if (database == null || noteDao == null) {
            initDatabase();
        }
        return database != null && noteDao != null;
    }

    /**
     * 删除上传成功的统计数据
     */
    private void deleteUploaded(Iterable<Long> items) {
        // Deletes only the ids carried by the uploaded batch, so rows inserted while the upload
        // was in flight stay stored.
        if (isDbReady()) {
            noteDao.deleteByKeyInTx(items);
        }
    }

    /**
     * Returns "none" when there is no application or no active network, and any exception leaves
     * the value reached so far. Wi-Fi gives "wifi"; a mobile connection is graded by subtype, for
     * example LTE gives "4G" at home but "2G" while roaming; other transports return their type
     * name, and anything unlisted returns "other".
     */
    String getNetworkType() {
        String netType = "none";
        try {
            if (application == null) {
                return netType;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) application
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return netType;
            }
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int networkTypeValue = networkInfo.getSubtype();
                TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                switch (networkTypeValue) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        if (!telephonyManager.isNetworkRoaming()) {
                            netType = "4G";
                        } else {
                            netType = "2G";
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        if (!telephonyManager.isNetworkRoaming()) {
                            netType = "3G";
                        } else {
                            netType = "2G";
                        }
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        netType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        telephonyManager.isNetworkRoaming();
                        netType = "2G";
                        break;
                    // Any mobile subtype not matched above, including newer ones, is reported as
                    // "2G".
                    default:
                        netType = "2G";
                        break;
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
        } catch (Exception e) {
        }
        return netType;
    }

    public String getAgency() {
        return "unknown";
    }

    public String getAppVersion() {
        return "unknown";
    }

    public boolean isForceUpload() {
        return forceUpload;
    }

    /**
     * Rows come back in ascending id order, which is insertion order, so a batch lists tracks
     * oldest first; the result is null when no database is open.
     */
    public Cursor queryLogs() {
        String logOrderBy = "";
        logOrderBy += NoteDao.Properties.Id.columnName + " COLLATE LOCALIZED ASC";
        if (!isDbReady()) {
            return null;
        }
        return database.query(noteDao.getTablename(), noteDao.getAllColumns(), null, null, null, null, logOrderBy);
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * 根据数据库拼装数据结构
     */
    public StatisticItem buildUploadData() {
        StatisticItem item = new StatisticItem(commonJson);
        Cursor cursor = null;
        try {
            cursor = queryLogs();
            if (cursor != null) {
                // Every stored row is read, including rows kept after earlier failed uploads, so
                // one batch can exceed the threshold.
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(NoteDao.Properties.Id.columnName));
                    String text = cursor.getString(cursor.getColumnIndex(NoteDao.Properties.Text.columnName));
                    item.addTrack(id, text);
                }
            }
        } catch (Exception e) {
            // A read error is logged and the tracks collected so far are still returned, and the
            // finally block always closes the cursor.
            errorLog(String.format("getSelectLog error:%s", Log.getStackTraceString(e)));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    public String getDeviceId() {
        return "";
    }

    /**
     * An empty or null user id is reported as "unknown".
     */
    public String getUserId() {
        return TextUtils.isEmpty(userId) ? "unknown" : userId;
    }


    public void debugLog(String msg) {
        if (debugEnabled) {
            Log.d(logTag, msg);
        }
    }

    public void errorLog(String msg) {
        Log.e(logTag, msg);
    }

    /**
     * The flag becomes the task's flushNow value. Calls made before init are logged and discarded,
     * with no task created.
     */
    public void enqueueTrack(boolean stopUpload, StatisticTrack track) {
        if (!initialized) {
            errorLog("statisticHelper is not ready, call init() first");
            return;
        }
        UploadTask task = new UploadTask(stopUpload, track);
        executor.execute(task);
    }

    /**
     * Holds row ids in insertion order as an Iterable, which is the shape deleteByKeyInTx takes.
     */
    static class TrackIdList implements Iterable<Long> {
        private final ArrayList<Long> items = new ArrayList<Long>();
        public void add(Long id) {
            items.add(id);
        }
        @Override
        public Iterator<Long> iterator() {
            return items.iterator();
        }
    }

    /**
     * One upload payload of the form {"common": commonJson, "trackings": [...]}, together with the
     * ids of the rows it contains; it reads includeIds from the enclosing helper.
     */
    class StatisticItem {
        JSONObject root = new JSONObject();
        TrackIdList trackIds = new TrackIdList();
        JSONArray trackings = new JSONArray();

        StatisticItem(JSONObject common) {
            try {
                // The trackings array is placed in root while still empty and is filled by
                // addTrack afterwards, so root always shows the current tracks.
                root.put("common", common);
                root.put("trackings", trackings);
            } catch (JSONException e) {
                errorLog(String.format("StatisticItem#1 error:%s", Log.getStackTraceString(e)));
            }
        }

        public void addTrack(long rowid, String text) {
            // The id is recorded before parsing, so a row whose text is not valid JSON is left out
            // of the payload but still deleted after a successful upload.
            trackIds.add(rowid);
            try {
                JSONObject item = new JSONObject(text);
                // When includeIds is set, each track carries its row id under "__id".
                if (StatisticHelper.this.includeIds) {
                    item.put("__id", rowid);
                }
                // 如果是手动补齐的log, 补齐固定的参数
                if (TextUtils.isEmpty(item.optString(StatisticTrack.KEY_SDK_VERSION))) {
                    item.put(StatisticTrack.KEY_APP_VERSION, StatisticHelper.getInstance().getAppVersion());
                    item.put(StatisticTrack.KEY_AGENCY, StatisticHelper.getInstance().getAgency());
                    item.put(StatisticTrack.KEY_SDK_VERSION, "1.12.4");
                    item.put(StatisticTrack.KEY_SUPPLEMENT_MANUALLY, "1");
                }
                // Only tracks that parsed and were completed without a JSON error reach the
                // payload.
                trackings.put(item);
            } catch (JSONException e) {
                errorLog(String.format("StatisticItem#addTrack error:%s", Log.getStackTraceString(e)));
            }
        }
    }

    /**
     * One queued unit of work: store the optional track, then maybe upload a batch. It runs on the
     * single executor thread.
     */
    class UploadTask implements Runnable {
        private final StatisticTrack track;
        private Long lastId = 0L;
        /**
         * When true, any pending rows are uploaded now without waiting for the threshold.
         */
        private boolean flushNow;

        public UploadTask(boolean flushNow, StatisticTrack track) {
            this.track = track;
            this.flushNow = flushNow;
        }

        private void checkPending() {
            // Without a database the track is dropped and not counted.
            if (!isDbReady()) {
                return;
            }
            // The track is stored as its full JSON text; getTrace merges the parameter map in
            // first.
            Note note = new Note();
            note.setText(track.getTrace().toString());
            noteDao.insert(note);
            // Copies the row id generated by the insert back onto the track.
            track.setId(note.getId());
            // Counts rows stored since the last successful upload.
            trackCount++;
        }

        private void uploadIfReady() {
            // With the threshold at 20, the 20th stored track starts an upload, unless a batch is
            // already in flight.
            if (trackCount < maxCount || uploading)
                return;
            uploading = true;
            debugLog("trackData is uploading");
            // The batch is built from every row in the table, not only from the rows counted since
            // the last upload.
            final StatisticItem item = buildUploadData();
            TrackUploader.getInstance().upload(item.root, new ResponseCallback<BaseResponse>() {
                @Override
                protected void onSuccess(BaseResponse response) {
                    int joItemCount = 0;
                    if (item.root != null) {
                        JSONArray trackings = item.root.optJSONArray("trackings");
                        if (trackings != null) {
                            joItemCount = trackings.length();
                        }
                    }
                    debugLog(String.format("trackData upload success. joItemCount:%s, maxCount:%s", joItemCount, maxCount));
                    // The counter restarts at zero and the uploaded rows are deleted, so the next
                    // batch begins when 20 new tracks are stored.
                    trackCount = 0;
                    uploading = false;
                    deleteUploaded(item.trackIds);
                }

                @Override
                protected void onFail(int code, String msg) {
                    errorLog(String.format("trackData upload fail. maxCount:%s, code:%s, msg:%s", maxCount, code, msg));
                    // Rows and the counter are left as they are, so the next task is over the
                    // threshold again and retries with all stored rows.
                    uploading = false;
                }
            });
        }

        @Override
        public void run() {
            // A null track is allowed and is only a trigger for the flush and threshold check.
            if (track != null) {
                checkPending();
            }
            if (flushNow && trackCount > 0) {
                // Forces the threshold check to pass: with 3 pending rows the count becomes 20 and
                // all 3 rows are uploaded; with 0 pending nothing is sent.
                trackCount = maxCount;
            }
            uploadIfReady();
        }
    }

    /**
     * Declares no methods.
     */
    public interface StatisticCallback {
    }
}
