/*
 * Maps each allowed media type to its MIME string. toString returns that string, and the of and
 * ofImage helpers build read-only sets of the types.
 */
package com.torsavex.awesome.choosefile.config;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The media types a pick may be limited to.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    WEBP("image/webp"),
    MPEG("video/mpeg"),
    MP4("video/mp4");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    public static Set<MimeType> of(MimeType type, MimeType... rest) {
        // EnumSet.of needs at least the first type, drops duplicates and iterates in declaration
        // order. The wrapper rejects any change to the set.
        return Collections.unmodifiableSet(EnumSet.of(type, rest));
    }

    public static Set<MimeType> ofImage() {
        // Only the four image types are included, and the two video types are left out.
        return of(JPEG, PNG, GIF, WEBP);
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
