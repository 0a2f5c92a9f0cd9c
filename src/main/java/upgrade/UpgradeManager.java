/*
 * Coordinates app self-upgrade: it runs version checks through an UpgradeChecker built from
 * UpgradeConfigBuilder settings, turns a positive result into an update dialog, and starts APK
 * downloads from that dialog. Instances come only from UpgradeConfigBuilder.build, which requires
 * an app id and provider authorities before the private constructor builds the checker. A check
 * result reaches CheckCallback, which may call showForcedUpdateDialog. That dialog's ok handler
 * looks for an already downloaded package, checks the network and SD card, then calls downloadApk,
 * which picks a dialog or notification task by forceUpdate and hands it to the checker. The config
 * and checkCount are shared by the dialog methods for styling and for the URL line.
 */
package upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.torsavex.awesome.upgradeview2.R;
import com.torsavex.awesome.utils.network.NetworkUtil;

import model.VersionInfo;
import app.crypto.Md5Util;
import app.statusbar.StorageUtil;
import app.upgrade.UpgradeCallback;
import app.upgrade.UpgradeChecker;
import app.util.path.PathUtils;
import download.DownloadCallback;

import java.util.Map;

public final class UpgradeManager {

    private UpgradeConfigBuilder config;
    private UpgradeChecker checker;
    /**
     * Raised only through incrementCheckCount; showUpdateDialog shows the URL line only once this
     * reaches 2.
     */
    private int checkCount;

    /**
     * Replaces the download callback held by the checker; the cancel path of the update dialog
     * uses it to hand over the retry listener.
     */
    public void setDownloadListener(DownloadCallback listener) {
        checker.setDownloadCallback(listener);
    }

    // 检查版本是否更新
    public void checkUpdate(Activity activity) {
        // With no caller listener and no dialog listener, errors become a toast and the dialog
        // gets no extra button hooks.
        checker.checkVersion(new CheckCallback(activity, null, null, null));
    }

    public void checkUpdateWithListener(Activity activity, UpgradeCallback callback,
                                        DialogInterface.OnDismissListener dismissListener) {
        checker.checkVersion(new CheckCallback(activity, callback, null, dismissListener));
    }

    protected void incrementCheckCount() {
        ++checkCount;
    }

    /**
     * Returns what installIfDownloaded reports; the dialogs treat true as a finished download
     * already present and show the install prompt instead of downloading again.
     */
    public boolean isDownloadRunning(Activity activity) {
        return checker.installIfDownloaded(activity);
    }

    public void downloadApk(Activity activity, VersionInfo info, DownloadCallback listener) {
        // Without info or a download URL nothing is downloaded and no callback is notified.
        if (info == null || TextUtils.isEmpty(info.downloadUrl)) {
            return;
        }
        String uri = info.downloadUrl;
        // Hashing the URL together with the current time gives each call its own file name, so a
        // repeated download of the same URL gets a new name.
        String id = Md5Util.md5(uri + System.currentTimeMillis());
        String fileName = id + ".apk";
        // The file goes into the app's external cache under upgrade2/, for example
        // <cache>/upgrade2/<id>.apk before the path is normalised.
        String cacheDir = activity.getExternalCacheDir().getAbsolutePath() + "/upgrade2/";
        String outUri = PathUtils.normalizePath(cacheDir + fileName);
        DownloadCallback callback;
        // Forced updates get a DialogUpgradeTask and others get a NotificationUpgradeTask; either
        // way the caller's listener is attached to the task, and the task is the callback the
        // checker reports to.
        if (info.forceUpdate) {
            DialogUpgradeTask task = new DialogUpgradeTask(activity, info, outUri, this);
            task.setListener(listener);
            callback = task;
        } else {
            NotificationUpgradeTask task = new NotificationUpgradeTask(activity, info, outUri, this);
            task.setListener(listener);
            callback = task;
        }
        // The expected size from the version info is set before the download starts, and the log
        // reads it back from the callback.
        callback.setTotalSize(info.fileSize);
        UpgradeLog.log("upgrade2_debug", "inUri=" + uri + ", outUri=" + outUri + ", totalSize=" + callback.getTotalSize());
        checker.downloadApk(activity, uri, outUri, callback);
    }

    protected int getIconRes() {
        return config.iconRes;
    }

    protected String getProviderAuthorities() {
        return config.providerAuthorities;
    }

    public UpgradeChecker getChecker() {
        return checker;
    }

    /**
     * A positive click keeps this dialog open, because auto-dismiss is off, and either hands over
     * to the finished download or starts a fresh check. The cancel button appears only for
     * optional updates and closes the dialog itself.
     */
    public void showInstallDialog(final Activity activity, final VersionInfo info) {
        DialogButtonListener listener = new DialogButtonListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View v) {
                if (!isDownloadRunning(activity)) {
                    checkUpdate(activity);
                }
            }

            @Override
            public void onNegativeClick(Dialog dialog, View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // showCancel is the inverse of forceUpdate, and the checkbox is never shown on this
        // prompt.
        ConfirmDialog dialog = new ConfirmDialog(activity, "更新完成", "尚未安装应用", listener, !info.forceUpdate, false);
        dialog.setOkText("去安装");
        // A forced prompt cannot be closed with back or an outside tap, which leaves only the ok
        // button.
        if (info.forceUpdate) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } else {
            dialog.setCancelText("取消");
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnDismissListener(null);
        dialog.setCheckListener(null);
        // With auto-dismiss off, the dialog stays on screen after the ok click.
        dialog.setAutoDismiss(false);
        dialog.setTitleBackground(config.titleBackgroundRes);
        dialog.setTitleTextColor(config.titleTextColor);
        dialog.setButtonTextColor(config.buttonTextColor);
        dialog.setButtonBackground(config.buttonBackgroundRes);
        dialog.show();
    }

    public void showUpdateDialog(Activity activity, VersionInfo info, DialogButtonListener listener,
                                 DialogInterface.OnDismissListener dismissListener,
                                 CheckedChangeListener checkedChangeListener) {
        // A missing or closing activity cannot host a dialog, so the call returns without showing
        // anything or telling the listeners.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String title = "发现新版本：" + info.versionName;
        String content = info.description;
        // The checkbox appears only for optional updates when silent checking is on; forced
        // updates also lose the cancel button.
        boolean showAlert = !info.forceUpdate && config.silentCheck;
        boolean showCancel = !info.forceUpdate;
        ConfirmDialog dialog = new ConfirmDialog(activity, title, content, listener, showCancel, showAlert);
        dialog.setOkText("去更新");
        dialog.setCancelText("取消");
        // Back and outside taps are blocked for every update dialog, so it closes only through its
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitleBackground(config.titleBackgroundRes);
        dialog.setTitleTextColor(config.titleTextColor);
        dialog.setButtonTextColor(config.buttonTextColor);
        dialog.setButtonBackground(config.buttonBackgroundRes);
        dialog.setOnDismissListener(dismissListener);
        dialog.setCheckListener(checkedChangeListener);
        // For example, showUrl true with checkCount 1 hides the URL; at checkCount 2 or more it is
        // shown.
        if (config.showUrl && checkCount >= 2) {
            dialog.setUrl(true, info.getDisplayUrl());
        } else {
            dialog.setUrl(false, info.getDisplayUrl());
        }
        dialog.show();
    }

    public void showForcedUpdateDialog(final Activity activity, final VersionInfo info, final DialogButtonListener listener,
                                       DialogInterface.OnDismissListener dismissListener,
                                       final DownloadCallback downloadCallback) {
        // Does nothing unless info exists and says an upgrade is needed.
        if (info != null && info.needUpgrade) {
            showUpdateDialog(activity, info, new DialogButtonListener() {
                @Override
                public void onPositiveClick(Dialog dialog, View v) {
                    // Closing first means a dialog re-shown by the branches below does not stack
                    // on top of this one.
                    dialog.dismiss();
                    if (isDownloadRunning(activity)) {
                        showInstallDialog(activity, info);
                        return;
                    }
                    // For a forced update, a failed check re-opens the same dialog after the
                    // toast, so the user cannot get past it; an optional update just ends here.
                    if (!NetworkUtil.isNetworkConnected()) {
                        showToast(activity, "网络连接异常，请检查后重试");
                        if (info.forceUpdate) {
                            showForcedUpdateDialog(activity, info, listener, dismissListener, downloadCallback);
                        }
                        return;
                    }
                    if (!StorageUtil.isSdCardAvailable()) {
                        showToast(activity, "SD卡状态异常，请检查后重试");
                        if (info.forceUpdate) {
                            showForcedUpdateDialog(activity, info, listener, dismissListener, downloadCallback);
                        }
                        return;
                    }
                    // The download starts before the caller's positive handler runs, so that
                    // handler sees the download already requested.
                    downloadApk(activity, info, downloadCallback);
                    if (listener != null) {
                        listener.onPositiveClick(dialog, v);
                    }
                }

                @Override
                public void onNegativeClick(Dialog dialog, View v) {
                    // Declining still installs downloadCallback as the checker's download
                    // listener, and the caller's negative handler runs afterwards.
                    setDownloadListener(downloadCallback);
                    if (listener != null) {
                        listener.onNegativeClick(dialog, v);
                    }
                }
            }, dismissListener, new CheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean check) {
                    // Toggling the checkbox sets the checker's notify-disabled flag, which
                    // CheckCallback reads before it shows a later dialog.
                    checker.setNotifyDisabled(check);
                }
            });
        }
    }

    protected void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * downloadDir goes to the checker's download path; the version check uses the default URL.
     */
    private UpgradeManager(UpgradeConfigBuilder config) {
        this.config = config;
        checker = new UpgradeChecker.Builder()
                .setContext2(this.config.context)
                .setAppId(this.config.appId)
                .setPlatform(this.config.appType)
                .setDownloadPath(this.config.downloadDir)
                .setAutoCheck(this.config.silentCheck)
                .setProviderAuthorities(this.config.providerAuthorities)
                .setExtraParams(this.config.extraParams)
                .build();
    }

    /**
     * Collects the settings for build; the colour and background fields go to the dialogs, where 0
     * means keep the layout's styling.
     */
    public static final class UpgradeConfigBuilder {

        public String downloadDir;
        private String appName;
        private Map<String, String> extraParams;
        private int appId;
        private String channel;
        private int appType;
        private Context context;
        private int iconRes;
        private String providerAuthorities;
        private boolean showUrl;
        private boolean silentCheck;
        private int titleBackgroundRes; // 标题背景色
        private int titleTextColor; // 标题文字颜色
        private int buttonBackgroundRes; // 按钮背景色
        private int buttonTextColor; // 按钮文字颜色

        public UpgradeConfigBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public UpgradeConfigBuilder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public UpgradeConfigBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public UpgradeConfigBuilder setShowUrl(boolean showUrl) {
            this.showUrl = showUrl;
            return this;
        }

        public UpgradeConfigBuilder setSilentCheck(boolean silentCheck) {
            this.silentCheck = silentCheck;
            return this;
        }

        public UpgradeConfigBuilder setProviderAuthorities(String authorities) {
            this.providerAuthorities = authorities;
            return this;
        }

        @Deprecated
        public UpgradeConfigBuilder setDownloadDir(String downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        public UpgradeManager build() {
            // appId must be positive, so 0 or -1 throws, and providerAuthorities must be
            // non-empty; only then are the manager and its checker created.
            if (appId <= 0) {
                throw new IllegalArgumentException("appId must be not zero");
            }
            if (TextUtils.isEmpty(providerAuthorities)) {
                throw new NullPointerException("providerAuthorities must be not null");
            }
            return new UpgradeManager(this);
        }
    }

    /**
     * Receives the checker's result for one check and keeps the activity and optional listeners
     * passed by checkUpdate or checkUpdateWithListener.
     */
    private class CheckCallback implements UpgradeCallback {

        private Activity activity;
        private UpgradeCallback listener;
        private DialogButtonListener dialogListener;
        private DialogInterface.OnDismissListener dismissListener;

        private CheckCallback(Activity activity, UpgradeCallback listener, DialogButtonListener dialogListener, DialogInterface.OnDismissListener dismissListener) {
            this.activity = activity;
            this.listener = listener;
            this.dialogListener = dialogListener;
            this.dismissListener = dismissListener;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // A caller listener takes over error reporting; without one, a toast shows the code
            // and message.
            if (listener != null) {
                listener.onError(errorCode, errorMsg);
            } else {
                showToast(activity, activity.getString(R.string.check_version_error, String.valueOf(errorCode), errorMsg));
            }
        }

        @Override
        public void onVersionChecked(boolean hasNewVersion, final VersionInfo info) {
            UpgradeLog.log("upgrade2_debug", "[checkVersionWithLogic()] <hasNewVersion=" + hasNewVersion + ", info=" + info + ">");
            if (hasNewVersion) {
                // The retry listener becomes the download callback for downloads started from this
                // dialog.
                final RetryUpgradeListener retryListener = new RetryUpgradeListener(activity, info, dismissListener, UpgradeManager.this);
                checker.storeVersionNotifyData2(info, config.silentCheck);
                // The notify data is stored before the disabled flag is read.
                boolean disabled = checker.isNotifyDisabled(); // 弹框的“不再提醒”是否被选择
                // The condition reduces to: show unless silent checking is on and reminders are
                // disabled. For example, silentCheck true with disabled true shows nothing, while
                // silentCheck false always shows the dialog.
                if (!config.silentCheck || (config.silentCheck && !disabled)) {
                    // The wrapper forwards the dismiss only when the caller supplied a listener,
                    // so the dialog always receives a non-null one.
                    DialogInterface.OnDismissListener tmpListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (dismissListener != null) {
                                dismissListener.onDismiss(dialog);
                            }
                        }
                    };
                    showForcedUpdateDialog(activity, info, dialogListener, tmpListener, retryListener);
                }
            }
            // The caller hears the result after any dialog is shown, and also when there is no new
            // version.
            if (listener != null) {
                listener.onVersionChecked(hasNewVersion, info);
            }
        }
    }
}
