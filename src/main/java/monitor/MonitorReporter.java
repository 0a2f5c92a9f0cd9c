package monitor;

import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

/**
 * Reports offline-cache scenes and resource hits to the log under "[monitor]".
 */
public final class MonitorReporter {

    public static void report(String pkgName, String version, int code, String msg) {
        report(pkgName, version, code, msg, "");
    }

    public static void report(String pkgName, String version, int code, String msg, String params) {
        WVCacheLogger.info("[monitor] package:%s, version:%s, code:%d, msg:%s, params:%s", pkgName, version, code, msg, params);
    }

    public static void reportScene(String pkgName, String version, int code, String msg) {
        report(pkgName, version, code, msg);
    }

    public static void reportResourceHit(String url, boolean hit, String pkgName, String mimeType) {
        WVCacheLogger.debug("[monitor] resource hit:%s, url:%s, package:%s, mimeType:%s", hit, url, pkgName, mimeType);
    }
}
