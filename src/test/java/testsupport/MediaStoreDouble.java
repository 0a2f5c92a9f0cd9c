/*
 * Keeps media entries in two maps under a shared id taken from nextId, which add and insert both
 * increase. query, openFile and delete read that id back from the Uri's last segment with
 * ContentUris.parseId, then look it up in files. query returns a single row with path, name, size
 * and duration; openFile opens the entry's file in the requested mode.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's media store under Robolectric ("media" authority): entries with a file, a name and
 * a duration; inserts get a new file, and files open through the entry's Uri.
 */
public class MediaStoreDouble extends ContentProvider {
    /**
     * Both maps use the same id; query, openFile and delete go by files alone.
     */
    private final Map<Long, File> files = new HashMap<>();
    private final Map<Long, Long> durations = new HashMap<>();
    private long nextId = 1;

    /** An album entry for an existing file; returns its Uri. */
    public Uri add(File file, long durationMs) {
        // Ids start at 1 and only grow, so the first add gives EXTERNAL_CONTENT_URI with 1
        // appended.
        long id = nextId++;
        files.put(id, file);
        durations.put(id, durationMs);
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    public File file(Uri uri) {
        return files.get(ContentUris.parseId(uri));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // parseId reads the last path segment and throws NumberFormatException when it is not a
        // number.
        File file = files.get(ContentUris.parseId(uri));
        if (file == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DURATION});
        // The size is read from file.length() at query time, so it reflects what was written
        // through openFile.
        cursor.addRow(new Object[]{file.getPath(), file.getName(), file.length(), durations.get(ContentUris.parseId(uri))});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            // The new file goes in the temporary directory, with "media" as prefix and "_" plus
            // the display name as suffix.
            File file = File.createTempFile("media", "_" + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            long id = nextId++;
            files.put(id, file);
            // getAsLong returns null when no duration is given, and the query row then carries
            // null in that column.
            durations.put(id, values.getAsLong(MediaStore.MediaColumns.DURATION));
            // The returned Uri is built on the Uri passed in, not on EXTERNAL_CONTENT_URI.
            return ContentUris.withAppendedId(uri, id);
        } catch (IOException e) {
            // If the file cannot be created, null is returned as the inserted Uri.
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(ContentUris.parseId(uri));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns a mode string such as "r", "w" or "rw" into the flags that open expects.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri, including an unknown one, is typed as video/mp4.
        return "video/mp4";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns 1 when an entry's file was removed, and 0 when the id was unknown.
        return files.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Nothing can be updated; the count is always 0.
        return 0;
    }
}
