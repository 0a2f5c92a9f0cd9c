package com.torsavex.awesome.choosefile.internal.entity;

import android.net.Uri;

/**
 * One picked media entry as the content resolver describes it; duration in milliseconds (0 for
 * a still image or an unknown length), size in bytes.
 */
public class Item {
    public final Uri uri;
    public final String mimeType;
    public final long size;
    public final long duration;

    public Item(Uri uri, String mimeType, long size, long duration) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }
}
