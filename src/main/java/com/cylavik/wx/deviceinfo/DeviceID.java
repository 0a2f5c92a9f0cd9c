/*
 * Works out one identifier for the device by trying sources in a fixed order: the phone IMEI,
 * legacy ID files in app storage, legacy ID files on external storage, the ANDROID_ID setting, and
 * finally a random UUID. Each ID it finds is kept in one shared map keyed by its IDSource. That
 * map is written to app storage and external storage with Java serialization, and is read back in
 * initialize. initialize must run before getDeviceID, because it sets the Context that every
 * lookup uses. Background filling and getDeviceID both lock this singleton while they change the
 * map, and both report IDs through StatisticTrack events.
 */
package com.cylavik.wx.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cylavik.statistic.StatisticTrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import content.compat.ColorUtil;

/**
 * A singleton that owns the source-to-ID map, keeps it in memory, and mirrors it to two serialized
 * cache files.
 */
public class DeviceID {
    /**
     * Legacy file names read from getFilesDir by getLegacyIDInternal; each file holds a bare ID
     * string.
     */
    private static final String FILE_INSIDE_IMEI = "imei";
    private static final String FILE_INSIDE_DEVICEID = "deviceid";
    /**
     * Name of the serialized map file in getFilesDir, which cacheDeviceIDMapInternally writes and
     * deserializeInternally reads.
     */
    private static final String FILE_INTERNAL_DEVID_CACHE = "wx_devid_cache";
    /**
     * Legacy file names under DIR_SDCARD, read by getLegacyIDExternal.
     */
    private static final String FILE_SDCARD_IMEI = "a3a2fc2bf8f33";
    private static final String FILE_SDCARD_DEVICEID = "a16429c1e2";
    private static final String FILE_EXTERNAL_DEVID_CACHE = "d08ch4f6a5";
    /**
     * Resolved against the external storage root; File(parent, child) joins the two paths, so the
     * leading slash does not make it an absolute root path.
     */
    private static final String DIR_SDCARD = "/cylavik/data/.a0f89";
    private static final String TAG = "GZ-DeviceID";

    /**
     * Every tracking event puts its sub-event name under this key, so the two event kinds below
     * can be told apart.
     */
    private static final String KEY_TRACK_SUB_EVENT_DEVID = "key_sub_event_devid";
    private static final String TRACK_SUB_EVENT_GET_DEV_ID = "get_dev_id";
    private static final String TRACK_SUB_EVENT_ID_SET = "device_id_sets";

    private static final String DELIMITER = "_";
    /**
     * Every class the serialized map graph needs resolveClass for: the map itself, the enum base,
     * the enum and the entity. Strings are written as strings and never reach resolveClass, so
     * they need no entry.
     */
    private static final List<String> CACHE_CLASSES = Arrays.asList(HashMap.class.getName(), Enum.class.getName(),
            IDSource.class.getName(), DeviceIDEntity.class.getName());

    /**
     * Set only by initialize; any lookup before that fails on a null context.
     */
    private Context mContext;
    /**
     * The entity last reported by trackEntity, kept so the same ID string is not reported again on
     * every getDeviceID call.
     */
    private DeviceIDEntity mCurrentTrackingEntity;
    /**
     * Holds at most one entity per IDSource. Deserialization replaces this object as a whole, and
     * both cache files always hold the whole map.
     */
    private HashMap<IDSource, DeviceIDEntity> mCachedDeviceIDs = new HashMap<>();
    /**
     * Compared ignoring case in verifyIMEI, so "NULL" or "Unknown" are rejected too.
     */
    private static final String[] ILLEGAL_IMEI = {
            "null",
            "unknown"
    };
    private static final String[] INVALID_OAID_ARR = {
            "00000000-0000-0000-0000-000000000000",
            "00000000000000000000000000000000",
    };

    private String mBizEventId;

    /**
     * During holder class initialization INSTANCE is still null, so the first construction passes;
     * any later construction, for example through reflection, finds it set and throws.
     */
    private DeviceID() {
        if (null != DeviceIDHolder.INSTANCE) {
            throw new IllegalStateException("Already instantiated!");
        }
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which makes creation lazy and
     * happen only once.
     */
    private static class DeviceIDHolder {
        private static final DeviceID INSTANCE = new DeviceID();
    }

    public static DeviceID getInstance() {
        return DeviceIDHolder.INSTANCE;
    }

    /**
     * Loads the cached map at once on the caller's thread, then schedules a background pass that
     * adds every source still missing.
     */
    public void initialize(Context context, String bizEventId) {
        if (null == context) {
            throw new IllegalArgumentException("Context null!");
        }
        // Prefers the application context so the singleton does not keep an Activity alive; falls
        // back to the given context if that is null.
        mContext = context.getApplicationContext();
        if (null == mContext) {
            mContext = context;
        }
        // The external file is read only when the internal file is missing, unreadable or empty,
        // so a non-empty internal map wins even if the external one has more entries.
        if (!deserializeInternally()) {
            deserializeExternally();
        }

        // Set before the delayed task is posted; that task reads it when it builds its tracking
        // event.
        mBizEventId = bizEventId;

        // After 500 ms on the main looper, the work moves to a new single-thread executor, so the
        // file and settings reads below do not run on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Held like getDeviceID, which also fills and writes the map.
                        synchronized (DeviceID.this) {
                            // Not counted toward updateSerializable, because tryToGetFromIMEI
                            // already persists through cacheEntity when it finds a valid IMEI.
                            if (!mCachedDeviceIDs.containsKey(IDSource.IDS_IMEI)) {
                                tryToGetFromIMEI();
                            }
                            // missing internal legacy imei value
                            boolean updateSerializable = false;
                            // Each later line places the putDeviceIDToMap call before the || so
                            // that it always runs; written the other way round, a true flag would
                            // skip every remaining source.
                            updateSerializable = putDeviceIDToMap(IDSource.IDS_LEGACY_IMEI_INTERNAL,
                                    getLegacyIDInternal(FILE_INSIDE_IMEI));
                            // missing internal legacy device id
                            updateSerializable = putDeviceIDToMap(IDSource.IDS_LEGACY_DEVICE_ID_INTERNAL,
                                    getLegacyIDInternal(FILE_INSIDE_DEVICEID)) || updateSerializable;
                            // missing external legacy imei value
                            updateSerializable = putDeviceIDToMap(IDSource.IDS_LEGACY_IMEI_EXTERNAL,
                                    getLegacyIDExternal(FILE_SDCARD_IMEI)) || updateSerializable;
                            // missing external legacy device id
                            updateSerializable = putDeviceIDToMap(IDSource.IDS_LEGACY_DEVICE_ID_EXTERNAL,
                                    getLegacyIDExternal(FILE_SDCARD_DEVICEID)) || updateSerializable;
                            // missing settings android id
                            String androidSecureID = Settings.Secure.getString(mContext.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            // ANDROID_ID can come back null or empty; putDeviceIDToMap then adds
                            // nothing and returns false.
                            updateSerializable = putDeviceIDToMap(IDSource.IDS_SETTINGS_SECURE,
                                    androidSecureID) || updateSerializable;
                            // Files are rewritten and a report is sent only when at least one
                            // source was newly added in this pass.
                            if (updateSerializable) {
                                cacheDeviceIDMapInternally();
                                cacheDeviceIDMapExternally();
                                // One event carries every cached ID, with the enum constant name
                                // as key, for example IDS_SETTINGS_SECURE mapped to the ANDROID_ID
                                // string.
                                StatisticTrack track = new StatisticTrack(mBizEventId).putParams(KEY_TRACK_SUB_EVENT_DEVID, TRACK_SUB_EVENT_ID_SET);
                                for (Map.Entry<IDSource, DeviceIDEntity> entry : mCachedDeviceIDs.entrySet()) {
                                    if (null != entry.getValue()) {
                                        track.putParams(entry.getKey().name(), entry.getValue().mDeviceID);
                                    }
                                }
                                track.asyncCommit();
                            }
                        }
                    }//run
                });//newSingleThreadExecutor
            }//run
        }, 500);
    }

    /**
     * Invalid entities are dropped. A valid one replaces any entry with the same source, and then
     * both cache files are rewritten with the whole map.
     */
    private void cacheEntity(DeviceIDEntity entity) {
        if (isValidEntity(entity)) {
            mCachedDeviceIDs.put(entity.mSource, entity);
            cacheDeviceIDMapInternally();
            cacheDeviceIDMapExternally();
        }
    }

    /**
     * Unlike cacheEntity, this never overwrites an existing source and never writes files; the
     * caller persists the map once, based on the true return.
     */
    private boolean putDeviceIDToMap(IDSource source, String deviceID) {
        boolean added = false;
        if (!mCachedDeviceIDs.containsKey(source)
                && !TextUtils.isEmpty(deviceID)) {
            DeviceIDEntity entity = new DeviceIDEntity();
            entity.mDeviceID = deviceID;
            entity.mSource = source;
            mCachedDeviceIDs.put(source, entity);
            added = true;
        }
        return added;
    }


    /**
     * A freshly made DeviceIDEntity (IDS_UNKNOWN with "") fails this check, which is how the
     * tryToGet methods signal that nothing was found.
     */
    private boolean isValidEntity(DeviceIDEntity entity) {
        return null != entity
                && entity.mSource != IDSource.IDS_UNKNOWN
                && !TextUtils.isEmpty(entity.mDeviceID);
    }

    private void updateCurTrackingEntity(DeviceIDEntity entity) {
        // Reports the first entity, and after that only when the ID string changes; the same
        // string reached through a different source is not reported again.
        if (null == mCurrentTrackingEntity || (null != entity && !TextUtils.equals(mCurrentTrackingEntity.mDeviceID, entity.mDeviceID))) {
            mCurrentTrackingEntity = entity;
            trackEntity(entity);
        }
    }

    private void trackEntity(DeviceIDEntity entity) {
        if (isValidEntity(entity)) {
            // sourceInt is the numeric code, such as "6" for IDS_IMEI, while source uses
            // IDSource.toString, such as "IDSource{source=6}".
            new StatisticTrack(mBizEventId).putParams(KEY_TRACK_SUB_EVENT_DEVID, TRACK_SUB_EVENT_GET_DEV_ID)
                    .putParams("deviceID", entity.mDeviceID)
                    .putParams("sourceInt", String.valueOf(entity.mSource.getSource()))
                    .putParams("source", entity.mSource.toString())
                    .asyncCommit();
        }
    }

    /**
     * Returns the first valid entity in priority order. Each found ID is cached, so later calls
     * return the same map entry, and the random fallback stays stable while a cache file survives.
     */
    synchronized DeviceIDEntity getDeviceID() {
        DeviceIDEntity entity = tryToGetFromIMEI();
        if (isValidEntity(entity)) {
            updateCurTrackingEntity(entity);
            Log.d(TAG, String.format("getDeviceID entity:%s", entity));
            return entity;
        }

        entity = tryToGetFromInternal();
        if (isValidEntity(entity)) {
            updateCurTrackingEntity(entity);
            Log.d(TAG, String.format("getDeviceID entity:%s", entity));
            return entity;
        }
        entity = tryToGetFromExternal();
        if (isValidEntity(entity)) {
            updateCurTrackingEntity(entity);
            Log.d(TAG, String.format("getDeviceID entity:%s", entity));
            return entity;
        }

        entity = tryToGetSettingsAndroidID();
        if (isValidEntity(entity)) {
            updateCurTrackingEntity(entity);
            Log.d(TAG, String.format("getDeviceID entity:%s", entity));
            return entity;
        }

        // Nothing else matched, so a new random ID is made and cached; this branch produces a
        // valid entity unless a bad entry for IDS_RANDOM was already in the map.
        entity = tryToGetRandomID();
        if (isValidEntity(entity)) {
            updateCurTrackingEntity(entity);
            Log.d(TAG, String.format("getDeviceID entity:%s", entity));
        }
        return entity;
    }

    /**
     * Returns the cached IMEI entity if there is one. Otherwise it returns a fresh invalid entity
     * unless a valid IMEI is read below API 29.
     */
    private DeviceIDEntity tryToGetFromIMEI() {
        DeviceIDEntity entity = new DeviceIDEntity();
        if (mCachedDeviceIDs.containsKey(IDSource.IDS_IMEI)) {
            entity = mCachedDeviceIDs.get(IDSource.IDS_IMEI);
        } else {
            if (Build.VERSION.SDK_INT < 29) {
                // A return of 0 is the PERMISSION_GRANTED value, so the IMEI is read only with
                // READ_PHONE_STATE granted.
                if (ColorUtil.checkSelfPermission(mContext, "android.permission.READ_PHONE_STATE") == 0) {
                    TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceID = telephonyManager.getDeviceId();
                    if (verifyIMEI(deviceID)) {
                        entity.mDeviceID = deviceID;
                        entity.mSource = IDSource.IDS_IMEI;
                        cacheEntity(entity);
                    }
                }
            }//SDK < 29
        }//!mCachedDeviceIDs.containsKey(IDSource.IDS_IMEI)
        return entity;
    }

    /**
     * The cached legacy IMEI wins over the cached legacy device ID. With neither cached, the imei
     * file is read first and the deviceid file only when that yields nothing. The result is a
     * fresh invalid entity when both are empty.
     */
    private DeviceIDEntity tryToGetFromInternal() {
        DeviceIDEntity entity = null;
        if (mCachedDeviceIDs.containsKey(IDSource.IDS_LEGACY_IMEI_INTERNAL)) {
            entity = mCachedDeviceIDs.get(IDSource.IDS_LEGACY_IMEI_INTERNAL);
        } else if (mCachedDeviceIDs.containsKey(IDSource.IDS_LEGACY_DEVICE_ID_INTERNAL)) {
            entity = mCachedDeviceIDs.get(IDSource.IDS_LEGACY_DEVICE_ID_INTERNAL);
        } else {
            String deviceID = getLegacyIDInternal(FILE_INSIDE_IMEI);
            entity = new DeviceIDEntity();
            if (!TextUtils.isEmpty(deviceID)) {
                entity.mDeviceID = deviceID;
                entity.mSource = IDSource.IDS_LEGACY_IMEI_INTERNAL;
                cacheEntity(entity);
            } else {
                deviceID = getLegacyIDInternal(FILE_INSIDE_DEVICEID);
                if (!TextUtils.isEmpty(deviceID)) {
                    entity.mDeviceID = deviceID;
                    entity.mSource = IDSource.IDS_LEGACY_DEVICE_ID_INTERNAL;
                    cacheEntity(entity);
                }
            }
        }
        return entity;
    }

    /**
     * Unlike the internal lookup this can return null: when storage is scoped, when permission is
     * missing, or when storage is not mounted. isValidEntity treats null as not found.
     */
    private DeviceIDEntity tryToGetFromExternal() {
        DeviceIDEntity entity = null;
        if (mCachedDeviceIDs.containsKey(IDSource.IDS_LEGACY_IMEI_EXTERNAL)) {
            entity = mCachedDeviceIDs.get(IDSource.IDS_LEGACY_IMEI_EXTERNAL);
        } else if (mCachedDeviceIDs.containsKey(IDSource.IDS_LEGACY_DEVICE_ID_EXTERNAL)) {
            entity = mCachedDeviceIDs.get(IDSource.IDS_LEGACY_DEVICE_ID_EXTERNAL);
        } else {
            // Skipped only when both the device runs API 29 or higher and the app targets 29 or
            // higher, the case where scoped storage applies.
            if (Build.VERSION.SDK_INT >= 29 && mContext.getApplicationInfo().targetSdkVersion >= 29) {
                return null;
            }
            if (ColorUtil.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                return null;
            }
            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            String dstPath = "mounted";
            String state = Environment.getExternalStorageState();
            if (dstPath.equals(state)) {
                String deviceID = getLegacyIDExternal(FILE_SDCARD_IMEI);
                entity = new DeviceIDEntity();
                if (!TextUtils.isEmpty(deviceID)) {
                    entity.mDeviceID = deviceID;
                    entity.mSource = IDSource.IDS_LEGACY_IMEI_EXTERNAL;
                    cacheEntity(entity);
                } else {
                    deviceID = getLegacyIDExternal(FILE_SDCARD_DEVICEID);
                    if (!TextUtils.isEmpty(deviceID)) {
                        entity.mDeviceID = deviceID;
                        entity.mSource = IDSource.IDS_LEGACY_DEVICE_ID_EXTERNAL;
                        cacheEntity(entity);
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Same cache-first pattern as the other lookups, applied to the ANDROID_ID secure setting.
     */
    public DeviceIDEntity tryToGetSettingsAndroidID() {
        DeviceIDEntity entity = new DeviceIDEntity();
        if (mCachedDeviceIDs.containsKey(IDSource.IDS_SETTINGS_SECURE)) {
            entity = mCachedDeviceIDs.get(IDSource.IDS_SETTINGS_SECURE);
        } else {
            String androidSecureID = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidSecureID)) {
                entity.mDeviceID = androidSecureID;
                entity.mSource = IDSource.IDS_SETTINGS_SECURE;
                cacheEntity(entity);
            }
        }
        return entity;
    }

    /**
     * The ID is a name-based UUID (UUID.nameUUIDFromBytes) of the build info, "_" and 8 secure
     * random bytes. Because the random bytes differ on every call, an uncached call gives a new
     * UUID each time.
     */
    private DeviceIDEntity tryToGetRandomID() {
        DeviceIDEntity entity = new DeviceIDEntity();
        if (mCachedDeviceIDs.containsKey(IDSource.IDS_RANDOM)) {
            entity = mCachedDeviceIDs.get(IDSource.IDS_RANDOM);
        } else {
            //buildinfo	随机数
            StringBuilder idDetails = new StringBuilder();
            idDetails.append(getBuildInfo());
            SecureRandom random = new SecureRandom();
            int bytesLen = 8;
            byte[] bytes = new byte[bytesLen];
            random.nextBytes(bytes);
            // getBuildInfo already ends with "_", so the seed looks like "brand_..._model__"
            // followed by the 8 raw bytes decoded as text.
            idDetails.append(DELIMITER).append(new String(bytes));
            // getBytes uses the platform default charset, so the same seed text always maps to the
            // same UUID on one platform.
            UUID uuid = UUID.nameUUIDFromBytes(idDetails.toString().getBytes());
            String deviceID = uuid.toString();
            if (DeviceInfo.isEnableDebug()) {
                Log.d(TAG, String.format("tryToGetRandomID uuid:%s, origin:%s", deviceID, idDetails.toString()));
            }
            entity.mDeviceID = deviceID;
            entity.mSource = IDSource.IDS_RANDOM;
            // save in cache
            cacheEntity(entity);
        }
        return entity;
    }

    /**
     * cache the device map data internally
     */
    private boolean cacheDeviceIDMapInternally() {
        // Overwrites the whole file with the current map and returns true only when writeObject
        // finished without an IOException.
        boolean success = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        File file = new File(mContext.getFilesDir(), FILE_INTERNAL_DEVID_CACHE);
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(mCachedDeviceIDs);
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != oos)
                    oos.close();
                if (null != fos)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * cache the device map data externally with the permission {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE}
     */
    private boolean cacheDeviceIDMapExternally() {
        boolean success = false;

        // Uses the same API-29 gate as the external reads, so on scoped-storage devices only the
        // internal copy exists.
        if (Build.VERSION.SDK_INT >= 29 && mContext.getApplicationInfo().targetSdkVersion >= 29) {
            return success;
        }

        // Writing needs WRITE_EXTERNAL_STORAGE; without it the method returns false and nothing is
        // written.
        if (ColorUtil.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            return success;
        }
        File sdcard = Environment.getExternalStorageDirectory();

        String dstPath = "mounted";
        String state = Environment.getExternalStorageState();
        if (dstPath.equals(state)) {
            File targetDir = new File(sdcard, DIR_SDCARD);
            File file = new File(targetDir, FILE_EXTERNAL_DEVID_CACHE);
            boolean isSuccess = true;
            // 如果目标目录不存在，则创建
            if (!targetDir.exists()) {
                // mkdirs creates every missing parent; if it fails the write is skipped and false
                // is returned.
                isSuccess = targetDir.mkdirs();
            }
            if (isSuccess) {
                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    // FileOutputStream truncates any existing cache file before the new map is
                    // written.
                    fos = new FileOutputStream(file);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(mCachedDeviceIDs);
                    success = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (null != oos)
                            oos.close();
                        if (null != fos)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * read the deive map data from the internal cache file
     */
    private boolean deserializeInternally() {
        // A missing file raises FileNotFoundException, which is an IOException, so it is caught
        // and false is returned with the current map kept.
        boolean success = false;
        File file = new File(mContext.getFilesDir(), FILE_INTERNAL_DEVID_CACHE);
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            HashMap<IDSource, DeviceIDEntity> obj = (HashMap) ois.readObject();
            // An empty stored map counts as failure, which lets initialize go on to try the
            // external copy.
            if (null != obj && obj.size() > 0) {
                // Replaces the map rather than merging into it.
                mCachedDeviceIDs = obj;
                success = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            System.out.println("Class not found");
            e.printStackTrace();
        } finally {
            try {
                if (null != ois)
                    ois.close();
                if (null != fis)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }


    /**
     * read the deive map data from the external cache file
     * Note: it need the permission {@link android.Manifest.permission#READ_EXTERNAL_STORAGE}
     */
    private boolean deserializeExternally() {
        boolean success = false;
        if ((Build.VERSION.SDK_INT >= 29) && mContext.getApplicationInfo().targetSdkVersion >= 29) {
            return success;
        }
        if (ColorUtil.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            return success;
        }
        File sdcard = Environment.getExternalStorageDirectory();
        String dstPath = "mounted";
        String state = Environment.getExternalStorageState();
        if (dstPath.equals(state)) {
            File targetDir = new File(sdcard, DIR_SDCARD);
            File file = new File(targetDir, FILE_EXTERNAL_DEVID_CACHE);
            if (file.exists()) {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    fis = new FileInputStream(file);
                    // Other apps can write this shared file, so it may hold only the map's own classes.
                    ois = new ObjectInputStream(fis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // Rejecting a class throws InvalidClassException, an IOException, so
                            // the catch below runs, success stays false and the in-memory map is
                            // left unchanged.
                            if (!CACHE_CLASSES.contains(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "not a device id cache class");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    HashMap<IDSource, DeviceIDEntity> obj = (HashMap) ois.readObject();
                    if (null != obj && obj.size() > 0) {
                        mCachedDeviceIDs = obj;
                        success = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    System.out.println("Class not found");
                    e.printStackTrace();
                } finally {
                    try {
                        if (null != ois)
                            ois.close();
                        if (null != fis)
                            fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }


    /**
     * Returns the whole file as a string, or null when the file cannot be read.
     */
    private String getLegacyIDInternal(String filename) {
        return readLegacyID(new File(mContext.getFilesDir(), filename));
    }

    /**
     * Returns null when storage is scoped, permission is missing, storage is not mounted, or any
     * exception is thrown.
     */
    private String getLegacyIDExternal(String filename) {
        String str = null;

        try {
            if ((Build.VERSION.SDK_INT >= 29) && mContext.getApplicationInfo().targetSdkVersion >= 29) {
                return str;
            }
            if (ColorUtil.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                return str;
            }
            File sdcard = Environment.getExternalStorageDirectory();
            String dstPath = "mounted";
            String state = Environment.getExternalStorageState();
            if (dstPath.equals(state)) {
                return readLegacyID(new File(sdcard, DIR_SDCARD + File.separator + filename));
            }
        } catch (Exception e) {
        }

        return str;
    }

    /**
     * Reads the whole file into a buffer sized by its length and decodes it with the default
     * charset. A zero-length file gives "", which callers treat as missing through isEmpty; an
     * open or read failure gives null.
     */
    private static String readLegacyID(File file) {
        byte[] bytes = null;
        RandomAccessFile randomAccessFile = null;

        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            bytes = new byte[(int) randomAccessFile.length()];
            randomAccessFile.readFully(bytes);
        } catch (Exception e) {
            Log.e(TAG, String.format("readLegacyID location:%s, err:%s", null == file ? "-" : file.getAbsolutePath(), e.getMessage()));
        } finally {
            if (null != randomAccessFile) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    Log.e(TAG, String.format("readLegacyID-finally location:%s, err:%s", null == file ? "-" : file.getAbsolutePath(), e.getMessage()));
                }
            }

        }

        return null != bytes ? new String(bytes) : null;
    }

    /**
     * Rejects empty strings, strings made of one repeated character (such as "000000000000000", or
     * any one-character string), and the ILLEGAL_IMEI words. Length and digits are not checked, so
     * "35ab" passes.
     */
    private static boolean verifyIMEI(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return false;
        } else {
            boolean allTheSame = true;
            char tmp = imei.charAt(0);
            for (int i = 0; i < imei.length(); ++i) {
                if (tmp != imei.charAt(i)) {
                    allTheSame = false;
                    break;
                }
            }

            if (allTheSame) {
                return false;
            } else {
                for (int i = 0; i < ILLEGAL_IMEI.length; ++i) {
                    if (ILLEGAL_IMEI[i].equalsIgnoreCase(imei)) {
                        return false;
                    }
                }

                return true;
            }
        }
    }


    private static boolean fileExistsAndIsFile(File file) {
        return null != file && file.exists() && file.isFile();
    }

    /**
     * read an entity stored as a source byte followed by a UTF device id
     */
    private static DeviceIDEntity readIDFromFiles(File file) {
        DeviceIDEntity entity = new DeviceIDEntity();
        if (fileExistsAndIsFile(file)) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
                // readByte gives a signed byte that widens to int; 5 maps to IDS_SETTINGS_SECURE,
                // while 9 or any negative value maps to IDS_UNKNOWN.
                entity.mSource = IDSource.getValue(randomAccessFile.readByte());
                // readUTF expects a two-byte length followed by modified UTF-8, the layout written
                // by DataOutput.writeUTF.
                entity.mDeviceID = randomAccessFile.readUTF();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Joins ten Build fields, each followed by "_", so the result always ends with the delimiter;
     * a null field is appended as "null".
     */
    public static String getBuildInfo() {
        StringBuilder info = new StringBuilder();
        info.append(Build.BRAND).append(DELIMITER);
        info.append(Build.PRODUCT).append(DELIMITER);
        info.append(Build.BOARD).append(DELIMITER);
        info.append(Build.CPU_ABI).append(DELIMITER);
        info.append(Build.DEVICE).append(DELIMITER);
        info.append(Build.SERIAL).append(DELIMITER);
        info.append(Build.HARDWARE).append(DELIMITER);
        info.append(Build.HOST).append(DELIMITER);
        info.append(Build.ID).append(DELIMITER);
        info.append(Build.MODEL).append(DELIMITER);
        return info.toString();
    }

    /**
     * msaID检验有效性
     */
    public static boolean checkMsaValid(String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return false;
        } else {
            for (String s : INVALID_OAID_ARR) {
                if (s.equalsIgnoreCase(oaid)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Stored by value inside the serialized map; the defaults make a new instance invalid until
     * both fields are set.
     */
    public static class DeviceIDEntity implements Serializable {
        /**
         * Fixed so cache files written earlier still deserialize after edits that keep the fields
         * compatible.
         */
        private static final long serialVersionUID = -3991117086436633148L;
        public IDSource mSource = IDSource.IDS_UNKNOWN;
        public String mDeviceID = "";

        @Override
        public String toString() {
            return "DeviceIDEntity{" +
                    "mSource=" + mSource +
                    ", mDeviceID='" + mDeviceID + '\'' +
                    '}';
        }
    }

    /**
     * Java serialization writes enum constants by name, so renaming a constant makes old cache
     * files fail to load, while changing a numeric code does not.
     */
    public enum IDSource {
        IDS_LEGACY_IMEI_INTERNAL(0),
        IDS_LEGACY_IMEI_EXTERNAL(1),
        IDS_LEGACY_DEVICE_ID_INTERNAL(2),
        IDS_LEGACY_DEVICE_ID_EXTERNAL(3),
        IDS_MSA(4),
        IDS_SETTINGS_SECURE(5),
        IDS_IMEI(6),        // TelephonyManager
        IDS_RANDOM(7),
        IDS_UNKNOWN(8);

        /**
         * The numeric code used by getValue, readIDFromFiles and the sourceInt tracking parameter;
         * codes are distinct, 0 to 8.
         */
        private int source;

        IDSource(int source) {
            this.source = source;
        }

        /**
         * return the enum value {@link IDSource} according source flag,
         * default {@link IDSource#IDS_UNKNOWN} if no matched
         */
        public static IDSource getValue(int source) {
            IDSource[] sources = values();
            for (int i = 0; i < sources.length; i++) {
                if (sources[i].compare(source)) {
                    return sources[i];
                }
            }
            return IDS_UNKNOWN;
        }

        public boolean compare(int src) {
            return source == src;
        }

        public int getSource() {
            return source;
        }

        /**
         * Prints the code and not the name, so "IDSource{source=7}" appears in logs and in
         * trackEntity's source parameter.
         */
        @Override
        public String toString() {
            return "IDSource{" +
                    "source=" + source +
                    '}';
        }
    }
}
