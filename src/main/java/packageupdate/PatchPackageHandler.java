/*
 * Installs a package update delivered as a patch. It checks the patch file's MD5 against
 * patch_url_hash, applies the patch to the installed zip in the cache dir to build a new zip in
 * the offline dir, and checks that result against url_hash, the hash a full download must also
 * match. From there it follows the full-package steps: unzip into the offline dir, require a
 * non-empty map.json, and copy into the cache dir under the PackageManager write lock. A patch MD5
 * mismatch only deletes the file, while every later failure also marks the package failed.
 */
package packageupdate;

import android.text.TextUtils;

import com.torsavex.awesome.wvcache.PackageManager;
import com.torsavex.awesome.wvcache.WVCacheProxyImpl;
import com.torsavex.awesome.wvcache.monitor.MonitorSceneType;
import com.torsavex.awesome.wvcache.patch.PatchServiceHelper;
import com.torsavex.awesome.wvcache.remote.model.Package;
import com.torsavex.awesome.wvcache.utils.FileUtil;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

import monitor.MonitorReporter;
import store.PackageStore;

import java.io.File;

public class PatchPackageHandler extends BasePackageHandler {

    public PatchPackageHandler(Package packageInfo) {
        super(packageInfo);
    }

    @Override
    public void onDownloadFinished(Package packageInfo, String patchFilePath) {
        WVCacheLogger.debug("[download] patch download finish, url:%s, patchFilePath:%s", packageInfo.patch_url, patchFilePath);
        String patchFileMd5 = FileUtil.getMd5(patchFilePath);
        if (!TextUtils.equals(patchFileMd5, packageInfo.patch_url_hash)) {
            WVCacheLogger.error("[download] patch fail, patchFile's md5 doesn't match, url:%s, expected:%s, actual:%s",
                    packageInfo.patch_url, packageInfo.patch_url_hash, patchFileMd5);
            MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.PATCH_MD5_FAIL.code(), "[patch] patch file md5 not match");
            // A bad patch file is only deleted; the installed copy and its record stay.
            FileUtil.deleteFile(patchFilePath);
            return;
        }
        // The patch base is cacheDir/name.zip, the copy unzipAndCopy saved at the last successful
        // install.
        File oldZipFile = new File(WVCacheProxyImpl.getInstance().getCacheDir(), String.format("%s.zip", packageInfo.name));
        // For name home and version 2 the result is home_patch_2_result.zip in the offline dir,
        // next to the downloaded home_patch_2.zip when the patch URL ends in .zip.
        File newZipFile = new File(WVCacheProxyImpl.getInstance().getOfflineDir(), String.format("%s_patch_%s_result.zip", packageInfo.name, packageInfo.version));
        if (!PatchServiceHelper.getInstance().applyPatch(oldZipFile.getAbsolutePath(), newZipFile.getAbsolutePath(), patchFilePath)) {
            MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.PATCH_FAIL.code(), "[patch] patch fail");
            FileUtil.deleteFile(patchFilePath);
            FileUtil.deleteFile(newZipFile.getAbsolutePath());
            // Nothing has been unzipped yet, so only the patch and result files are deleted; the
            // installed copy stays.
            PackageStore.getInstance().markFailed(packageInfo);
            return;
        }
        // The patch is deleted once applied; from here on, onInstallFailed removes the result zip
        // and the extracted folder.
        FileUtil.deleteFile(patchFilePath);
        String newZipFileMd5 = FileUtil.getMd5(newZipFile.getAbsolutePath());
        if (!TextUtils.equals(packageInfo.url_hash, newZipFileMd5)) {
            WVCacheLogger.error("[download] patch result md5 doesn't match, url: %s, expected:%s, actual:%s",
                    packageInfo.patch_url, packageInfo.url_hash, newZipFileMd5);
            MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.PATCH_MD5_FAIL2.code(), "[patch] package zip md5 not match");
            onInstallFailed(newZipFile.getAbsolutePath());
            return;
        }
        // The result zip is unpacked into the offline dir just as a full download would be, so the
        // shared map.json check and copy apply unchanged.
        if (!unzipPackage(packageInfo.name, newZipFile.getAbsolutePath(), WVCacheProxyImpl.getInstance().getOfflineDir().getAbsolutePath())) {
            WVCacheLogger.error("[download] unzip fail, package:%s", packageInfo.toString());
            MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.PATCH_PATCH_UNZIP_FAIL.code(), "[patch] package zip unzip fail");
            onInstallFailed(newZipFile.getAbsolutePath());
            return;
        }
        if (!isMapJsonValid(getPackageDir(packageInfo.name))) {
            WVCacheLogger.error("[download] mapJson fail, package:%s", packageInfo.toString());
            MonitorReporter.report(packageInfo.name, packageInfo.version, MonitorSceneType.MAP_JSON_FAIL.code(), "[patch] check map.json fail");
            onInstallFailed(newZipFile.getAbsolutePath());
            return;
        }
        try {
            PackageManager.getInstance().getReadWriteLock().writeLock().lock();
            // The result zip becomes cacheDir/name.zip, which is the base the next patch is
            // applied to.
            if (unzipAndCopy(newZipFile.getAbsolutePath(), packageInfo.name)) {
                onInstallSuccess("[patch] success");
            } else {
                WVCacheLogger.error("[download] patch fail, package:%s", packageInfo.toString());
                onInstallFailed(newZipFile.getAbsolutePath());
            }
        } finally {
            PackageManager.getInstance().getReadWriteLock().writeLock().unlock();
        }
    }
}
