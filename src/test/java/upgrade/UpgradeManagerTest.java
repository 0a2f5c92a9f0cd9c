/*
 * Drives UpgradeManager against the local server's version routes and checks what the user would
 * see: the update dialog, its cancel and back behaviour, download progress in dialogs or a
 * notification, the checksum step and the install intent. Each test publishes a latest version
 * through UpgradeServer, starts a check, then polls with await until the main looper has run the
 * async result. Dialogs are found through ShadowDialog and clicked through their views, and the
 * install is read back as the activity's next started intent. setUp rebuilds the server, the
 * activity and a default manager for each test, so no state carries over.
 */
package upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torsavex.awesome.upgradeview2.R;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.upgrade.UpgradeCallback;
import app.util.ContextHolder;
import common.AppContext;
import download.DownloadCallback;
import localserver.LocalServer;
import localserver.UpgradeServer;
import model.VersionInfo;
import testsupport.StubRoutes;

/**
 * The main screen's version check and update, against the version server of the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private static final String AUTHORITY = "com.cylavik.android.sellcar.upgrade.fileprovider";
    /**
     * Bytes the version server serves as the package; only the install intent is checked, so the
     * bytes need not be a real package.
     */
    private static final byte[] APK = "a small apk".getBytes(StandardCharsets.UTF_8);

    private LocalServer server;
    private UpgradeServer versions;
    private Activity activity;
    private UpgradeManager manager;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; every test has new dirs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection has to open it before the static map can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.setAppContext(app);
        AppContext.getInstance().init(app);
        // Routes the app's network clients to this test's local server before the upgrade routes
        // are added to it.
        server = StubRoutes.start();
        versions = UpgradeServer.install(server);
        // Reports external storage as mounted for the download steps that follow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Default manager with no silent check; tests that need other options build their own.
        manager = new UpgradeManager.UpgradeConfigBuilder().setContext(activity).setAppId(121)
                .setProviderAuthorities(AUTHORITY).build();
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        // Version code 2 is newer than the app, and the last flag, false, leaves the update
        // optional.
        versions.setLatest("2.0", 2, false, APK);
        manager.checkUpdate(activity);
        ConfirmDialog dialog = awaitDialog(null);
        assertEquals("发现新版本：2.0", text(dialog, R.id.tv_upgradeview2_title));
        // The cancel row is shown because the update is optional; the forced test expects GONE for
        // the same view.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_upgradeview2_cancel).getVisibility());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        // Version code 1 is not newer than the app, so even a forced entry must not bring up a
        // dialog.
        versions.setLatest("0", 1, true, APK);
        final List<Boolean> checked = new ArrayList<>();
        manager.checkUpdateWithListener(activity, new UpgradeCallback() {
            @Override
            public void onVersionChecked(boolean newVersionAvailable, VersionInfo info) {
                checked.add(newVersionAvailable);
            }

            @Override
            public void onError(int code, String message) {
                // A null entry marks an error, so the assertion below fails rather than waiting
                // for a result that never comes.
                checked.add(null);
            }
        }, null);
        await(() -> !checked.isEmpty());
        assertEquals(Boolean.FALSE, checked.get(0));
        // The check reports false and no dialog of any kind was shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void silentCheckHonoursDontRemindUntilANewerVersionComes() throws Exception {
        UpgradeManager silent = new UpgradeManager.UpgradeConfigBuilder().setContext(activity).setAppId(121)
                .setProviderAuthorities(AUTHORITY).setSilentCheck(true).build();
        versions.setLatest("2.0", 2, false, APK);
        silent.checkUpdate(activity);
        // Ticking the tip box and then cancelling records that this version should not be shown
        // again by silent checks.
        ConfirmDialog first = awaitDialog(null);
        ((CheckBox) first.findViewById(R.id.cb_upgradeview2_tip)).setChecked(true);
        first.findViewById(R.id.ll_upgradeview2_cancel).performClick();

        final List<Boolean> checked = new ArrayList<>();
        silent.checkUpdateWithListener(activity, new UpgradeCallback() {
            @Override
            public void onVersionChecked(boolean newVersionAvailable, VersionInfo info) {
                checked.add(newVersionAvailable);
            }

            @Override
            public void onError(int code, String message) {
            }
        }, null);
        await(() -> !checked.isEmpty());
        // The check still reports the version as new; only the dialog is held back, so the latest
        // dialog is still the first one.
        assertTrue(checked.get(0));
        assertSame(first, ShadowDialog.getLatestDialog());

        // A higher version code, 3, ends the hold: awaitDialog(first) waits for a dialog other
        // than the one already dismissed.
        versions.setLatest("2.1", 3, false, APK);
        silent.checkUpdate(activity);
        awaitDialog(first);
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        versions.setLatest("2.0", 2, true, APK);
        manager.checkUpdate(activity);
        ConfirmDialog dialog = awaitDialog(null);
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_upgradeview2_cancel).getVisibility());
        // Back is ignored for a forced update; idling lets any dismiss posted to the main looper
        // run before the check.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void forcedUpdateDownloadsWithProgressDialogChecksAndInstalls() throws Exception {
        versions.setLatest("2.0", 2, true, APK);
        manager.checkUpdate(activity);
        awaitDialog(null).findViewById(R.id.ll_upgradeview2_ok).performClick();
        // Clicking OK on a forced update downloads in the foreground; the wait ends once the
        // install intent has been started.
        Intent install = awaitInstall();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The progress dialog and the completion dialog were both shown during the download.
        assertTrue(shownDialogTitles().contains("更新中"));
        assertTrue(shownDialogTitles().contains("更新完成"));
    }

    @Test
    public void failedDownloadSaysSoAndTheRetryDialogDownloadsAgain() throws Exception {
        // setLatest returns the object the server serves, so edits to it change what the next
        // check receives.
        JSONObject version = versions.setLatest("2.0", 2, true, APK);
        String url = version.getString("downloadUrl");
        // The link now points at 2.1, which the server has not published yet, so the download gets
        // a 404.
        version.put("downloadUrl", url.replace("2.0", "2.1"));
        manager.checkUpdate(activity);
        ConfirmDialog first = awaitDialog(null);
        first.findViewById(R.id.ll_upgradeview2_ok).performClick();
        ConfirmDialog retry = awaitDialog(first);
        // The toast carries the HTTP code in brackets, and the retry is a new dialog, not the
        // first one shown again.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("升级异常[404]"));

        // Publishing 2.1 makes the same link valid, so the retry's download now succeeds.
        versions.setLatest("2.1", 3, true, APK);
        retry.findViewById(R.id.ll_upgradeview2_ok).performClick();
        assertNotNull(awaitInstall());
    }

    @Test
    public void badChecksumSaysSoAndInstallsNothing() throws Exception {
        // A checksum that the served bytes are expected not to match; the download must fail with
        // code 606.
        versions.setLatest("2.0", 2, false, APK).put("checksum", "0123456789abcdef0123456789abcdef");
        manager.checkUpdate(activity);
        awaitDialog(null).findViewById(R.id.ll_upgradeview2_ok).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("升级异常[606]"));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing was started and no download notification with id 1001 remains.
        assertNull(shadowOf(nm).getNotification(1001));
    }

    @Test
    public void optionalUpdateShowsProgressInANotificationAndInstalls() throws Exception {
        versions.setLatest("2.0", 2, false, APK);
        final VersionInfo[] found = new VersionInfo[1];
        manager.checkUpdateWithListener(activity, new UpgradeCallback() {
            @Override
            public void onVersionChecked(boolean newVersionAvailable, VersionInfo info) {
                found[0] = info;
            }

            @Override
            public void onError(int code, String message) {
            }
        }, null);
        await(() -> found[0] != null);
        final List<Integer> progress = new ArrayList<>();
        final List<String> finished = new ArrayList<>();
        // Downloads directly with a recorder instead of through the dialog, to observe the
        // progress and finish callbacks.
        manager.downloadApk(activity, found[0], new Recorder(progress, finished));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification exists while the download is still running, before the install.
        assertNotNull(shadowOf(nm).getNotification(1001));
        awaitInstall();
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals(1, finished.size());
        Notification done = shadowOf(nm).getNotification(1001);
        // The final notification carries a content intent to open the downloaded package.
        assertNotNull(done.contentIntent);
    }

    @Test
    public void optionalUpdateLetsGoOfItsCancelReceiverOnceInstalled() throws Exception {
        versions.setLatest("2.0", 2, false, APK);
        manager.checkUpdate(activity);
        awaitDialog(null).findViewById(R.id.ll_upgradeview2_ok).performClick();
        awaitInstall();
        // Once the install starts, no receiver is left registered for the notification's cancel
        // action.
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(
                new Intent("com_upgrade_notification_cancel_action")).isEmpty());
    }

    /**
     * Waits for a showing ConfirmDialog that is not previous; a null previous accepts any dialog.
     */
    private ConfirmDialog awaitDialog(Dialog previous) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        // Repeats the await's condition as an assertion so that a timeout fails with a clear
        // message.
        assertNotSame(previous, ShadowDialog.getLatestDialog());
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    private Intent awaitInstall() throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so a later call waits for the next start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    /**
     * Titles of every dialog shown since the test began, in order; a dialog with no title view
     * adds null.
     */
    private static List<String> shownDialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            titles.add(text(dialog, R.id.tv_upgradeview2_title));
        }
        return titles;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about ten seconds), idling the main looper each round so
     * callbacks posted by background work get to run.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Download callback that records progress values and finished paths for the assertions.
     */
    private static final class Recorder implements DownloadCallback {
        private final List<Integer> progress;
        private final List<String> finished;
        private long totalSize;

        Recorder(List<Integer> progress, List<String> finished) {
            this.progress = progress;
            this.finished = finished;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int p) {
            progress.add(p);
        }

        @Override
        public void onFinish(String filePath) {
            finished.add(filePath);
        }

        @Override
        public void onFailure(int code, Object msg) {
            // Any failure ends the test, with the reported message in the assertion text.
            assertFalse("failed: " + msg, true);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public long getTotalSize() {
            return totalSize;
        }

        @Override
        public void setTotalSize(long totalSize) {
            // Keeps the size the downloader sets, so getTotalSize returns it later.
            this.totalSize = totalSize;
        }
    }
}
