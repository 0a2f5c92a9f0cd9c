package com.mob.commons.report;

import com.mob.MobSDK;
import com.mob.commons.CacheKeys;
import com.mob.commons.PreferenceStore;
import com.mob.commons.StringCodec;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.HashonHelper;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects CPU, album, traffic and memory statistics in an encrypted cache and
 * uploads them at a configurable interval.
 */
public class DeviceStatsCollector extends BaseTask {
	/** Default report interval in seconds (one hour) */
	private static final long DEFAULT_REPROT_SPACE = 60 * 60;

	/**
	 * The default interval is in seconds: 3600, which is one hour.
	 */
	public DeviceStatsCollector() {
		super(StringCodec.decode("002gi"), 0, StringCodec.decode("004gi>cfBb"),
				DEFAULT_REPROT_SPACE);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void execute() {
		//@formatter:off
		DH.requester(MobSDK.getContext())
				.getCPUFreq()
				.getAlbumCount()
				.getTraffic()
				.getDeviceMemUsage()
				.request(
		//@formatter:on
		new DH.DHResponder() {
			@Override
			public void onResponse(DH.DHResponse res) {
				try {
					String curModel = DH.SyncMtd.getModel();

					// The device model is the AES key for this cache. A missing file, or one that
					// fails to decrypt or parse, reads as null and a new map is started.
					HashMap<String, ArrayList<HashMap<String, Object>>> json =
							(HashMap<String, ArrayList<HashMap<String, Object>>>) readEncryptedCache(
									curModel, CacheKeys.DEVICE_STATS_FILE,
									HashMap.class);
					if (json == null) {
						json = new HashMap<String, ArrayList<HashMap<String, Object>>>();
					}

					HashMap<String, Object> m = new HashMap<String, Object>();
					m.putAll(res.getCPUFreq());
					m.put(StringCodec.decode("010db>db+c?dbffdbcbcjRc"), res.getAlbumCount());
					m.putAll(res.getTraffic());
					m.putAll(res.getDeviceMemUsage());
					m.put(StringCodec.decode("010%cfcg<hCce,ch:dhcdGkh"), System.currentTimeMillis());
					ArrayList<HashMap<String, Object>> jsonValue =
							json.get(StringCodec.decode("004Adccdef.c"));
					if (jsonValue == null) {
						jsonValue = new ArrayList<HashMap<String, Object>>();
					}
					// Each run adds one sample. The list keeps growing until an upload deletes the
					// file.
					jsonValue.add(m);
					json.put(StringCodec.decode("004Ydccdef1c"), jsonValue);
					writeEncryptedCache(DH.SyncMtd.getModel(), CacheKeys.DEVICE_STATS_FILE, json);

					PreferenceStore ps = PreferenceStore.getInstance();
					long lastTime = ps.getLong(PreferenceStore.KEY_DEVICE_STATS_TIME, 0);
					// The configured value is in seconds and becomes milliseconds here. For
					// example, the default 3600 becomes 3,600,000 ms.
					long reportSpace = getConfigValue(
							StringCodec.decode("004gi=cb^b"),
							DEFAULT_REPROT_SPACE) * 1000;
					// A lastTime of 0 means nothing has been uploaded yet, so the batch is sent at
					// once.
					if (lastTime == 0 || System.currentTimeMillis() - reportSpace >= lastTime) {
						// upload receives a shallow copy typed as HashMap<String, Object>.
						HashMap<String, Object> copyJson = new HashMap<String, Object>();
						copyJson.putAll(json);

						upload("DEXTVARMT", copyJson);
						// null deletes the cache file, so the next run starts a new list. This
						// runs only after upload returns; if upload throws, the samples are kept.
						writeEncryptedCache(DH.SyncMtd.getModel(), CacheKeys.DEVICE_STATS_FILE, null);
						PreferenceStore.getInstance().putLong(PreferenceStore.KEY_DEVICE_STATS_TIME,
								System.currentTimeMillis());
					}
				} catch (Throwable t) {
					MobLog.getInstance().d(t);
				}
			}
		});
	}

	/**
	 * A null obj deletes the file and returns true. Otherwise the object is serialized to JSON and
	 * AES-encrypted with key. Returns false on any error.
	 */
	private boolean writeEncryptedCache(String key, String name, Object obj) {
		File file = ResHelper.getDataCacheFile(MobSDK.getContext(), name, true);
		try {
			if (obj == null) {
				file.delete();
				return true;
			} else {
				byte[] fileValue = Data.AES128Encode(key, HashonHelper.fromObject(obj));
				return ResHelper.saveObjectToFile(file.getAbsolutePath(), fileValue);
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}

		return false;
	}

	/**
	 * Returns null when the file is missing, empty, or fails to read, decrypt or parse.
	 */
	private <T> T readEncryptedCache(String key, String name, Class<T> cls) {
		T t = null;

		File file = ResHelper.getDataCacheFile(MobSDK.getContext(), name, true);
		if (file.exists()) {
			try {
				// 从文件读取数据
				byte[] fileValue = (byte[]) ResHelper.readObjectFromFile(file.getAbsolutePath());
				if (fileValue != null && fileValue.length > 0) {
					String json = Data.AES128Decode(key, fileValue);
					t = HashonHelper.fromJson(json, cls);
				}
			} catch (Throwable t1) {
				MobLog.getInstance().d(t1);
			}
		}

		return t;
	}
}
