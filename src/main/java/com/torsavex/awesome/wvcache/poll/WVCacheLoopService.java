/*
 * Keeps a single exact alarm that fires WVCacheLoopPackageReceiver, which asks PackageManager's
 * handler to poll. Starting the service schedules the alarm and destroying it cancels it. The
 * static nextTriggerMillis keeps repeated schedules from pushing the alarm later.
 */
package com.torsavex.awesome.wvcache.poll;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torsavex.awesome.wvcache.PackageManager;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

public class WVCacheLoopService extends Service {


  private static Boolean isRunning = false;

  private static long nextTriggerMillis = -1;

  /**
   * With an interval of 300 s and now at 1,000,000 ms: nothing stored gives 1,300,000; a stored
   * 1,200,000 is kept as the sooner time; a stored 900,000 has passed and gives 1,000,000, firing
   * at once; a stored 1,500,000 is cut to 1,300,000.
   */
  private static long calculateTriggerMillis() {
    long currentTimeMillis = System.currentTimeMillis();
    long scheduleTriggerAtMillis = PackageManager.getLoopIntervalSecs() * 1000L + currentTimeMillis;
    long preSetAtMills = nextTriggerMillis;
    long triggerAtMills;
    if (preSetAtMills == -1) {
      triggerAtMills = scheduleTriggerAtMillis;
    } else {
      if (preSetAtMills <= currentTimeMillis) {
        triggerAtMills = currentTimeMillis;
      } else {
        triggerAtMills = preSetAtMills <= scheduleTriggerAtMillis ? preSetAtMills : scheduleTriggerAtMillis;
      }
    }

    WVCacheLogger.info("[WVCacheLoopService] calculateTriggerMills sNextTriggerAtMills:%s, currentMills:%s, triggerAtMillis:%s",
        preSetAtMills, currentTimeMillis, triggerAtMills);
    // The choice is stored, so until resetNextTrigger sets it back to -1, a passed time makes each
    // later call fire at once.
    nextTriggerMillis = triggerAtMills;
    return triggerAtMills;
  }

  public static void resetNextTrigger() {
    nextTriggerMillis = -1;
  }

  private static PendingIntent createPendingIntent(Context context) {
    Intent intent = new Intent(context.getApplicationContext(), WVCacheLoopPackageReceiver.class);
    // The same request code and target each time give an equal PendingIntent, so a new alarm
    // replaces the old one and stopLoop's cancel matches it.
    return PendingIntent.getBroadcast(context.getApplicationContext(), 598, intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  public static void stopLoop(Context context) {
    if (context != null) {
      WVCacheLogger.info("[WVCacheLoopService] quitLoop context:%s", context.toString());
      AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
          .getSystemService(ALARM_SERVICE);
      if (alarmManager != null) {
        alarmManager.cancel(createPendingIntent(context));
      }
    }
  }

  public static void startLoop(Context context) {
    if (context == null) {
      return;
    }

    AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
        .getSystemService(ALARM_SERVICE);
    PendingIntent operation = createPendingIntent(context);
    if (alarmManager != null && operation != null) {
      // One-shot wall-clock alarm that wakes the device and may fire while idle; it fires again
      // only if startLoop runs again.
      alarmManager.setExactAndAllowWhileIdle(
          AlarmManager.RTC_WAKEUP, calculateTriggerMillis(),
          createPendingIntent(context));
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    stopLoop(getApplicationContext());
    WVCacheLogger.warn("[WVCacheLoopService] onDestroy");
    isRunning = false;
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    WVCacheLogger.warn("[WVCacheLoopService] onStartCommand isServiceRunning: %s",
        isRunning);

    isRunning = true;
    startLoop(getApplicationContext());
    // If the system kills the service, it may recreate it and call onStartCommand again, which
    // reschedules the alarm.
    return START_STICKY;
  }
}
