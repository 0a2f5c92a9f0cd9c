package com.mob.commons.report;

import com.mob.MobSDK;
import com.mob.commons.CacheKeys;
import com.mob.commons.DataCollector;
import com.mob.commons.StringDecoder;
import com.mob.tools.MobLog;
import com.mob.tools.utils.DH;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Samples screen brightness and battery state into a local cache and uploads
 * the collected batch once its due time has passed.
 */
public class ScreenEnergyCollector extends BaseTask {
	/**
	 * This holds seconds until the next run, not a timestamp. 0 means "use the interval".
	 */
	private long lastUploadTime;

	public ScreenEnergyCollector() {
		super(StringDecoder.decode("002HedOi"), 0, StringDecoder.decode("005 ed3iWffdf0e"), 0L);
		lastUploadTime = 0;
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> readStateFile() {
		// readStateFile never returns null. A missing file or a failed read gives an empty map.
		File file =
				ResHelper.getDataCacheFile(
						MobSDK.getContext(), CacheKeys.SCREEN_ENERGY_FILE, true);
		if (file == null || file.exists()) {
			ObjectInputStream ois = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);
				HashMap<String, Object> state = (HashMap<String, Object>) ois.readObject();
				if (state != null) {
					return state;
				}
			} catch (Throwable t) {
				MobLog.getInstance().d(t);
			} finally {
				DataCollector.close(ois, fis);
			}
		} else {
			return new HashMap<String, Object>();
		}
		return new HashMap<String, Object>();
	}

	@Override
	protected void onStart() {
		// 0 falls back to the configured interval.
		if (lastUploadTime == 0) {
			lastUploadTime = getInterval();
		}
		schedule(lastUploadTime);
	}

	@Override
	protected void onReset() {
		// After a reset, the next start waits one full interval.
		lastUploadTime = 0;
	}

	@Override
	protected void execute() {
		// An interval of 0 or less turns sampling off.
		if (getInterval() > 0) {
			//@formatter:off
			DH.requester(MobSDK.getContext())
					.getScreenBrightness()
					.getScreenBrightnessMode()
					.getBatteryState()
					.request(
			//@formatter:on
			new DH.DHResponder() {
				@Override
				public void onResponse(DH.DHResponse res) {
					try {
						// For example, 90,500 ms becomes 90 s. A delay of 0 leaves lastUploadTime
						// at 0, so onStart uses the interval. Errors here are dropped without
						// logging.
						long delay = recordAndGetDelay(res.getBatteryState(),
								res.getScreenBrightness(), res.getScreenBrightnessMode());
						// Delay until the next run, in seconds
						lastUploadTime = delay / 1000;
					} catch (Throwable t) {
					}
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private long recordAndGetDelay(HashMap<String, Object> batteryState,
			int screenBrightness, int screenBrightnessMode) {
		// Returns 0 unless at least 200 samples are held and the due time is still ahead. In that
		// case it returns the milliseconds left until that time.
		long delay = 0;
		try {
			HashMap<String, Object> state = readStateFile();

			ArrayList<Long> letis = null;
			ArrayList<Integer> brightnessValues = null, brightnessModes = null;
			ArrayList<Integer> loshvals = null, lobsvals = null, loctp = null, leios = null, extraValues = null;
			HashMap<String, Object> batchedBatteryState = null;
			// On a read failure the values read so far are kept and the rest stay null
			try {
				letis = (ArrayList<Long>) state.get(StringDecoder
						.decode("004dEdeIli"));
				brightnessValues = (ArrayList<Integer>) state.get(StringDecoder
						.decode("0058eddeff0cd"));
				brightnessModes = (ArrayList<Integer>) state.get(StringDecoder
						.decode("009=eddeff(cdCgiecZhi"));
				batchedBatteryState = (HashMap<String, Object>) state
						.get(StringDecoder
								.decode("012NfcdfRddi5dhdiehDdZdf2di"));
				if (batchedBatteryState == null) {
					batchedBatteryState = new HashMap<String, Object>();
				}
				loshvals = (ArrayList<Integer>) batchedBatteryState
						.get(StringDecoder
								.decode("011dilei!dhdf?dXdcdh]i"));
				lobsvals = (ArrayList<Integer>) batchedBatteryState
						.get(StringDecoder
								.decode("007j!ecedUd=dfff,i"));
				loctp = (ArrayList<Integer>) batchedBatteryState
						.get(StringDecoder
								.decode("0068fg!d0dfDd'dcfg"));
				leios = (ArrayList<Integer>) batchedBatteryState
						.get(StringDecoder
								.decode("007e]eddcffff2ih"));
				extraValues = (ArrayList<Integer>) batchedBatteryState
						.get(StringDecoder
								.decode("0054ed;iji@ed"));
			} catch (Throwable t) {
				MobLog.getInstance().d(t);
			}

			if (letis == null) {
				letis = new ArrayList<Long>();
			}
			// Every per-sample list must be as long as the time list. One mismatch discards the
			// whole batch, including the battery map.
			int leissLength = letis.size();
			// Start over when any list is missing or out of step with the time list
			if (brightnessValues == null || brightnessModes == null || loshvals == null
					|| lobsvals == null || loctp == null || leios == null || extraValues == null
					|| brightnessValues.size() != leissLength
					|| brightnessModes.size() != leissLength
					|| loshvals.size() != leissLength
					|| lobsvals.size() != leissLength
					|| loctp.size() != leissLength
					|| leios.size() != leissLength
					|| extraValues.size() != leissLength) {
				letis = new ArrayList<Long>();
				brightnessValues = new ArrayList<Integer>();
				brightnessModes = new ArrayList<Integer>();
				batchedBatteryState = new HashMap<String, Object>();
				loshvals = new ArrayList<Integer>();
				lobsvals = new ArrayList<Integer>();
				loctp = new ArrayList<Integer>();
				leios = new ArrayList<Integer>();
				extraValues = new ArrayList<Integer>();
			}

			// Exactly one element is added to each list per call, and the time is added last. This
			// keeps the lists in step.
			brightnessValues.add(screenBrightness);
			brightnessModes.add(screenBrightnessMode);
			state.put(StringDecoder.decode("005Aeddeff3cd"), brightnessValues);
			state.put(StringDecoder.decode("009Weddeff^cd,giec,hi"), brightnessModes);

			// Missing battery fields default to false, null or -1. Single values are overwritten
			// each call, so only the latest reading is kept.
			boolean flagValue = ResHelper.forceCast(
					batteryState.get(StringDecoder.decode("007e=dhDiYfgNiFdkBd")),
							false);
			batchedBatteryState.put(StringDecoder.decode("007e'dhFi^fgQiBdk)d"),
					flagValue);
			String textValue = (String) ResHelper.forceCast(
					batteryState.get(StringDecoder.decode("010diAdg7c,dkecedecffdi")));
			batchedBatteryState.put(
					StringDecoder.decode("010di]dg'cIdkecedecffdi"), textValue);
			int pl = ResHelper.forceCast(
					batteryState.get(StringDecoder.decode("011Ndg,cSdfdhffDiJdd)dUdi:ei")),
							-1);
			batchedBatteryState.put(
					StringDecoder.decode("011Idg;cGdfdhff5i2dd*d5di'ei"), pl);
			int hth = ResHelper.forceCast(
					batteryState.get(StringDecoder.decode("005-fgdgdfed7i")),
							-1);
			batchedBatteryState
					.put(StringDecoder.decode("0054fgdgdfed-i"), hth);
			int hlv = ResHelper.forceCast(
					batteryState
							.get(StringDecoder.decode("0118dgdcdhdh6i'dk>dLdddkecfd")),
							-1);
			batchedBatteryState.put(
					StringDecoder.decode("011*dgdcdhdh?iQdkIdVdddkecfd"), hlv);
			int hts = ResHelper.forceCast(
					batteryState
							.get(StringDecoder.decode("011PdgdcdhdhCi=dk9dYdddfPj)ff")),
							-1);
			batchedBatteryState.put(
					StringDecoder.decode("011Fdgdcdhdh4i4dk?d@dddfBj5ff"), hts);
			int stateValue = ResHelper.forceCast(
					batteryState.get(StringDecoder.decode("006ciNdfed2dc")), -1);
			batchedBatteryState.put(StringDecoder.decode("006ci6dfed1dc"), stateValue);
			int ocp = ResHelper.forceCast(
					batteryState.get(StringDecoder.decode("008.dgdfLeDdfdgde:d$di")),
							-1);
			batchedBatteryState
					.put(StringDecoder.decode("008Odgdf]eJdfdgde5d^di"), ocp);
			loshvals.add(ResHelper.forceCast(
					batteryState
							.get(StringDecoder.decode("011dilei,dhdf9dYdcdh!i")), -1));
			lobsvals.add(ResHelper.forceCast(
					batteryState.get(StringDecoder.decode("007jPeced,dHdfffUi")),
							-1));
			loctp.add(ResHelper.forceCast(
					batteryState.get(StringDecoder.decode("006Yfg4dYdf:dNdcfg")),
							-1));
			leios.add(ResHelper.forceCast(
					batteryState.get(StringDecoder.decode("007eKeddcffff?ih")),
							-1));
			extraValues.add(ResHelper.forceCast(
					batteryState.get(StringDecoder.decode("005;edEijiOed")), -1));

			batchedBatteryState.put(
					StringDecoder.decode("011dileiTdhdfKd-dcdh6i"), loshvals);
			batchedBatteryState.put(
					StringDecoder.decode("007jSeced%d<dfffEi"), lobsvals);
			batchedBatteryState.put(
					StringDecoder.decode("006>fgSd*df d?dcfg"), loctp);
			batchedBatteryState.put(
					StringDecoder.decode("007e:eddcffffUih"), leios);
			batchedBatteryState
					.put(StringDecoder.decode("005RedKijiUed"), extraValues);

			state.put(StringDecoder
					.decode("012,fcdf-ddi3dhdieh.d9dfNdi"),
					batchedBatteryState);

			long curTime = System.currentTimeMillis();
			letis.add(curTime);
			state.put(StringDecoder.decode("004d0deRli"), letis);

			long nt = ResHelper.forceCast(
					state.get(StringDecoder
							.decode("0149dk,iWdlQd?ee9e^edecdf=h:eideBli")),
					0L);
			// For example, an interval of 3600 gives a due time of now + 3,600,000 ms.
			if (nt == 0) {
				// No due time stored yet: set it one interval from now
				nt = curTime + getInterval() * 1000;
				state.put(
						StringDecoder
								.decode("014$dkTi$dl?dQeePeXedecdf!h;eideVli"),
						nt);
			}

			// Past 200 samples, the next run is pushed out to the due time.
			if (letis.size() >= 200 && curTime < nt) {
				delay = nt - curTime;
			}
			// Due time reached: upload the batch and start a new one
			if (curTime >= nt) {
				// These two entries are removed before upload, so they are never sent.
				state.remove(StringDecoder
						.decode("0143dkDiHdl?dHeeOeHedecdfMh7eide li"));
				state.remove(StringDecoder
						.decode("009>dgdfdgUci_ehdegc)i"));
				upload("LEIOMT", state);
				// The new state holds only the next due time. The next call finds no lists and
				// starts them from empty.
				state = new HashMap<String, Object>();
				state.put(StringDecoder
						.decode("014Cdk7iQdlHd!eeIeFedecdfKhFeide)li"),
								System.currentTimeMillis()
										+ getInterval() * 1000);
			}
			// After an upload the state still holds the due time, so the file is rewritten, not
			// deleted.
			writeStateFile(state);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}

		return delay;
	}

	/**
	 * A null or empty state deletes the file. Otherwise the map is Java-serialized over the old
	 * file.
	 */
	private void writeStateFile(HashMap<String, Object> state) {
		File file = ResHelper.getDataCacheFile(MobSDK.getContext(), CacheKeys.SCREEN_ENERGY_FILE, true);
		if (file != null && (state == null || state.isEmpty())) {
			file.delete();
		} else {
			ObjectOutputStream oos = null;
			try {
				FileOutputStream fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(state);
				oos.close();
			} catch (Throwable t) {
				MobLog.getInstance().d(t);
			} finally {
				DataCollector.close(oos);
			}
		}
	}
}
