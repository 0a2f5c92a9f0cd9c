/*
 * Shows download progress for an app upgrade in a custom-layout status bar notification with a
 * cancel button wired through a broadcast receiver, and installs the APK after a verified finish.
 * It builds the notification and starts its one-second timer in the constructor, so the
 * notification appears before onStart is called. The DownloadCallback progress and size calls only
 * store values; each timer tick posts to the main looper, computes speed and calls
 * updateNotification, which re-posts under id 1001 or, once progress reaches 100, rebuilds the
 * whole notification with the install intent. The finished, failed and canceled flags gate
 * redraws, verification and clearing of the stored downloaded file.
 */
package upgrade;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.torsavex.awesome.upgradeview2.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import model.UpgradeResult;
import model.VersionInfo;
import app.statusbar.AppUtils;
import download.DownloadCallback;

final class NotificationUpgradeTask implements DownloadCallback {
    private Activity activity;
    private VersionInfo upgradeInfo;
    private DownloadCallback listener;
    /**
     * Passed to AppUtils.getInstallIntent to build the notification's tap action.
     */
    private String url;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService executor;
    private long totalSize; // 下载的文件总大小,单位:b
    private int progress; // 下载进度
    private int speedKb; // 文件下载速度
    private long downloadedBytes; // 已下载的文件大小，单位：b
    private boolean canceled; // 下载是否被取消
    private boolean failed; // 下载是否失败
    private boolean finished; // 下载是否成功
    private NotificationManager notificationManager;
    /**
     * notification, remoteViews and builder are replaced on each showNotification run;
     * updateNotification changes remoteViews in place and re-posts notification.
     */
    private Notification notification;
    private RemoteViews remoteViews;
    private NotificationCompat.Builder builder;
    private UpgradeManager upgradeManager;
    /**
     * Also stops cancelReceiver being registered twice when showNotification runs again at
     * completion, and lets unregisterCancelReceiver act just once.
     */
    private boolean receiverRegistered; // 取消接收器是否已注册

    public NotificationUpgradeTask(Activity activity, VersionInfo upgradeInfo, String url, UpgradeManager upgradeManager) {
        this.activity = activity;
        this.upgradeInfo = upgradeInfo;
        this.url = url;
        this.upgradeManager = upgradeManager;
        // Both run at construction, so the notification shows progress 0 and ticks begin before
        // the downloader calls onStart.
        showNotification();
        startProgressTimer();
    }

    /**
     * The completion prompt replaces the percent once progress reaches 100; before that the text
     * is like "37%".
     */
    private String progressText() {
        return isComplete() ? "下载完成，点击安装" : progress + "%";
    }

    /**
     * Uses upgradeInfo.fileSize, not totalSize: a fileSize of 5242880 is 5.0, so progress 30 gives
     * "1.5M/5.0M"; the clamp stops values above the total.
     */
    private String sizeText() {
        float totalText = (upgradeInfo.fileSize / (1024f * 1024f));
        float downloadText = progress / 100f * totalText;
        if (downloadText > totalText) {
            downloadText = totalText;
        }
        return String.format("%.1f", downloadText) + "M/" + String.format("%.1f", totalText) + "M";
    }

    private String speedText() {
        return isComplete() ? "" : speedKb + "KB/S";
    }

    /**
     * Builds and posts the notification from current state, so it serves both construction and the
     * completion rebuild that switches the layout. Any exception is printed and swallowed rather
     * than passed to the caller.
     */
    private void showNotification() {
        try {
            notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Channels exist from Android O; this one uses the same id passed to the builder
                // below, with lights and vibration turned off.
                NotificationChannel channel = new NotificationChannel("10", "下载渠道", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
            // 通知事件
            Intent intent = AppUtils.getInstallIntent(activity, upgradeManager.getProviderAuthorities(), url);
            // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 and later;
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder = new NotificationCompat.Builder(activity, "10");
            // Tapping installs only after completion; while downloading the notification has no
            // content intent.
            builder.setContentIntent(isComplete() ? pendingIntent : null);
            // setOngoing keeps the user from swiping it away; failure and cancel remove it with
            // cancel(1001).
            builder.setSmallIcon(R.drawable.com_upgradeview2_app_icon)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true)
                    .setAutoCancel(true);
            remoteViews = new RemoteViews(activity.getPackageName(), R.layout.com_upgradeview2_notification_view);
            builder.setContent(remoteViews);
            // A manager-supplied icon is used when its resource id is positive, otherwise the
            // bundled app icon.
            int iconRes = upgradeManager.getIconRes() > 0 ? upgradeManager.getIconRes() : R.drawable.com_upgradeview2_app_icon;
            // 通知栏视图内容
            remoteViews.setImageViewResource(R.id.iv_upgradeview2_icon, iconRes);
            String url2 = upgradeInfo.downloadUrl;
            // The name is the text after the last slash of downloadUrl, so "a/b/app.apk" gives
            // "app.apk"; with no slash lastIndexOf is -1 and the whole string is kept.
            String fileName = url2.substring(url2.lastIndexOf('/') + 1);
            remoteViews.setTextViewText(R.id.tv_upgradeview2_name, fileName);
            // At completion the progress bar is hidden; otherwise it is reset to 0 of 100.
            if (isComplete()) {
                remoteViews.setViewVisibility(R.id.pb_upgradeview2_progress, View.GONE);
            } else {
                remoteViews.setProgressBar(R.id.pb_upgradeview2_progress, 100, 0, false);
            }
            remoteViews.setTextViewText(R.id.tv_upgradeview2_size, sizeText());
            remoteViews.setTextViewText(R.id.tv_upgradeview2_speed, speedText());
            remoteViews.setTextViewText(R.id.tv_upgradeview2_percent, progressText());
            notification = builder.build();
            // 通知展示
            notificationManager.notify(1001, notification);
            // 通知栏可触发的事件
            Intent cancelIntent = new Intent("com_upgrade_notification_cancel_action").setPackage(activity.getPackageName());
            // The cancel broadcast is addressed to this app's package.
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(activity, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
            // Attached after the first notify; later re-posts reuse this same remoteViews object,
            // so they carry the cancel button's action.
            remoteViews.setOnClickPendingIntent(R.id.iv_upgradeview2_cancel, cancelPendingIntent);
            // 注册下载取消接收器
            IntentFilter filter = new IntentFilter();
            filter.addAction("com_upgrade_notification_cancel_action");
            if (!receiverRegistered) {
                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    // From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED means
                    // broadcasts from other apps are not delivered to this receiver.
                    activity.registerReceiver(cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(cancelReceiver, filter);
                }
                receiverRegistered = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Speed is the byte change between one-second ticks: totalSize 1048576 with
                    // progress 50 then 60 gives 524288 then 629145, a change of 104857 bytes, so
                    // speedKb is 102.
                    long downBytes = (long) (progress / 100f * totalSize);
                    speedKb = (int) ((downBytes - downloadedBytes) / 1024L);
                    downloadedBytes = downBytes;
                    // Runs on the main thread through handler, so both the in-place update and the
                    // completion rebuild happen there.
                    updateNotification();
                }
            });
        }
    };

    /**
     * A prior executor is shut down first so two timers never run; the first tick is immediate,
     * then every 1000 ms.
     */
    private void startProgressTimer() {
        stopTimer();
        executor = Executors.newScheduledThreadPool(1);
        executor.scheduleAtFixedRate(progressTask, 0, 1000, TimeUnit.MILLISECONDS);
    }

    private boolean isComplete() {
        return progress >= 100;
    }

    /**
     * Calls after shutdown do nothing because of the isShutdown check; a redraw already posted to
     * the handler may still run.
     */
    private void stopTimer() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    private void updateNotification() {
        try {
            // Ticks after cancel or failure stop here, so a queued redraw cannot re-post the
            // notification those callbacks removed.
            if (canceled || failed) {
                return;
            }
            if (isComplete()) {
                // At 100 the full rebuild attaches the install intent, hides the bar and shows the
                // completion text; it repeats on every tick until the timer is stopped.
                showNotification();
                return;
            }
            // Null if showNotification threw before getting the system service.
            if (notificationManager != null) {
                remoteViews.setTextViewText(R.id.tv_upgradeview2_size, sizeText());
                remoteViews.setProgressBar(R.id.pb_upgradeview2_progress, 100, progress, false);
                remoteViews.setTextViewText(R.id.tv_upgradeview2_speed, speedText());
                remoteViews.setTextViewText(R.id.tv_upgradeview2_percent, progressText());
                notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1001, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        UpgradeLog.log("upgrade2_debug", "notification.onStart()");
        // Stores and forwards 0 before forwarding onStart; the notification already exists from
        // the constructor.
        onProgress(0);
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onFinish(String filePath) {
        UpgradeLog.log("upgrade2_debug", "notification.onFinish(" + filePath + ")");
        // Set first so the checksum failure's onFailure below keeps the stored downloaded file and
        // the tap action, while still removing the notification.
        finished = true;
        stopTimer();
        // Drawn before the flag check because updateNotification skips itself on failure or
        // cancel; at 100 it rebuilds with the install intent.
        updateNotification();
        // The cancel button's receiver is released once the download ends, whatever the outcome.
        unregisterCancelReceiver();
        if (failed || canceled) {
            return;
        }
        // Checked against upgradeInfo.checksum; a mismatch becomes onFailure with code 606.
        UpgradeResult fileCheckResult = upgradeManager.getChecker().checkFile(upgradeInfo.checksum, filePath);
        if (!fileCheckResult.success) {
            onFailure(606, fileCheckResult.message);
        } else {
            // The install is launched before the downloaded file is recorded and before the
            // listener hears of the finish.
            upgradeManager.getChecker().installApk(activity, upgradeManager.getProviderAuthorities(), filePath);
            upgradeManager.getChecker().setDownloadedFile(filePath);
            if (listener != null) {
                listener.onFinish(filePath);
            }
        }
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public void onProgress(int progress2) {
        UpgradeLog.log("upgrade2_debug", "notification.onProgress(" + progress2 + ")");
        // Only stores and forwards; the notification picks up the value on the next timer tick.
        this.progress = progress2;
        if (listener != null) {
            listener.onProgress(progress2);
        }
    }

    @Override
    public void onFailure(int code, Object msg) {
        UpgradeLog.log("upgrade2_debug", "notification.onFailure(" + code + "," + msg + ")");
        failed = true;
        stopTimer();
        unregisterCancelReceiver();
        // Removes the notification posted under id 1001.
        if (notificationManager != null) {
            notificationManager.cancel(1001);
        }
        // When the download never finished, the tap action is cleared and the stored downloaded
        // file is reset to empty.
        if (!finished) {
            if (builder != null) {
                builder.setContentIntent(null);
            }
            upgradeManager.getChecker().setDownloadedFile("");
        }
        if (listener != null) {
            listener.onFailure(code, msg);
        }
        upgradeManager.showToast(activity, "升级异常[" + code + "][" + msg + "]");
    }

    @Override
    public void setTotalSize(long totalSize2) {
        this.totalSize = totalSize2;
    }

    @Override
    public void onCancel() {
        UpgradeLog.log("upgrade2_debug", "notification.onCancel()");
        canceled = true;
        stopTimer();
        unregisterCancelReceiver();
        if (notificationManager != null) {
            notificationManager.cancel(1001);
        }
        if (!finished) {
            if (builder != null) {
                builder.setContentIntent(null);
            }
            upgradeManager.getChecker().setDownloadedFile("");
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * The field is read at each event, so events before this is set are not forwarded.
     */
    public void setListener(DownloadCallback listener2) {
        this.listener = listener2;
    }

    private void unregisterCancelReceiver() {
        if (receiverRegistered) {
            // The flag is cleared before the call, so repeated calls from finish, failure and
            // cancel unregister once; IllegalArgumentException, which unregisterReceiver throws
            // for a receiver it does not know, is printed and ignored.
            receiverRegistered = false;
            try {
                activity.unregisterReceiver(cancelReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the notification's cancel button: stops redraws, asks the checker to cancel this
     * task's download, then clears the tap action.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 停止进度的更新
            stopTimer();
            upgradeManager.getChecker().cancelDownload(NotificationUpgradeTask.this);
            // 取消builder的点击事件
            builder.setContentIntent(null);
        }
    };
}
