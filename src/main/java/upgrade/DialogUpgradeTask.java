/*
 * Shows download progress for an app upgrade in a modal progress dialog and, on a verified finish,
 * starts the APK install. The downloader drives it through the DownloadCallback methods:
 * onProgress and setTotalSize only store values, while a one-thread scheduler started in onStart
 * wakes each second and posts to the main looper to redraw the dialog from them. onFinish,
 * onFailure and onCancel stop that timer and set the finished, failed and canceled flags, which
 * decide whether later callbacks still verify, install or clear the stored downloaded file. Start,
 * progress, failure, cancel and verified finish are also forwarded to the optional listener.
 */
package upgrade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import model.UpgradeResult;
import model.VersionInfo;
import download.DownloadCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class DialogUpgradeTask implements DownloadCallback {
    private Activity activity;
    private VersionInfo upgradeInfo;
    private DownloadCallback listener;
    /**
     * Bound to the main looper so timer ticks, which fire on the executor thread, touch the dialog
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService executor;
    /**
     * Created in onStart and null before it, which is why the redraw and dismiss paths check it.
     */
    private DownloadProgressDialog progressDialog = null;

    private long totalSize; // 下载的文件总大小,单位:b
    private int progress; // 下载进度
    private int speedKb; // 文件下载速度
    private long downloadedBytes; // 已下载的文件大小，单位：b
    private boolean canceled; // 下载是否被取消
    private boolean failed; // 下载是否失败
    private boolean finished; // 下载是否成功
    private UpgradeManager upgradeManager;

    public DialogUpgradeTask(Activity activity, VersionInfo upgradeInfo, String url, UpgradeManager upgradeManager) {
        this.upgradeManager = upgradeManager;
        this.activity = activity;
        this.upgradeInfo = upgradeInfo;
    }

    /**
     * Sizes come from upgradeInfo.fileSize and the percent, not from totalSize: a fileSize of
     * 10485760 gives 10.0 and progress 45 gives 4.5, so the text is "4.5M/10.0M"; the clamp stops
     * progress above 100 from showing more than the total.
     */
    private String progressText() {
        float totalText = (upgradeInfo.fileSize / (1024f * 1024f));
        float downloadText = progress / 100f * totalText;
        if (downloadText > totalText) {
            downloadText = totalText;
        }
        return String.format("%.1f", downloadText) + "M/" + String.format("%.1f", totalText) + "M";
    }

    /**
     * Blank once progress reaches 100 so the finished dialog shows no stale speed.
     */
    private String speedText() {
        return isComplete() ? "" : speedKb + "KB/S";
    }

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Speed is the byte change since the previous tick, one second earlier: with
                    // totalSize 2048000 and progress moving from 10 to 20, downBytes goes from
                    // 204800 to 409600, so speedKb is 200.
                    long downBytes = (long) (progress / 100f * totalSize);
                    speedKb = (int) ((downBytes - downloadedBytes) / 1024L);
                    downloadedBytes = downBytes;
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                        progressDialog.setSizeText(progressText());
                        progressDialog.setSpeedText(speedText());
                    }
                }
            });
        }
    };

    /**
     * Any previous executor is shut down first so repeated starts never leave two timers running;
     * the first tick runs at once, then every 1000 ms.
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
     * shutdownNow interrupts a running tick, but a redraw already posted to the handler can still
     * run afterwards.
     */
    private void stopTimer() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    @Override
    public void onStart() {
        UpgradeLog.log("upgrade2_debug", "dialog.onStart()");
        // Back and outside touches cannot dismiss the dialog, so it stays until finish, failure or
        // cancel dismisses it.
        progressDialog = new DownloadProgressDialog(activity);
        progressDialog.setTitleText("更新中");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        startProgressTimer();
        // Stores 0 and forwards it to the listener before onStart itself is forwarded.
        onProgress(0);
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onFinish(String filePath) {
        UpgradeLog.log("upgrade2_debug", "dialog.onFinish()");
        // Set before the failed/canceled check so a later onFailure, including the checksum one
        // below, skips clearing the stored downloaded file.
        finished = true;
        stopTimer();
        // A download that already failed or was canceled is neither verified nor installed, though
        // the timer is still stopped above.
        if (failed || canceled) {
            return;
        }
        // The file is checked against upgradeInfo.checksum; a mismatch is reported through
        // onFailure with code 606 and the checker's message.
        UpgradeResult fileCheckResult = upgradeManager.getChecker().checkFile(upgradeInfo.checksum, filePath);
        if (!fileCheckResult.success) {
            onFailure(606, fileCheckResult.message);
        } else {
            upgradeManager.getChecker().setDownloadedFile(filePath);
            if (listener != null) {
                listener.onFinish(filePath);
            }
            // 更新完成弹窗先隐藏
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // 调用系统安装
            upgradeManager.getChecker().installApk(activity, upgradeManager.getProviderAuthorities(), filePath);
            // The install dialog follows installApk and is shown only while the activity is not
            // finishing.
            if (activity != null && !activity.isFinishing()) {
                upgradeManager.showInstallDialog(activity, upgradeInfo);
            }
        }
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public void onProgress(int progress2) {
        // Only stores the value; the dialog reads it on the next timer tick, so many progress
        // calls between ticks cause no extra redraws.
        this.progress = progress2;
        if (listener != null) {
            listener.onProgress(progress2);
        }
    }

    @Override
    public void onFailure(int code, Object errMsg) {
        UpgradeLog.log("upgrade2_debug", "dialog.onFailure(" + code + ", " + errMsg + ")");
        failed = true;
        stopTimer();
        dismissProgress();
        // Skipped when onFinish already ran, which is the case on the checksum failure path.
        if (!finished) {
            upgradeManager.getChecker().setDownloadedFile("");
        }
        if (listener != null) {
            listener.onFailure(code, errMsg);
        }
        upgradeManager.showToast(activity, "升级异常[" + code + "][" + errMsg + "]");
    }

    @Override
    public void setTotalSize(long totalSize2) {
        this.totalSize = totalSize2;
    }

    @Override
    public void onCancel() {
        UpgradeLog.log("upgrade2_debug", "dialog.onCancel()");
        canceled = true;
        stopTimer();
        dismissProgress();
        if (!finished) {
            upgradeManager.getChecker().setDownloadedFile("");
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The field is read at each event, so callbacks arriving before this is set are not forwarded.
     */
    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }
}
