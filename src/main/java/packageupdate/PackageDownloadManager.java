/*
 * Queues offline package updates and downloads them on a thread pool. Callers stage packages in
 * three pending lists, and processPending drains them in a fixed order: delete entries go to
 * updatePackageToConfigFile, then patch entries to removePackages, then staged packages become
 * download tasks. Each task is tracked in downloadingPackages so a package already in flight is
 * not queued twice. downloadPackage fetches the file into the offline dir and hands it to a full
 * or patch handler, and a main-thread message then removes the package from the tracking list.
 */
package packageupdate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torsavex.awesome.wvcache.PackageManager;
import com.torsavex.awesome.wvcache.PackageUtil;
import com.torsavex.awesome.wvcache.WVCacheProxyImpl;
import com.torsavex.awesome.wvcache.monitor.MonitorSceneType;
import com.torsavex.awesome.wvcache.remote.model.Package;
import com.torsavex.awesome.wvcache.remote.model.PackageAndVersionEntity;
import com.torsavex.awesome.wvcache.utils.FileUtil;
import com.torsavex.awesome.wvcache.utils.VersionUtil;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;
import com.torsavex.awesome.wvcache.utils.UrlUtil;

import monitor.MonitorReporter;
import network.RetrofitClient;
import executor.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 离线包下载管理类，作为下载入口
 */
public class PackageDownloadManager {

    private static volatile PackageDownloadManager instance;

    /**
     * downloadingPackages is guarded by its own monitor, while each pending list has its own lock
     * object below, so staging does not wait on the download list.
     */
    private final List<Package> downloadingPackages = new ArrayList<>(),
            pendingPackages = new ArrayList<>(),
            pendingPatchPackages = new ArrayList<>(),
            pendingDeletePackages = new ArrayList<>();
    private final Object pendingPackagesLock = new Object(),
            pendingPatchLock = new Object(),
            pendingDeleteLock = new Object();

    /**
     * Bound to the main looper, so each package leaves downloadingPackages on the main thread
     * after its download ends.
     */
    private final Handler handler;

    private PackageDownloadManager() {
        // A finished download (what=10000) frees its package for a later add.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            synchronized (downloadingPackages) {
                downloadingPackages.remove(msg.obj);
            }
            return true;
        });
    }

    public static PackageDownloadManager getInstance() {
        if (instance == null) {
            synchronized (PackageDownloadManager.class) {
                if (instance == null) {
                    instance = new PackageDownloadManager();
                }
            }
        }
        return instance;
    }

    private void downloadPackage(boolean isPatch, Package packageInfo) {
        String url;
        if (isPatch) {
            url = packageInfo.patch_url;
        } else {
            url = packageInfo.url;
        }
        BasePackageHandler handler;
        if (isPatch) {
            handler = new PatchPackageHandler(packageInfo);
        } else {
            handler = new FullPackageHandler(packageInfo);
        }
        // For name home, version 2 and a patch URL whose path ends in .zip this gives
        // home_patch_2.zip; a full download from a URL without .zip gives plain home.
        String downloadFileName = packageInfo.name + (isPatch ? "_patch_" + packageInfo.version : "") + (UrlUtil.getPath(url).endsWith(".zip") ? ".zip" : "");
        try {
            File offlineDir = WVCacheProxyImpl.getInstance().getOfflineDir();
            // Each name is resolved against its base dir and must stay strictly inside it, so a
            // name whose path parts lead outside is rejected before any request is made.
            if (!isInsideDir(offlineDir, packageInfo.name)
                    || !isInsideDir(offlineDir, downloadFileName)
                    || !isInsideDir(WVCacheProxyImpl.getInstance().getCacheDir(), packageInfo.name)) {
                handler.onDownloadFailed(packageInfo, url, -1, "invalid package path");
                return;
            }
            // execute() runs the request synchronously on this pool thread; an exception from the
            // request or the stream ends up in the catch below as a failure with its message.
            Response<ResponseBody> response = RetrofitClient.getInstance().download(url).execute();
            WVCacheLogger.debug("[download] start downloading package; package:%s", packageInfo.toString());
            final File downloadFile = new File(WVCacheProxyImpl.getInstance().getOfflineDir(), downloadFileName);
            // Only a completed write reports PACKAGE_DOWNLOAD_SUCCESS and passes the file's
            // absolute path to the handler, which then runs on this same pool thread.
            if (FileUtil.writeStreamToFile(response.body().byteStream(), downloadFile)) {
                MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.PACKAGE_DOWNLOAD_SUCCESS.code(),
                        String.format("{\"package\":%s}", packageInfo.toString()));
                handler.onDownloadFinished(packageInfo, downloadFile.getAbsolutePath());
            } else {
                handler.onDownloadFailed(packageInfo, url, -1, "write file error");
            }
        } catch (Exception e) {
            handler.onDownloadFailed(packageInfo, url, -1, e.getMessage());
        } finally {
            // The finally block runs on every path, including the early invalid-path return:
            // message what=10000 carries the package back out of downloadingPackages.
            Message message = new Message();
            message.what = 10000;
            message.obj = packageInfo;
            this.handler.sendMessage(message);
        }
    }

    private static boolean isInsideDir(File baseDir, String childName) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String childPath = new File(baseDir, childName).getCanonicalPath();
            // The added separator makes the check strict: the base dir itself fails, and a sibling
            // such as offline2 is not taken for a child of offline. An IOException while resolving
            // counts as outside.
            return childPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Check and add happen under one lock so two callers cannot both pass the duplicate check for
     * one package; the download itself is queued after the lock is released.
     */
    private void addDownloadTask(Package packageInfo, boolean isPatch) {
        synchronized (downloadingPackages) {
            if (packageInfo == null || downloadingPackages.contains(packageInfo)) {
                WVCacheLogger.info("[download] addDownload, packageBean null or remote version not newer, ignore");
                return;
            }
            // A package that is not newer is dropped here without entering downloadingPackages.
            if (!isNewerVersion(packageInfo)) {
                WVCacheLogger.info("[download] addDownload, packageBean null or remote version not newer, ignore");
                return;
            }
            downloadingPackages.add(packageInfo);
        }
        ThreadPoolManager.getInstance().execute(() -> downloadPackage(isPatch, packageInfo));
    }

    public void addPendingPackage(Package packageInfo) {
        // Null packages and those with neither a valid patch nor a valid full package are dropped
        // without a log.
        if (packageInfo != null && (packageInfo.checkPatchValid() || packageInfo.checkPackageValid())) {
            synchronized (pendingPackagesLock) {
                pendingPackages.add(packageInfo);
            }
        }
    }

    public void addPendingDelete(Package packageInfo) {
        if (packageInfo != null) {
            synchronized (pendingDeleteLock) {
                pendingDeletePackages.add(packageInfo);
            }
        }
    }

    public void addPendingPatch(Package packageInfo) {
        synchronized (pendingPatchLock) {
            pendingPatchPackages.add(packageInfo);
        }
    }

    /**
     * Returns true when there is no local record or its status is other than 1, so such a package
     * is always downloaded; otherwise VersionUtil.isNewer on the remote and local versions
     * decides.
     */
    public boolean isNewerVersion(Package packageInfo) {
        PackageAndVersionEntity.PackageAndVersion localPackageInfo = PackageManager.findPackageVersion(packageInfo.name);
        if (localPackageInfo == null || localPackageInfo.status != 1) {
            return true;
        }
        String remoteVersion = packageInfo.version;
        String localVersion = localPackageInfo.version;
        if (VersionUtil.isNewer(remoteVersion, localVersion)) {
            return true;
        }
        return false;
    }

    /**
     * Drops staged downloads and patch entries but keeps pendingDeletePackages; the method's
     * monitor keeps it from running alongside processPending.
     */
    public synchronized void clearPending() {
        synchronized (pendingPackagesLock) {
            pendingPackages.clear();
        }
        synchronized (pendingPatchLock) {
            pendingPatchPackages.clear();
        }
    }

    /**
     * Locks are taken one list at a time; the download step holds pendingPackagesLock while
     * addDownloadTask takes the downloadingPackages monitor, always in that order.
     */
    public synchronized void processPending() {
        synchronized (pendingDeleteLock) {
            if (!pendingDeletePackages.isEmpty()) {
                PackageUtil.updatePackageToConfigFile(pendingDeletePackages.toArray(new Package[0]));
                pendingDeletePackages.clear();
            }
        }
        synchronized (pendingPatchLock) {
            if (!pendingPatchPackages.isEmpty()) {
                PackageUtil.removePackages(true, pendingPatchPackages.toArray(new Package[0]));
                pendingPatchPackages.clear();
            }
        }
        synchronized (pendingPackagesLock) {
            if (!pendingPackages.isEmpty()) {
                for (Package packageInfo : pendingPackages) {
                    // A package goes down the patch path when checkPatchValid is true, otherwise
                    // the full path.
                    addDownloadTask(packageInfo, packageInfo.checkPatchValid());
                }
                // Cleared even for packages addDownloadTask ignored, so a rejected package must be
                // staged again to be retried.
                pendingPackages.clear();
            }
        }
    }
}
