/*
 * Extracts a zip archive entry by entry into a destination directory, writing each file through
 * FileUtil.copyStream and reporting the outcome as a boolean instead of throwing.
 */
package com.torsavex.awesome.wvcache.utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {

    /**
     * Extracts every entry under destDir. An entry that would land outside destDir, or a broken
     * zip, gives false. An empty archive also gives false.
     */
    public static boolean unzip(String zipPath, String destDir) {
        boolean any = false;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            // The canonical base ends with a separator, so for base /a/pkg/ a sibling such as
            // /a/pkg2 does not pass the prefix check below.
            String base = new File(destDir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // Canonical paths resolve .. segments and symlinks, so an entry like ../x is
                // caught here and stops the whole extraction; files written before it stay on
                // disk.
                if (!out.getCanonicalPath().startsWith(base)) {
                    WVCacheLogger.error("[ZipUtil] entry outside target: %s", entry.getName());
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (!FileUtil.copyStream(zis, out)) {
                    return false;
                }
                // Set for directories and files alike, so an archive holding only directories
                // still counts as extracted.
                any = true;
            }
        } catch (Exception e) {
            WVCacheLogger.error("[ZipUtil] unzip %s failed: %s", zipPath, String.valueOf(e));
            return false;
        }
        return any;
    }
}
