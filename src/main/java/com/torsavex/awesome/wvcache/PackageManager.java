/*
 * Serves WebView GET requests from offline packages unpacked in the cache directory. A request URL
 * is hashed and the hash is looked up across the per-package resource tables that PackageUtil
 * fills. The bytes come from an in-memory byte cache or from disk, and are wrapped in a
 * WebResourceResponse with a MIME type taken from the extension and any headers configured for
 * that path. Interception holds the shared read/write lock's read side, and a request arriving
 * while the write side is held goes to the network. A null result always means the WebView loads
 * the resource normally.
 */
package com.torsavex.awesome.wvcache;

import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.alibaba.fastjson.JSON;
import app.cache.ByteCache;
import app.cache.LruByteCache;
import monitor.MonitorReporter;
import com.torsavex.awesome.wvcache.monitor.H5ResourceEntity;
import com.torsavex.awesome.wvcache.monitor.MonitorSceneType;
import com.torsavex.awesome.wvcache.remote.model.PackageAndVersionEntity;
import com.torsavex.awesome.wvcache.remote.model.PreloadListEntity;
import com.torsavex.awesome.wvcache.utils.FileUtil;
import com.torsavex.awesome.wvcache.utils.UrlUtil;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tech.cylavik.component.webviewbridge.WVJBWebViewClient;

public final class PackageManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static volatile PackageManager instance;

    /**
     * Created lazily by getHandler or initHandler and then kept for the life of the singleton.
     */
    private WVCacheHandler handler;

    /**
     * The read side is held while a request is served and while PackageUtil merges a map.json. The
     * write side is held while packages are deleted or the version config is written.
     * loadLocalResource gives up when the write side is held instead of waiting, so requests do
     * not queue behind a long write.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();

    /**
     * Consulted by the resource's genKey before the file on disk is read.
     */
    private final ByteCache resourceCache = new LruByteCache();
    // 线程安全的HashMap
    private static final ConcurrentHashMap<String, HashMap<String, H5ResourceEntity>> h5ResourcesByPkg = new ConcurrentHashMap<>();
    /**
     * Package name to a map from relative resource path to that path's header object, kept as a
     * JSON string from map.json extra.header.
     */
    private static final ConcurrentHashMap<String, HashMap<String, String>> responseHeaders = new ConcurrentHashMap<>();
    /**
     * Package name to preload lists keyed by page URL.
     */
    private static final ConcurrentHashMap<String, HashMap<String, PreloadListEntity>> preloadListsByPkg = new ConcurrentHashMap<>();
    /**
     * Package name to preload entries keyed by the hash of their api URL.
     */
    private static final ConcurrentHashMap<String, HashMap<String, PreloadListEntity.PreloadEntity>> preloadEntitiesByPkg = new ConcurrentHashMap<>();
    /**
     * Replaced as a whole through setPackageVersions whenever PackageUtil publishes the config's
     * package list; readers scan whichever list is current.
     */
    private static List<PackageAndVersionEntity.PackageAndVersion> packageVersions = new ArrayList<>();
    /**
     * Polling interval in seconds; 1800 (30 minutes) until setLoopIntervalSecs changes it, and
     * persisted into the config file.
     */
    private static long loopIntervalSecs = 1800;

    private PackageManager() {
    }

    // 从包的extra.header配置中取出该资源的响应头
    private Map<String, String> buildResponseHeaders(H5ResourceEntity h5Res) {
        // Returns null when the resource, its package's header table or the path's entry is
        // missing, so the response keeps its default headers. Each entry with a non-empty key and
        // non-null value becomes a header, with non-string values turned to text, e.g.
        // {"Cache-Control":"no-cache","X-N":5} gives X-N = "5".
        if (h5Res != null) {
            ConcurrentHashMap<String, HashMap<String, String>> headersMapForPkg = PackageManager.getResponseHeaders();
            if (headersMapForPkg.containsKey(h5Res.pkgName)) {
                Map<String, String> headersMap = headersMapForPkg.get(h5Res.pkgName);
                // Headers are keyed by the URL's relative form, not by the hash used for the
                // resource tables.
                String relativeUrl = UrlUtil.getRelativeUrl(h5Res.h5Url);
                if (headersMap != null && !headersMap.isEmpty() && !TextUtils.isEmpty(relativeUrl) && headersMap.containsKey(relativeUrl)) {
                    Set<Map.Entry<String, Object>> headers = JSON.parseObject(headersMap.get(relativeUrl)).entrySet();
                    Map<String, String> responseHeaders = new HashMap<>();
                    for (Map.Entry<String, Object> next : headers) {
                        if (next != null && next.getValue() != null && !TextUtils.isEmpty(next.getKey())) {
                            responseHeaders.put(next.getKey(), String.valueOf(next.getValue()));
                        }
                    }
                    return responseHeaders;
                }
            }
        }
        return null;
    }

    /**
     * Searches every package's table for the URL hash, so a resource is found whichever package it
     * came from.
     */
    private H5ResourceEntity findResource(String key) {
        ConcurrentHashMap<String, HashMap<String, H5ResourceEntity>> resources = PackageManager.getH5Resources();

        if (resources == null) return null;

        // When several packages hold the same key, the winner follows the map's iteration order,
        // which ConcurrentHashMap does not define.
        for (String pkgKey : resources.keySet()) {
            Map<String, H5ResourceEntity> resource = resources.get(pkgKey);

            if (resource != null && resource.containsKey(key)) {
                return resource.get(key);
            }
        }
        return null;
    }

    public static ConcurrentHashMap<String, HashMap<String, H5ResourceEntity>> getH5Resources() {
        return h5ResourcesByPkg;
    }

    /**
     * Synchronized, so concurrent first calls still create one instance.
     */
    public static synchronized PackageManager getInstance() {
        if (instance == null) {
            instance = new PackageManager();
        }
        return instance;
    }

    public static long getLoopIntervalSecs() {
        return loopIntervalSecs;
    }

    public static List<PackageAndVersionEntity.PackageAndVersion> getPackageVersions() {
        return packageVersions;
    }

    public static ConcurrentHashMap<String, HashMap<String, String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * 暂不对hash碰撞情况进行处理
     */
    protected static String findPkgNameByUrl(String url) {
        // Returns the first package whose table contains the URL's hash, or an empty string when
        // the hash is empty or no package holds it.
        String hash = UrlUtil.getUrlHash(url);

        ConcurrentHashMap<String, HashMap<String, H5ResourceEntity>> resources = PackageManager.getH5Resources();
        if (resources == null || TextUtils.isEmpty(hash)) {
            return "";
        }

        for (String pkgName : resources.keySet()) {
            HashMap<String, H5ResourceEntity> h5ResourceEntities = resources.get(pkgName);
            if (h5ResourceEntities != null && h5ResourceEntities.containsKey(hash)) {
                return pkgName;
            }
        }
        return "";
    }

    /**
     * Returns the recorded version whatever the package's status, or an empty string;
     * getOnlineVersion also requires status 1.
     */
    public static String getPackageVersion(String pkgName) {
        PackageAndVersionEntity.PackageAndVersion version = findPackageVersion(pkgName);
        if (version != null && !TextUtils.isEmpty(version.version)) {
            return version.version;
        }
        return "";
    }

    public static PackageAndVersionEntity.PackageAndVersion findPackageVersion(String pkgName) {
        // Linear scan; the first entry with a matching name wins.
        if (TextUtils.isEmpty(pkgName)) return null;

        List<PackageAndVersionEntity.PackageAndVersion> versionList = PackageManager.getPackageVersions();
        if (versionList != null && !versionList.isEmpty()) {
            for (PackageAndVersionEntity.PackageAndVersion next : versionList) {
                if (next != null && pkgName.equals(next.packageName)) {
                    return next;
                }
            }
        }
        return null;
    }

    public static ConcurrentHashMap<String, HashMap<String, PreloadListEntity.PreloadEntity>> getPreloadEntities() {
        return preloadEntitiesByPkg;
    }

    public static ConcurrentHashMap<String, HashMap<String, PreloadListEntity>> getPreloadLists() {
        return preloadListsByPkg;
    }

    /**
     * The in-memory cache is tried first, then the disk file. A miss on both is reported both as a
     * lost-disk-cache scene and as a missed hit, and null is returned. The whole body is held in
     * memory and handed over as a byte stream with the charset fixed to utf-8.
     */
    private WebResourceResponse buildResponse(H5ResourceEntity h5Res, String mimeType, long startInterceptTs) {
        ByteCache.CacheResult cacheResult = resourceCache.get(h5Res.genKey());
        if (cacheResult == null) {
            cacheResult = readLocalFile(h5Res);
        }
        if (cacheResult == null) {
            WVCacheLogger.info("[PackageManager] resource not hint: url:%s, path:%s, mimeType:%s", h5Res.h5Url, h5Res.localPath, mimeType);
            MonitorReporter.reportScene(h5Res.pkgName, getPackageVersion(h5Res.pkgName), MonitorSceneType.LOST_DISK_CACHE_FAIL.code(), "");
            MonitorReporter.reportResourceHit(h5Res.h5Url, false, h5Res.pkgName, mimeType);
            return null;
        }

        WebResourceResponse response = new WebResourceResponse(mimeType, "utf-8", new ByteArrayInputStream(cacheResult.data));
        Map<String, String> headers = buildResponseHeaders(h5Res);
        if (headers != null) {
            response.setResponseHeaders(headers);
        }

        // Covers the time from the start of interception to the built response, including any disk
        // read.
        long cost = System.currentTimeMillis() - startInterceptTs;
        WVCacheLogger.info("[PackageManager] resource hint, cost:%s, h5Res:%s", cost, h5Res.toString());
        MonitorReporter.reportResourceHit(h5Res.h5Url, true, h5Res.pkgName, mimeType);
        return response;
    }

    /**
     * Only a package with status 1 and a non-empty version counts as online; otherwise an empty
     * string.
     */
    public static String getOnlineVersion(String pkgName) {
        PackageAndVersionEntity.PackageAndVersion version = findPackageVersion(pkgName);
        if (version != null) {
            if (!TextUtils.isEmpty(version.version) && version.status == 1) {
                return version.version;
            }
        }
        return "";
    }

    /**
     * True when the last '?' is not the first character or preceded by another '?', and
     * 'forceonline=1' follows it. Example: "a.js?x=1&forceonline=1" gives idx 4, and the query
     * "?x=1&forceonline=1" holds the flag at index 5, so true. "a.js??forceonline=1" is false
     * because the character before the last '?' is '?'.
     */
    private boolean isForceOnline(String url) {
        int idx = url.lastIndexOf("?");
        return idx > 0 && url.charAt(idx - 1) != '?' && url.substring(idx).indexOf("forceonline=1") > 0;
    }

    /**
     * 从缓存目录读取资源文件，未完整读取时返回null
     */
    private ByteCache.CacheResult readLocalFile(H5ResourceEntity h5Res) {
        // A missing file, any exception, or a short read all yield null, which buildResponse
        // treats as a miss.
        File file = new File(WVCacheProxyImpl.getInstance().getCacheDir(), h5Res.localPath);
        if (!file.exists()) {
            return null;
        }
        ByteCache.CacheResult cacheResult = null;
        try (InputStream is = new FileInputStream(file)) {
            // The buffer is sized from the file length cast to int, and one read call must fill
            // it.
            byte[] content = new byte[(int) file.length()];
            if (is.read(content) == file.length()) {
                cacheResult = new ByteCache.CacheResult();
                cacheResult.data = content;
            }
        } catch (Exception ignored) {
        }
        return cacheResult;
    }

    private WebResourceResponse loadLocalResource(String url, WVJBWebViewClient client) {
        // An empty URL or a disabled proxy leaves the request to the network.
        if (TextUtils.isEmpty(url) || !WVCacheProxyImpl.getInstance().isEnabled()) {
            return null;
        }
        long startInterceptTs = System.currentTimeMillis();
        // Checked before taking the read lock, so a request never waits behind package deletion or
        // a config write and goes to the network instead.
        if (rwLock.isWriteLocked()) {
            WVCacheLogger.info("[loadResource] isWriteLocked url:%s, thread:%s", url, Thread.currentThread().getName());
            return null;
        }
        String mimeType, extensionName = FileUtil.getExtensionName(url);
        // URLs with no extension or an ignored one are recorded as misses without touching the
        // lock or the tables.
        if (TextUtils.isEmpty(extensionName) || FileUtil.isIgnoredExtension(extensionName)) {
            MonitorReporter.reportResourceHit(url, false, "", FileUtil.getMimeType(extensionName));
            return null;
        }
        rwLock.readLock().lock();
        // The proxy is notified only for requests that passed the cheap checks and now hold the
        // read lock.
        WVCacheProxyImpl.getInstance().onResourceRequest();

        try {
            String hash = UrlUtil.getUrlHash(url);
            H5ResourceEntity h5Res = findResource(hash);

            if (h5Res == null || TextUtils.isEmpty(h5Res.localPath)) {
                return null;
            }

            // For example, a URL ending in .php whose cached file is an .html file is served with
            // the html MIME type, while a .js URL mapped to a .js file keeps js.
            if ("html".equals(extensionName)
                    || !"html".equals(FileUtil.getExtensionName(h5Res.localPath))) {
                // 保留url的扩展名；仅当缓存文件为html而url不是html时按html处理
            } else {
                extensionName = "html";
            }

            // Runs after the lookup, so only URLs that would have hit the cache are reported as
            // misses here.
            if (isForceOnline(url)) {
                MonitorReporter.reportResourceHit(url, false, "", FileUtil.getMimeType(extensionName));
                return null;
            }

            mimeType = FileUtil.getMimeType(extensionName);
            WebResourceResponse response = buildResponse(h5Res, mimeType, startInterceptTs);
            if (response != null) {
                long endInterceptTs = System.currentTimeMillis();
                // Hit count and last-hit time are tracked only in debug mode.
                if (WVCacheProxyImpl.getInstance().isDebug()) {
                    h5Res.hintCount.incrementAndGet();
                    h5Res.lastHintTimestamp = endInterceptTs;
                }
                // With a client, the page is flagged as served offline and per-URL timing is
                // recorded in window.CYLAVIK_OFFLINE_FILES_MAP. The map is created only if absent,
                // so earlier entries survive.
                if (client != null) {
                    String geminiSeverity = "javascript:window.CYLAVIK_OFFLINE=1";
                    client.executeJavascript(geminiSeverity);

                    String groupApp = "javascript:window.CYLAVIK_OFFLINE_FILES_MAP=window.CYLAVIK_OFFLINE_FILES_MAP || {};";
                    client.executeJavascript(groupApp);

                    long duration = (endInterceptTs - startInterceptTs);
                    String perHintPerfTpl = "javascript:window.CYLAVIK_OFFLINE_FILES_MAP[%s]={\"startIntercept\":%s, \"endIntercept\":%s, \"duration\":%s};";
                    // The URL is JSON-encoded so it becomes a quoted JavaScript key, e.g. "/a.js"
                    // gives window.CYLAVIK_OFFLINE_FILES_MAP["/a.js"]={...}.
                    String perHintPerf = String.format(perHintPerfTpl, JSON.toJSONString(url), startInterceptTs, endInterceptTs, duration);
                    client.executeJavascript(perHintPerf);
                }
            }
            return response;
        } finally {
            // Released in finally, so every early return or exception after the lock frees the
            // read lock.
            rwLock.readLock().unlock();
        }
    }

    /**
     * Values under 60, or equal to the current interval, are ignored. With setAll false the
     * interval is persisted at once by calling updatePackageToConfigFile with no packages, which
     * leaves package entries as they are and rewrites loopIntervalSecs. If the config file does
     * not exist yet, that call creates it with an empty package list and publishes that empty
     * list. With setAll true nothing is written here.
     */
    public static void setLoopIntervalSecs(long interval, boolean setAll) {
        //设置轮询时间间隔，单位：秒，最小为60s
        if (PackageManager.loopIntervalSecs != interval && interval >= 60) {
            PackageManager.loopIntervalSecs = interval;

            if (!setAll) {
                PackageUtil.updatePackageToConfigFile();
            }
        }
    }

    /**
     * Replaces the list reference; no copy is made here.
     */
    public static void setPackageVersions(List<PackageAndVersionEntity.PackageAndVersion> packageVersions) {
        PackageManager.packageVersions = packageVersions;
    }

    /**
     * Synchronized on the singleton together with initHandler, so at most one handler is ever
     * created.
     */
    public synchronized WVCacheHandler getHandler() {
        if (handler == null) {
            initHandler();
        }
        return handler;
    }

    public ReentrantReadWriteLock getReadWriteLock() {
        return rwLock;
    }

    public synchronized void initHandler() {
        if (handler == null) {
            // On the main thread the main looper is used. Otherwise the handler runs on a looper
            // thread of its own, so the calling thread returns at once.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                handler = new WVCacheHandler(Looper.getMainLooper());
            } else {
                HandlerThread thread = new HandlerThread("wvcache-handler");
                thread.start();
                handler = new WVCacheHandler(thread.getLooper());
            }
        }
    }

    /**
     * Only GET can be served from cache. OPTIONS is reported to the proxy but still returns null.
     * Every other method, and a request with no URL or method, goes to the network untouched.
     */
    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request, WVJBWebViewClient client) {
        if (request == null || request.getUrl() == null || TextUtils.isEmpty(request.getMethod())) {
            return null;
        }

        String method = request.getMethod();
        if ("OPTIONS".equalsIgnoreCase(method)) {
            WVCacheProxyImpl.getInstance().onResourceRequest();
        } else if ("GET".equalsIgnoreCase(method)) {
            return loadLocalResource(request.getUrl().toString(), client);
        }
        return null;
    }

    /**
     * For callers holding only a URL string; there is no method check, so it behaves as a GET.
     */
    public WebResourceResponse loadResource(String url, WVJBWebViewClient client) {
        return loadLocalResource(url, client);
    }
}
