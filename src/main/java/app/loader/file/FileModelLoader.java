/*
 * Acts as a Glide decoder whose output is its own input. It wraps each File source in a
 * FileFetcher resource, ignores the requested width, height and options, and accepts every file.
 */
package app.loader.file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileModelLoader implements ResourceDecoder<File, File> {


    @Override
    public Resource<File> decode(File file, int width, int height, Options options) {
        return new FileFetcher(file);
    }

    @Override
    public boolean handles(File file, Options options) {
        return true;
    }
}
