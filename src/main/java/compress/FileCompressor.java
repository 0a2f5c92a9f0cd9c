/*
 * Builds output path lists in the same order as the input. Each image is decoded at a power-of-two
 * reduced size and written as JPEG into the cache's compress folder, and its source path is used
 * instead on any failure. Videos go whole to VideoCompressor.
 */
package compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import download.files.FileUtils;
import videocompress.VideoCompressor;

/**
 * Compresses picked files before upload, off the main thread: images are scaled down to at most
 * MAX_SIDE pixels and saved as JPEG, videos go through VideoCompressor. A file that cannot be
 * compressed keeps its own path.
 */
public final class FileCompressor {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    private final Context context;

    private FileCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a new instance on every call; only the application context is kept, so an Activity
     * passed in is not held.
     */
    public static FileCompressor getInstance(Context context) {
        return new FileCompressor(context);
    }

    public List<String> compressImages(List<String> sourceFiles) {
        List<String> result = new ArrayList<>(sourceFiles.size());
        for (String src : sourceFiles) {
            String dest = compressImage(src);
            result.add(dest == null ? src : dest);
        }
        return result;
    }

    public List<String> compressVideos(List<String> sourceFiles) {
        return new VideoCompressor().compress(context, sourceFiles);
    }

    private String compressImage(String src) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass decodes only the header into outWidth and outHeight; a file that cannot
        // be decoded leaves them non-positive and yields null.
        BitmapFactory.decodeFile(src, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the larger side divided by it is at most MAX_SIDE: for
        // 4000x3000 it goes 1 (4000), 2 (2000), 4 (1000), so the bitmap decodes at 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return null;
        }
        File base = new File(FileUtils.getOutputPath(context, "compress", src));
        // The hex hash of the source path prefixes the file name, so two same-named sources from
        // different folders get different names unless their hashes match; the same source always
        // maps to the same file and overwrites it.
        File out = new File(base.getParentFile(), Integer.toHexString(src.hashCode()) + "_" + base.getName());
        String dest = out.getPath();
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os) ? dest : null;
        } catch (Exception e) {
            return null;
        } finally {
            // The bitmap is not returned to the caller, so it is recycled on every exit, whether
            // the write succeeded or not.
            bitmap.recycle();
        }
    }
}
