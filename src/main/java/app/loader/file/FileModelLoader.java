package app.loader.file;

import com.bumptech.glide.load.engine.s_2;

import java.io.File;

import u1.d_2;
import u1.e_2;

/**
 * Loads a File model as a File, with a FileFetcher built for each request.
 */
public class FileModelLoader implements e_2<File, File> {


    @Override
    public s_2<File> a(File file, int width, int height, d_2 options) {
        // Width, height and options are ignored; only the file is handed on.
        return new FileFetcher(file);
    }

    @Override
    public boolean b(File file, d_2 options) {
        return true;
    }
}
