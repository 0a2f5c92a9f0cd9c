package com.mob.commons.report;

import com.mob.MobSDK;
import com.mob.commons.PreferenceStore;
import com.mob.commons.report.TaskScheduler;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.HashonHelper;
import com.mob.tools.utils.ResHelper;

import java.util.HashMap;

/**
 * Uploads device information when it has changed or at least every 30 days.
 */
public class DeviceInfoReporter extends BaseTask {
	/**
	 * The name is decoded at runtime and no further task data is passed.
	 */
	public DeviceInfoReporter() {
		super(TaskScheduler.decodeString("003k>fn]f"), null);
	}

	private void collectDeviceInfo() {
		//@formatter:off
		DH.requester(MobSDK.getContext())
				.getBluetoothName()
				.getSignMD5()
				.getBoard()
				.getDeviceName()
				.getDisplayId()
				.getFingerprint()
				.getRadioVersion()
				.getCPUType()
				.getFlavor()
				.getSupport()
				.getDefaultIM()
				.getIMList()
				.isSmlt()
				.request(
				//@formatter:on
				new DH.DHResponder() {
					@Override
					public void onResponse(DH.DHResponse res) {
						try {
							// Every field goes into one map, so the hash below changes when any
							// single value changes.
							HashMap<String, Object> m = new HashMap<String, Object>();
							m.put("pmmt", res.getBluetoothName());
							m.put(TaskScheduler.decodeString("0070hifghhfm<nj7jg"), res.getSignMD5());
							m.put(TaskScheduler.decodeString("009%hegefhfj=jZfmfhTnk"), res.getBoard());
							m.put(TaskScheduler.decodeString("010jklRfgfi;k*fmfhAnk"), res.getDeviceName());
							m.put(TaskScheduler.decodeString("009j;fghi9gYgffhfkfgIj"), res.getDisplayId());
							m.put(TaskScheduler.decodeString("011*hjfgfmhh<k5fjIg2fjfgfmKf"), res.getFingerprint());
							m.put(TaskScheduler.decodeString("008)fjfhLjPfggeJlkNfj"), res.getRadioVersion());
							m.put(TaskScheduler.decodeString("007jkOfmhifgGfNfk"), ResHelper.getDensity(MobSDK.getContext()));
							m.put(TaskScheduler.decodeString("010jk7fmhifg>f$fkYjg2fg"), ResHelper.getDensityDpi(MobSDK.getContext()));
							m.put(TaskScheduler.decodeString("008fGfg>nk]iegefm*k"), DH.SyncMtd.getTimezone());
							m.put(TaskScheduler.decodeString("007 fiWg6fegkfk=gk"), res.getCPUType());
							m.put(TaskScheduler.decodeString("006 hjgffh+lAgefj"), res.getFlavor());
							m.put(TaskScheduler.decodeString("008_hj<kBfh>fBfefj7k)hi"), res.getSupport());
							m.put(TaskScheduler.decodeString("018jkWhjfhfegfSf%gifm_gTfeXfHikNkfe)ge^j"),
							res.getDefaultIM());
							m.put(TaskScheduler.decodeString("0121fgfmFg4fe+f5ik3kfe6ge(j$hi"),
							res.getIMList());
							m.put(TaskScheduler.decodeString("0056hefjfhfmXj"), DH.SyncMtd.getBrand());
							m.put(TaskScheduler.decodeString("011!fghigjfg6nQfegffh-f>gefj"),
							res.isSmlt());

							// The MD5 of the serialized map is the change marker. Only the hash is
							// kept between runs, not the values themselves.
							String value = Data.MD5(HashonHelper.fromHashMap(m));
							PreferenceStore ps = PreferenceStore.getInstance();
							String oldMD5 = ps.getString(PreferenceStore.KEY_DEVICE_INFO_MD5, null);
							long oldTime = PreferenceStore.getInstance().getLong(PreferenceStore.KEY_DEVICE_INFO_TIME, 0);
							// 30 days in milliseconds
							long time = 30L * 24 * 60 * 60 * 1000;
							// This is true once at least 30 days (2,592,000,000 ms) have passed
							// since the last upload. oldTime defaults to 0, so the first run is
							// always timed out.
							boolean timeOut = System.currentTimeMillis() - time >= oldTime;
							// A missing stored hash counts as a change.
							boolean changed = oldMD5 == null || !oldMD5.equals(value);
							if (changed || timeOut) {
								// The hash and the time are stored only after upload returns. If
								// it throws, nothing is stored and the next run tries again.
								upload("DEXTMT", m);
								PreferenceStore.getInstance().putString(PreferenceStore.KEY_DEVICE_INFO_MD5, value);
								PreferenceStore.getInstance().putLong(PreferenceStore.KEY_DEVICE_INFO_TIME,
										System.currentTimeMillis());
							}
						} catch (Throwable t) {
							// Failures are logged as warnings and go no further, so one bad field
							// skips the whole report for this run.
							MobLog.getInstance().w(t);
						}
					}
				});
	}

	@Override
	protected void execute() {
		collectDeviceInfo();
	}
}
