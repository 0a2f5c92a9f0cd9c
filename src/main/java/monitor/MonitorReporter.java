package monitor;

import com.torsavex.awesome.file.upload2.model.MonitorContext;
import com.torsavex.awesome.file.upload2.model.UploadParamsV2;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

import java.util.LinkedHashMap;
import java.util.Map;

import upload.GzFileUploader;
import upload.callback.UploadConfig;

/**
 * Reports offline-cache scenes and resource hits to the log under "[monitor]", and upload records
 * to the listener set on GzFileUploader.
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

    /**
     * One upload record: the upload's business, login and file types with the step's record. Without
     * a listener on the uploader it goes nowhere.
     */
    public static void report(UploadParamsV2 params, MonitorContext context) {
        UploadConfig listener = GzFileUploader.getInstance().getListener();
        if (listener == null) {
            return;
        }
        Map<String, Object> record = new LinkedHashMap<>();
        if (params != null) {
            record.put("bizId", params.getBizId());
            record.put("loginType", params.getLoginType());
            record.put("fileType", params.getFileType());
        }
        record.putAll(context.toMap());
        listener.onUploadRecord(record);
    }
}
