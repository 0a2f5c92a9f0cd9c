/*
 * Installs a full package zip once its download completes, stopping at the first failed check: the
 * file's MD5 must equal url_hash, it must unzip into the offline dir with a folder named after the
 * package, and that folder must hold a non-empty map.json. Each failure logs, reports its own
 * monitor scene and calls onInstallFailed with the zip. Only when all checks pass does it take the
 * PackageManager write lock and copy into the cache dir.
 */
package packageupdate;

import android.text.TextUtils;

import com.torsavex.awesome.wvcache.PackageManager;
import com.torsavex.awesome.wvcache.WVCacheProxyImpl;
import com.torsavex.awesome.wvcache.monitor.MonitorSceneType;
import com.torsavex.awesome.wvcache.remote.model.Package;
import com.torsavex.awesome.wvcache.utils.FileUtil;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

import monitor.MonitorReporter;

public class FullPackageHandler extends BasePackageHandler {

    public FullPackageHandler(Package packageInfo) {
        super(packageInfo);
    }

    @Override
    public void onDownloadFinished(Package packageInfo, String zipFilePath) {
        WVCacheLogger.debug("[download] package download finish: url:%s, packageName:%s, version:%s, zipFilePath:%s",
                packageInfo.url, packageInfo.name, packageInfo.version, zipFilePath);
        String zipFileMd5 = FileUtil.getMd5(zipFilePath);
        // Hashes are compared as exact strings, so a hash that differs only in letter case fails.
        if (!TextUtils.equals(packageInfo.url_hash, zipFileMd5)) {
            WVCacheLogger.error("[download] download md5 doesn't match, url:%s, expected:%s, actual:%s",
                    packageInfo.url, packageInfo.url_hash, zipFileMd5);
            MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.PACKAGE_MD5_FAIL.code(), "[package] md5 not match");
            onInstallFailed(zipFilePath);
            return;
        }
        if (!unzipPackage(packageInfo.name, zipFilePath, WVCacheProxyImpl.getInstance().getOfflineDir().getAbsolutePath())) {
            WVCacheLogger.error("[download] unzip fail, url:%s, zipFilePath:%s", packageInfo.url, zipFilePath);
            MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.PACKAGE_UNZIP_FAIL.code(), "[package] unzip fail");
            onInstallFailed(zipFilePath);
            return;
        }
        if (!isMapJsonValid(getPackageDir(packageInfo.name))) {
            WVCacheLogger.error("[download] mapJson fail, url:%s, zipFilePath:%s", packageInfo.url, zipFilePath);
            MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.MAP_JSON_FAIL.code(), "[package] check map.json fail");
            onInstallFailed(zipFilePath);
            return;
        }
        try {
            // The copy into the cache dir cannot overlap any holder of the PackageManager read or
            // write lock, and the finally unlock runs even if copying throws.
            PackageManager.getInstance().getReadWriteLock().writeLock().lock();
            if (unzipAndCopy(zipFilePath, packageInfo.name)) {
                onInstallSuccess("[package] success");
            } else {
                WVCacheLogger.info("[download] package fail, package:%s", packageInfo.toString());
                onInstallFailed(zipFilePath);
            }
        } finally {
            PackageManager.getInstance().getReadWriteLock().writeLock().unlock();
        }
    }
}
