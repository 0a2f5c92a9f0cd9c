/*
 * Shared helper for download storage. It picks a download directory under the app's external
 * cache, falling back to the internal cache, derives a file name from a URL's last segment, and
 * tests prefixes against two fixed private names.
 */
package download.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class StorageHelper {

    private StorageHelper() {}

    /**
     * Class initialization creates the instance only once, on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final StorageHelper INSTANCE = new StorageHelper();

    }

    public static StorageHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取下载文件的存储目录
     *
     * @return 下载目录路径
     */
    public String getDownloadDir(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context is null, please ensure the context instance.");
        }
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir + File.separator +  "download";
    }

    public String getFileName(String url) {
        String uri = "";
        if (isBlank(url)) {
            return uri;
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }
    /** 是否是私有空间 */
    public boolean isKsPrivate(String prefix) {
        return !this.isBlank(prefix) && "ks-private".equals(prefix);
    }

    /** 字符串是否为null、空白字符串或"null" */
    public boolean isBlank(String prefix) {
        // Whitespace-only strings and "null" in any case, e.g. "NULL", count as blank.
        return TextUtils.isEmpty(prefix) || "".equals(prefix.trim()) || "null".equalsIgnoreCase(prefix);
    }

    /** 是否是私有空间 */
    public boolean isSpectrePrivate(String prefix) {
        return !isBlank(prefix) && "spectre-private".equals(prefix);
    }

}
