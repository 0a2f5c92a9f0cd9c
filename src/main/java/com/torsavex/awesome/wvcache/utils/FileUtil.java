/*
 * Static file helpers: mapping a url's extension to a MIME type or to the ignored set, reading and
 * writing whole files and streams, copying and deleting trees, hashing files and reporting sizes.
 * Failures become false, "" or a no-op instead of being thrown; readStream is the exception, since
 * it passes IOException on. The helpers that take a stream close it, except copyStream, which
 * leaves its input open.
 */
package com.torsavex.awesome.wvcache.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.crypto.Md5Util;

public final class FileUtil {

    /**
     * Server-generated pages, never served from a package.
     */
    private static final Set<String> IGNORED = new HashSet<>(Arrays.asList("php", "jsp", "asp", "aspx", "do", "action"));
    /**
     * Filled once by the static block below and only read afterwards.
     */
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        // Flat extension/MIME pairs, read two at a time. The keys are lowercase to match what
        // getExtensionName returns.
        String[] pairs = {"html", "text/html", "htm", "text/html", "js", "application/javascript", "css", "text/css",
                "json", "application/json", "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
                "gif", "image/gif", "webp", "image/webp", "svg", "image/svg+xml", "ico", "image/x-icon",
                "woff", "font/woff", "woff2", "font/woff2", "ttf", "font/ttf"};
        // The array must have even length, or pairs[i + 1] runs past the end.
        for (int i = 0; i < pairs.length; i += 2) {
            MIME.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * Lowercase extension of the url's last path segment, without query or fragment; "" if none.
     */
    public static String getExtensionName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url.split("[?#]", 2)[0];
        // When there is no '/', lastIndexOf gives -1, so the whole path is the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * Exact match only, so it expects the lowercase form from getExtensionName.
     */
    public static boolean isIgnoredExtension(String extension) {
        return IGNORED.contains(extension);
    }

    public static String getMimeType(String extension) {
        // A null, unknown or uppercase extension falls back to application/octet-stream.
        String mime = extension == null ? null : MIME.get(extension);
        return mime != null ? mime : "application/octet-stream";
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String readStream(InputStream inputStream) throws java.io.IOException {
        try (InputStream is = inputStream) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            // Bytes are collected first and decoded once, so a multi-byte character split across
            // two reads stays whole.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * "" when the file is missing or unreadable.
     */
    public static String readFile(String path) {
        try {
            // readStream closes the FileInputStream. A missing file throws here and yields "", the
            // same result an empty file gives.
            return readStream(new FileInputStream(path));
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean writeToFile(byte[] data, File file) {
        // FileOutputStream replaces any existing content; an exception is logged and gives false.
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(data);
            return true;
        } catch (Exception e) {
            WVCacheLogger.error("[FileUtil] write %s failed: %s", file, String.valueOf(e));
            return false;
        }
    }

    public static boolean writeStreamToFile(InputStream inputStream, File file) {
        // The input is closed whether the copy succeeds or not.
        try (InputStream is = inputStream) {
            return copyStream(is, file);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Leaves the stream open, so ZipUtil can go on to the next entry.
     */
    static boolean copyStream(InputStream is, File file) {
        File parent = file.getParentFile();
        // Creates missing parent directories first. The result of mkdirs is not checked, so a
        // failure there surfaces when the file is opened below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            WVCacheLogger.error("[FileUtil] write %s failed: %s", file, String.valueOf(e));
            return false;
        }
    }

    /**
     * Deletes a file or a whole directory.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file. A directory's children are deleted first, because a
        // directory must be empty to be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        // An empty or null path does nothing.
        if (!TextUtils.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    public static void deleteDir(File dir) {
        deleteFile(dir);
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Lowercase hex MD5 of the file; "" when it cannot be read.
     */
    public static String getMd5(String path) {
        try {
            // A null result and any exception both become "".
            String md5 = Md5Util.fileMd5(path);
            return md5 == null ? "" : md5;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Copies a file or a directory tree. With overwrite an existing target is removed first, so no
     * file of an older copy stays behind; without it an existing target gives false.
     */
    public static boolean copy(String srcPath, String dstPath, boolean overwrite) {
        File src = new File(srcPath), dst = new File(dstPath);
        // A missing source gives false, and nothing is touched.
        if (!src.exists()) {
            return false;
        }
        if (dst.exists()) {
            if (!overwrite) {
                return false;
            }
            deleteFile(dst);
        }
        if (src.isDirectory()) {
            // Children are copied recursively. The first failure returns false at once and can
            // leave dst partly filled.
            dst.mkdirs();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!copy(child.getAbsolutePath(), new File(dst, child.getName()).getAbsolutePath(), overwrite)) {
                        return false;
                    }
                }
            }
            return true;
        }
        try {
            // The catch covers FileInputStream failing to open; writeStreamToFile closes the
            // stream once it is open.
            return writeStreamToFile(new FileInputStream(src), dst);
        } catch (Exception e) {
            return false;
        }
    }

    private static long sizeOf(File file) {
        // listFiles is null for a plain file or an unreadable directory, and then length() is
        // used.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Size of a file or directory tree, e.g. "512B", "1.50KB", "2.00MB"; "0B" when missing.
     */
    public static String getFormatSize(String path) {
        File file = new File(path);
        // Binary steps with Locale.ROOT, so the decimal mark is always '.'. Example: 1536 bytes
        // gives 1536/1024 = 1.5, shown as "1.50KB"; 3145728 bytes gives "3.00MB".
        double size = file.exists() ? sizeOf(file) : 0;
        if (size < 1024) {
            return String.format(Locale.ROOT, "%dB", (long) size);
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.2fKB", size / 1024);
        }
        return String.format(Locale.ROOT, "%.2fMB", size / (1024 * 1024));
    }
}
