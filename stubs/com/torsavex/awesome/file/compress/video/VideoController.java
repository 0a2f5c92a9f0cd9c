/*
 * Stand-in for the maker's video compressor SDK, a device-bound closed SDK (hardware codecs): it
 * lets the code run by writing the source unchanged to the destination.
 */
package com.torsavex.awesome.file.compress.video;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class VideoController {
    private static final VideoController INSTANCE = new VideoController();

    public static VideoController getInstance() {
        return INSTANCE;
    }

    /** True when dest holds the "compressed" video. */
    public boolean compressVideo(String src, String dest, Quality quality) {
        try {
            File out = new File(dest);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            Files.copy(new File(src).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
