/*
 * Holds the install steps shared by the full and patch handlers, each bound to the Package given
 * at construction. A subclass checks a zip, unpacks it into the offline dir and calls
 * unzipAndCopy, which copies the zip and the extracted folder into the cache dir. onInstallSuccess
 * then records the package in the config file, merges its map.json, sets it to ENABLE in
 * PackageStore and reports success. Failure paths report to MonitorReporter and mark the package
 * failed in PackageStore.
 */
package packageupdate;

import android.text.TextUtils;

import com.torsavex.awesome.wvcache.PackageUtil;
import com.torsavex.awesome.wvcache.WVCacheProxyImpl;
import com.torsavex.awesome.wvcache.monitor.MonitorSceneType;
import com.torsavex.awesome.wvcache.remote.model.Package;
import com.torsavex.awesome.wvcache.retry.ResultState;
import com.torsavex.awesome.wvcache.utils.FileUtil;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;
import com.torsavex.awesome.wvcache.utils.ZipUtil;

import monitor.MonitorReporter;
import store.PackageStore;

import java.io.File;

public abstract class BasePackageHandler implements PackageDownloadListener {

    protected final Package packageInfo;

    public BasePackageHandler(Package packageInfo) {
        this.packageInfo = packageInfo;
    }

    /**
     * A folder passes only if map.json exists in it and FileUtil.readFile returns non-empty text
     * for it.
     */
    protected boolean isMapJsonValid(String path) {
        File mapJson = new File(path, "map.json");
        if (mapJson.exists() && !TextUtils.isEmpty(FileUtil.readFile(mapJson.getAbsolutePath()))) {
            return true;
        }
        return false;
    }

    /**
     * For a package named home this is the offline dir path, the separator and home; the unzip
     * check and map.json check both look there.
     */
    protected String getPackageDir(String packageName) {
        return String.format("%s%s%s", WVCacheProxyImpl.getInstance().getOfflineDir(), File.separator, packageName);
    }

    /**
     * The zip goes to cacheDir/name.zip and the extracted folder to cacheDir/name; because of &&,
     * the folder copy is skipped when the zip copy fails.
     */
    protected boolean unzipAndCopy(String zipFilePath, String packageName) {
        String cacheDirPath = WVCacheProxyImpl.getInstance().getCacheDir().getAbsolutePath();
        return FileUtil.copy(zipFilePath, String.format("%s%s%s.zip", cacheDirPath, File.separator, packageName), true)
                && FileUtil.copy(getPackageDir(packageName), String.format("%s%s%s", cacheDirPath, File.separator, packageName), true);
    }

    /**
     * Uses the Package argument rather than the field; the download manager passes the same object
     * to both.
     */
    public void onDownloadFailed(Package packageInfo, String downloadUrl, int statusCode, String statusMsg) {
        MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.PACKAGE_DOWNLOAD_FAIL.code(), statusMsg);
        PackageStore.getInstance().markFailed(packageInfo);
    }

    /**
     * Deletes the extracted dir and the given zip and marks the package failed. The installed copy
     * in the cache dir and its record stay, so the old version goes on being served.
     */
    protected void onInstallFailed(String zipPath) {
        cleanupFiles(packageInfo, zipPath);
        PackageStore.getInstance().markFailed(packageInfo);
    }

    /**
     * Order matters: the config file is updated and map.json merged from the cache copy before the
     * store marks the package ENABLE.
     */
    protected void onInstallSuccess(String monitorTitle) {
        WVCacheLogger.info("[download] %s, package:%s", monitorTitle, packageInfo.toString());
        PackageUtil.updatePackageToConfigFile(packageInfo);
        PackageUtil.readAndMergeMapJson(packageInfo.name, String.format("%s%s%s", WVCacheProxyImpl.getInstance().getCacheDir().getAbsolutePath(), File.separator, packageInfo.name));
        PackageStore.getInstance().updateState(packageInfo, ResultState.ENABLE);
        MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.PACKAGE_FINAL_SUCCESS.code(), monitorTitle);
    }

    /**
     * The extracted folder offlineDir/name is always removed, whatever paths are passed.
     */
    protected void cleanupFiles(Package packageInfo, String... filePaths) {
        FileUtil.deleteDir(new File(WVCacheProxyImpl.getInstance().getOfflineDir(), packageInfo.name));
        for (String filePath : filePaths) {
            FileUtil.deleteFile(filePath);
        }
    }

    /**
     * Counts as success only if the unzip returns true and offlineDir/name exists afterwards, so
     * an archive that unpacks without producing that folder fails.
     */
    protected boolean unzipPackage(String packageName, String zipPath, String extractPath) {
        return ZipUtil.unzip(zipPath, extractPath)
                && FileUtil.exists(getPackageDir(packageName));
    }
}
