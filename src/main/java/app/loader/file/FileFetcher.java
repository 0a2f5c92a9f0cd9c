package app.loader.file;

import java.io.File;

/**
 * Adds nothing to its superclass beyond passing the file through.
 */
public class FileFetcher extends d2.a_2<File> {

    public FileFetcher(File data) {
        super(data);
    }

}
