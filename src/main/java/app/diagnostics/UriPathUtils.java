/*
 * Resolves a Uri in stages. Null or scheme-less Uris are rejected, and a file Uri returns its own
 * path. A content Uri is queried for its DATA column and display name, and the last stage copies
 * its stream into a fresh cache folder. Each failure returns an empty string instead of throwing.
 */
package app.diagnostics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file path for a picked Uri: a file Uri's own path, a content Uri's DATA column when that file
 * exists, else a copy of its content in the cache directory. Empty when none of these works.
 */
public final class UriPathUtils {
    private UriPathUtils() {
    }

    public static String getPath(Context context, Uri uri) {
        // Any scheme other than file or content, such as http, also ends in an empty string below.
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            return "";
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return "";
        }
        String name = null;
        // try-with-resources closes the cursor on every path; a failed query is swallowed and
        // leads to the copy with no display name.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String data = dataIndex < 0 ? null : cursor.getString(dataIndex);
                // DATA is used only when it names an existing regular file; otherwise the content
                // is copied rather than trusting a path that may be missing or unreadable.
                if (!TextUtils.isEmpty(data) && new File(data).isFile()) {
                    return data;
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                name = nameIndex < 0 ? null : cursor.getString(nameIndex);
            }
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // getName keeps only the final part, so a name like "a/b.jpg" becomes "b.jpg" and stays
        // inside the cache folder; no name at all gives "picked".
        return copyToCache(context, uri, new File(name == null ? "picked" : name).getName());
    }

    private static String copyToCache(Context context, Uri uri, String name) {
        // Each copy gets its own folder named by nanoTime, so two picks with the same file name do
        // not overwrite each other.
        File dir = new File(context.getCacheDir(), "picked/" + System.nanoTime());
        File out = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // mkdirs also returns false when the folder already exists, and that case likewise
            // gives an empty string.
            if (in == null || !dir.mkdirs()) {
                return "";
            }
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
            }
            return out.getPath();
        } catch (Exception e) {
            // The partly written file is deleted, while its folder is left in place.
            out.delete();
            return "";
        }
    }
}
