package com.mob.commons.report;

import com.mob.MobSDK;
import com.mob.commons.StateListener;
import com.mob.commons.report.TaskScheduler;
import com.mob.tools.MobLog;
import com.mob.tools.utils.SharePrefrenceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the time spans reported through the state listener and uploads them
 * later.
 */
public class PendingReportUploader extends BaseTask {
	/**
	 * Shared by all instances and registered at most once per process.
	 */
	private static StateListener listener;
	private static final String cacheKey = TaskScheduler.decodeString("014OflKk8fkfffhfi!f(fgKlkVffgfgehh");
	private SharePrefrenceHelper prefs;

	public PendingReportUploader() {
		// The interval here is 30.
		super(TaskScheduler.decodeString("0022hefg"), 0, TaskScheduler.decodeString("005-hefghhfhYg"), 30);

		init();
		prefs = new SharePrefrenceHelper(MobSDK.getContext());
		prefs.open(TaskScheduler.decodeString("008fCge g9ff-f<fgQnk"));
	}

	@SuppressWarnings("unchecked")
	private void reportPendingEntries() {
		try {
			HashMap<Long, Long> pendingStartTimes =
					(HashMap<Long, Long>) prefs.get(cacheKey);
			if (pendingStartTimes == null || pendingStartTimes.isEmpty()) {
				return;
			}

			for (Map.Entry<Long, Long> entry : pendingStartTimes.entrySet()) {
				long st = entry.getKey();
				long et = entry.getValue();

				HashMap<String, Object> e = new HashMap<String, Object>();
				// End time
				e.put(TaskScheduler.decodeString("005Ufefm4fFfggf"), et);
				// Duration
				e.put(TaskScheduler.decodeString("008_fjfefmWf.fgVnk9hi"), et - st);
				upload("BKIOMT", e);
			}
			prefs.remove(cacheKey);
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
	}

	/**
	 * Returns true only on the call that actually registers the listener.
	 */
	private static boolean registerListener() {
		if (listener == null) {
			synchronized (PendingReportUploader.class) {
				if (listener == null) {
					listener = new StateListener() {
						private volatile long lastTime = 0;

						@Override
						public void onStateChanged(boolean byPower, boolean byKey,
								long sleepTime) {
							// The payload is {type, start, now}. Type 0 is a key event. When both
							// byPower and byKey are set, only this task is queued.
							if (byKey) {
								lastTime = System.currentTimeMillis();
								TaskRunner.getInstance().scheduleTask(0,
										PendingReportUploader.class, new Object[] { -1,
												new Long[] {
														Long.valueOf(0),
														Long.valueOf(lastTime),
														System.currentTimeMillis() } },
										1);
							}

							if (byPower) {
								if (!byKey) {
									lastTime = System.currentTimeMillis();
									TaskRunner.getInstance().scheduleTask(0,
											PendingReportUploader.class,
											new Object[] { -1,
													new Long[] {
															Long.valueOf(1),
															Long.valueOf(lastTime),
															System.currentTimeMillis() } },
											0);
								}
							} else {
								// Type 2 reuses the start of the last key or power event, which is
								// 0 if there has been none.
								if (sleepTime > 0) {
									TaskRunner.getInstance().scheduleTask(0,
											PendingReportUploader.class, new Object[] { -1,
													new Long[] {
															Long.valueOf(2), Long.valueOf(lastTime),
															System.currentTimeMillis() } },
											1);
								}
							}
						}
					};
					TaskScheduler.getInstance().addStateListener(listener);
					return true;
				}
			}
		}

		return false;
	}

	@Override
	protected void execute() {
		// Without a payload this run only registers the listener.
		if (hasNoPayload()) {
			registerListener();
		} else {
			Long[] info = (Long[]) payload;
			long type = info[0];
			long startTime = info[1];
			long endTime = 0;

			// A type-3 payload from scheduleNext has two elements, so its end time is now.
			if (type != 3 || info.length >= 3) {
				endTime = info[2];
			} else {
				endTime = System.currentTimeMillis();
			}

			// Type 0 sends the older spans first, so the new span waits. Type 2 stores its span
			// first, so it is sent right away.
			if (type == 0) {
				reportPendingEntries();
				storePending(startTime, endTime);
				scheduleNext(startTime);
			} else if (type == 1 || type == 3) {
				storePending(startTime, endTime);
				scheduleNext(startTime);
			} else if (type == 2) {
				storePending(startTime, endTime);
				reportPendingEntries();
			}
		}
	}

	@Override
	protected void onStart() {
	}

	/**
	 * This requeues itself only while TaskScheduler is not running, carrying the same start time
	 * forward as type 3.
	 */
	private void scheduleNext(long lastUploadTime) {
		if (!TaskScheduler.getInstance().isRunning()) {
			TaskRunner.getInstance().scheduleTask(getInterval(),
					PendingReportUploader.class, new Object[] { -1,
							new Long[] { Long.valueOf(3), lastUploadTime } },
					0);
		}
	}

	/**
	 * Stores a time span to be uploaded later.
	 *
	 * @param startTime start of the span
	 * @param endTime end of the span
	 */
	@SuppressWarnings("unchecked")
	private void storePending(long startTime, long endTime) {
		try {
			HashMap<Long, Long> pending =
					(HashMap<Long, Long>) prefs.get(cacheKey);
			if (pending == null) {
				pending = new HashMap<Long, Long>();
			}
			// Entries are keyed by start time. A repeat start replaces the end time, so type-3
			// runs extend one span instead of adding new ones.
			pending.put(startTime, endTime);
			prefs.put(cacheKey, pending);
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
	}

}
