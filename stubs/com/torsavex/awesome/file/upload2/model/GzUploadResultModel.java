/*
 * Stand-in for the maker's upload SDK, which no registry serves: how one file's upload ended (the
 * key the server keeps it under, whether it was sent, the local file).
 */
package com.torsavex.awesome.file.upload2.model;

import java.io.File;

public class GzUploadResultModel {
    public final String fileIdentifier;
    public final boolean success;
    public final File file;

    public GzUploadResultModel(String fileIdentifier, boolean success, File file) {
        this.fileIdentifier = fileIdentifier;
        this.success = success;
        this.file = file;
    }

    @Override
    public String toString() {
        return "GzUploadResultModel{fileIdentifier=" + fileIdentifier + ", success=" + success + ", file=" + file + '}';
    }
}
