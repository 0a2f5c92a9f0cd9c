/*
 * Loads a package's map.json into the static tables PackageManager serves from, deletes package
 * files, and keeps the package-version config file in step with PackageManager's in-memory version
 * list. Map merging holds PackageManager's read lock, so it runs alongside request interception.
 * Removal and config updates hold the write lock, and interception skips the cache during them.
 * removePackages calls updatePackageToConfigFile while already holding both the class monitor and
 * the write lock; both are reentrant, so the nested call proceeds.
 */
package com.torsavex.awesome.wvcache;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import monitor.MonitorReporter;
import com.torsavex.awesome.wvcache.monitor.H5ResourceEntity;
import com.torsavex.awesome.wvcache.monitor.MonitorSceneType;
import com.torsavex.awesome.wvcache.remote.model.Package;
import com.torsavex.awesome.wvcache.remote.model.PackageAndVersionEntity;
import com.torsavex.awesome.wvcache.remote.model.PreloadListEntity;
import com.torsavex.awesome.wvcache.utils.FileUtil;
import com.torsavex.awesome.wvcache.utils.JsonUtil;
import com.torsavex.awesome.wvcache.utils.UrlUtil;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that load a package's map.json into the PackageManager tables and maintain the
 * package-version config file. The public methods are synchronized on the class, so they run one
 * at a time.
 */
public final class PackageUtil {

    /**
     * The config is the JSON form of PackageAndVersionEntity, stored directly in the cache
     * directory.
     */
    public static File getConfigFile() {
        return new File(WVCacheProxyImpl.getInstance().getCacheDir().getAbsolutePath(), "wvcache_package_versions");
    }

    /**
     * 读取包目录下的map.json，合并资源、响应头及预加载配置
     */
    public static synchronized void readAndMergeMapJson(String pkgName, String pkgFoldPath) {
        // Read lock rather than write, so merging runs alongside requests being served but waits
        // for deletions or config writes to finish.
        PackageManager.getInstance().getReadWriteLock().readLock().lock();
        try {
            File mapFile = new File(pkgFoldPath, "map.json");
            // A package without map.json leaves every table for it untouched.
            if (!mapFile.exists()) {
                return;
            }

            InputStream inputStream = new FileInputStream(mapFile);
            String mapJson = FileUtil.readStream(inputStream);
            if (TextUtils.isEmpty(mapJson)) {
                return;
            }

            JSONObject mapJsonObject = JSON.parseObject(mapJson);
            // Nothing is merged unless the top-level object has a data key, even when extra or
            // preload are present.
            if (mapJsonObject != null && mapJsonObject.containsKey("data")) {
                // The package's header table is replaced only when extra.header exists; otherwise
                // headers from an earlier merge stay. Each path keeps its header object as a JSON
                // string, which PackageManager parses per response, e.g. {"/a.js":
                // {"Cache-Control": "no-cache"}}.
                if (mapJsonObject.containsKey("extra")) {
                    JSONObject extra = mapJsonObject.getJSONObject("extra");
                    if (extra != null && extra.containsKey("header")) {
                        JSONObject header = extra.getJSONObject("header");
                        Set<String> paths = header.keySet();
                        HashMap<String, String> headers = new HashMap<>();
                        for (String next : paths) {
                            headers.put(next, header.getString(next));
                        }
                        PackageManager.getResponseHeaders().put(pkgName, headers);
                    }
                }

                JSONObject data = mapJsonObject.getJSONObject("data");
                if (data != null) {
                    Set<Map.Entry<String, Object>> set = data.entrySet();
                    HashMap<String, H5ResourceEntity> h5ResourceMap = new HashMap<>();
                    for (Map.Entry<String, Object> next : set) {
                        if (next == null) {
                            continue;
                        }
                        // PackageManager looks these keys up by the request URL's hash. A
                        // non-string value throws here, and the catch below ends the merge with
                        // the new headers already stored.
                        H5ResourceEntity entity = new H5ResourceEntity(pkgName, next.getKey(), (String) next.getValue());
                        h5ResourceMap.put(next.getKey(), entity);
                    }
                    // The resource table is replaced as a whole, so entries missing from this
                    // map.json stop being served.
                    PackageManager.getH5Resources().put(pkgName, h5ResourceMap);
                }

                // Preload tables are replaced only when a preload object exists. Each key is a
                // page URL, and each value is a JSON array of objects with api, method and
                // optional checkList and header.
                JSONObject preload = mapJsonObject.getJSONObject("preload");
                if (preload != null) {
                    Set<Map.Entry<String, Object>> set = preload.entrySet();
                    HashMap<String, PreloadListEntity> preloadMap = new HashMap<>();
                    HashMap<String, PreloadListEntity.PreloadEntity> preloadEntityMap = new HashMap<>();
                    for (Map.Entry<String, Object> next : set) {
                        if (next == null || TextUtils.isEmpty(next.getKey()) || next.getValue() == null) {
                            continue;
                        }
                        PreloadListEntity listEntity = new PreloadListEntity();
                        listEntity.h5Url = next.getKey();
                        List<Object> objects = JSON.parseArray(next.getValue().toString());
                        for (Object next1 : objects) {
                            if (next1 == null || TextUtils.isEmpty(next1.toString())) {
                                continue;
                            }
                            // Each array element is serialized and parsed again as an object.
                            JSONObject test = JSON.parseObject(next1.toString());
                            PreloadListEntity.PreloadEntity preloadEntity = new PreloadListEntity.PreloadEntity();
                            preloadEntity.h5Url = next.getKey();
                            preloadEntity.api = test.getString("api");
                            preloadEntity.method = test.getString("method");
                            if (test.containsKey("checkList")) {
                                // checkList must be a JSON array; its items are converted to
                                // strings.
                                preloadEntity.checkList = JSON.parseArray(test.getString("checkList")).toJavaList(String.class);
                            }
                            if (test.containsKey("header")) {
                                JSONObject extra = JSON.parseObject(test.getString("header"));
                                Map<String, Object> header = new HashMap<>();
                                Set<Map.Entry<String, Object>> entries = extra.entrySet();
                                for (Map.Entry<String, Object> next23 : entries) {
                                    header.put(next23.getKey(), next23.getValue());
                                }
                                preloadEntity.header = header;
                            }

                            listEntity.list.add(preloadEntity);
                            // Entries are also indexed by the hash of their api URL across all
                            // pages of the package. When two pages list the same api, the later
                            // one replaces the earlier in this index, while both stay in their
                            // page lists.
                            preloadEntityMap.put(UrlUtil.getUrlHash(preloadEntity.api), preloadEntity);
                        }
                        preloadMap.put(next.getKey(), listEntity);
                    }
                    PackageManager.getPreloadLists().put(pkgName, preloadMap);
                    PackageManager.getPreloadEntities().put(pkgName, preloadEntityMap);
                }
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON, is logged and ends the merge; tables already
            // put for this package keep their new contents.
            WVCacheLogger.error("[PackageUtil] readAndMergeOneMapJson failed, errorMsg:%s", Log.getStackTraceString(e));
        } finally {
            // Released in finally, so early returns also free the read lock.
            PackageManager.getInstance().getReadWriteLock().readLock().unlock();
        }
    }

    /**
     * 删除离线包目录及zip文件并更新配置文件，isForce为true时上报删除结果
     */
    public static synchronized void removePackages(boolean isForce, Package... removePackages) {
        // The write lock keeps interception from reading files while they are deleted, and holds
        // off map merges until the config is updated.
        PackageManager.getInstance().getReadWriteLock().writeLock().lock();
        try {
            for (Package next : removePackages) {
                if (next == null || TextUtils.isEmpty(next.name)) {
                    continue;
                }

                boolean result = false;
                String errorMsg = "";
                // Each package is handled on its own: a deletion failure is logged and the loop
                // moves on.
                try {
                    FileUtil.deleteFile(new File(WVCacheProxyImpl.getInstance().getCacheDir(), next.name));
                    FileUtil.deleteFile(new File(WVCacheProxyImpl.getInstance().getCacheDir(), String.format("%s.zip", next.name)));
                    result = true;
                } catch (Exception e) {
                    errorMsg = Log.getStackTraceString(e);
                    WVCacheLogger.error("[PackageUtil] removePackageToConfigFlie failed, errorMsg:%s", errorMsg);
                } finally {
                    if (isForce) {
                        // A disabled package reports DISABLE_SUCCESS or DISABLE_FAIL, and any
                        // other package reports FORCE_SUCCESS or FORCE_FAIL. The outcome depends
                        // on whether both deletes finished without throwing.
                        MonitorSceneType forceSceneType = next.isStatusDisable() ? result ? MonitorSceneType.DISABLE_SUCCESS : MonitorSceneType.DISABLE_FAIL : result ? MonitorSceneType.FORCE_SUCCESS : MonitorSceneType.FORCE_FAIL;
                        String version = (next.version != null ? next.version : "");
                        MonitorReporter.reportScene(next.name, version, forceSceneType.code(), errorMsg);
                    }
                }
            }

            // The removed packages are passed on as updates, so their config entries take the
            // given status and version rather than being dropped; a package not yet listed is
            // appended.
            updatePackageToConfigFile(removePackages);
        } finally {
            PackageManager.getInstance().getReadWriteLock().writeLock().unlock();
        }
    }

    /**
     * 更新包到配置文件
     */
    public static synchronized void updatePackageToConfigFile(Package... updatePackages) {
        // The write lock is taken again here; ReentrantReadWriteLock lets removePackages, which
        // already holds it, re-enter.
        PackageManager.getInstance().getReadWriteLock().writeLock().lock();
        try {
            File configFile = getConfigFile();

            // First run: the file is created with the current interval and one entry per given
            // package, that list is published to PackageManager, and the method returns without
            // merging.
            if (!configFile.exists()) {
                if (!configFile.getParentFile().exists()) {
                    configFile.getParentFile().mkdirs();
                }

                // If the file cannot be created, nothing is written and the in-memory version list
                // is left unchanged.
                boolean fileCreated = configFile.createNewFile();
                if (fileCreated) {
                    PackageAndVersionEntity pav = new PackageAndVersionEntity();
                    pav.loopIntervalSecs = PackageManager.getLoopIntervalSecs();
                    for (Package next : updatePackages) {
                        pav.packages.add(PackageAndVersionEntity.PackageAndVersion.copyFromPackage(next));
                    }
                    PackageManager.setPackageVersions(pav.packages);
                    FileUtil.writeToFile(JsonUtil.toJson(pav).getBytes(), configFile);

                    WVCacheLogger.info("[PackageUtil] updatePackageToConfigFile create successful, content: %s", JsonUtil.toJson(pav));
                } else {
                    WVCacheLogger.info("[PackageUtil] updatePackageToConfigFile create failed");
                }
                return;
            }

            String fileContent = FileUtil.readFile(configFile.getAbsolutePath());
            PackageAndVersionEntity packageAndVersionEntity = JsonUtil.fromJson(fileContent, PackageAndVersionEntity.class);
            // Unparseable content leaves both the file and the in-memory list unchanged.
            if (packageAndVersionEntity == null) {
                return;
            }
            // Snapshot taken before mutation so the write can be skipped when nothing changed.
            String beforeMutate = JsonUtil.toJson(packageAndVersionEntity);

            // Packages are matched by name: an existing entry takes the new status, version and
            // preload status, and an unknown one is appended. Example: config [A v1] with updates
            // [A v2, B v1] gives [A v2, B v1].
            for (Package next : updatePackages) {
                if (next == null || TextUtils.isEmpty(next.name)) {
                    continue;
                }

                boolean existedFlag = false;
                for (PackageAndVersionEntity.PackageAndVersion next1 : packageAndVersionEntity.packages) {
                    if (next1 == null) {
                        continue;
                    }
                    if (next.name.equals(next1.packageName)) {
                        next1.status = next.status;
                        next1.version = next.version;
                        next1.preloadStatus = next.preload_status;
                        existedFlag = true;
                        break;
                    }
                }

                if (!existedFlag) {
                    packageAndVersionEntity.packages.add(PackageAndVersionEntity.PackageAndVersion.copyFromPackage(next));
                }
            }

            packageAndVersionEntity.loopIntervalSecs = PackageManager.getLoopIntervalSecs();
            // The list is published even when nothing changed, and before the write, so a failed
            // write still leaves the new list in memory.
            PackageManager.setPackageVersions(packageAndVersionEntity.packages);
            String afterMutate = JsonUtil.toJson(packageAndVersionEntity);
            // Serialized JSON is compared, so a changed loop interval alone also triggers a write.
            if (!TextUtils.isEmpty(afterMutate) && !afterMutate.equals(beforeMutate)) {
                FileUtil.writeToFile(afterMutate.getBytes(), configFile);

                WVCacheLogger.info("updatePackageAndVersions before: %s", beforeMutate);
                WVCacheLogger.info("updatePackageAndVersions after: %s", afterMutate);
            } else {
                WVCacheLogger.info("updatePackageAndVersions, no data change, no write back to file");
            }
            WVCacheLogger.info("[PackageUtil] updatePackageToConfigFile former: %s, current: %s", beforeMutate, afterMutate);
        } catch (Exception e) {
            // Errors are only logged; the write lock is still released in finally.
            WVCacheLogger.error("[PackageUtil] updatePackageToConfigFile %s", Log.getStackTraceString(e));
        } finally {
            PackageManager.getInstance().getReadWriteLock().writeLock().unlock();
        }
    }
}
