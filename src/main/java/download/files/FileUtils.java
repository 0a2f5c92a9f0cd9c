package download.files;

import android.content.Context;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** Moves src onto dest, replacing a file there; false when src is missing or the move fails. */
    public static boolean rename(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (dest.exists()) {
            dest.delete();
        }
        return src.renameTo(dest);
    }

    /** Deletes the file at path if there is one. */
    public static boolean delete(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Where a file made from src goes: the cache dir's folder dir, under src's name. */
    public static String getOutputPath(Context context, String dir, String src) {
        return new File(new File(context.getCacheDir(), dir), new File(src).getName()).getPath();
    }
}
