/*
 * Reacts to a failed or canceled download by re-showing the forced update dialog when upgradeInfo
 * marks the update as forced, passing itself again so each later failure or cancel loops back
 * here. Failures also increment the manager's check count; the start, progress, finish and size
 * callbacks do nothing, and getTotalSize reports 0.
 */
package upgrade;

import android.app.Activity;
import android.content.DialogInterface;

import model.VersionInfo;
import download.DownloadCallback;

final class RetryUpgradeListener implements DownloadCallback {
    private Activity activity;
    private VersionInfo upgradeInfo;
    private DialogInterface.OnDismissListener dismissListener;
    private UpgradeManager upgradeManager;

    public RetryUpgradeListener(Activity activity, VersionInfo upgradeInfo, DialogInterface.OnDismissListener dismissListener, UpgradeManager upgradeManager) {
        this.activity = activity;
        this.upgradeInfo = upgradeInfo;
        this.dismissListener = dismissListener;
        this.upgradeManager = upgradeManager;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish(String filePath) {

    }

    @Override
    public long getTotalSize() {
        return 0;
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFailure(int code, Object msg) {
        // Counted before the forced check, so it increments even when no dialog follows.
        upgradeManager.incrementCheckCount();
        if (upgradeInfo != null && upgradeInfo.forceUpdate) {
            upgradeManager.showForcedUpdateDialog(activity, upgradeInfo, null, dismissListener, this);
        }
    }

    @Override
    public void setTotalSize(long totalSize) {

    }

    @Override
    public void onCancel() {
        if (upgradeInfo != null && upgradeInfo.forceUpdate) {
            upgradeManager.showForcedUpdateDialog(activity, upgradeInfo, null, dismissListener, this);
        }
    }
}
