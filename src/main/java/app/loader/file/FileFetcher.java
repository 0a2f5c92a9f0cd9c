/*
 * Wraps an existing File as a Glide resource without any decoding.
 */
package app.loader.file;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

public class FileFetcher extends SimpleResource<File> {

    public FileFetcher(File data) {
        super(data);
    }

}
