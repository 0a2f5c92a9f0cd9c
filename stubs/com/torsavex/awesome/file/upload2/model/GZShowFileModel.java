/*
 * Stand-in for the maker's upload SDK, which no registry serves: one file's address for a page.
 */
package com.torsavex.awesome.file.upload2.model;

public class GZShowFileModel {
    private final String fileName;
    private final String prefixName;
    private final String fileUrl;
    private final boolean https;
    private final String message;
    private final boolean migrated;
    private final boolean uploadToBos;

    public GZShowFileModel(String fileName, String prefixName, String fileUrl, boolean https, String message, boolean migrated, boolean uploadToBos) {
        this.fileName = fileName;
        this.prefixName = prefixName;
        this.fileUrl = fileUrl;
        this.https = https;
        this.message = message;
        this.migrated = migrated;
        this.uploadToBos = uploadToBos;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public String toString() {
        return "GZShowFileModel{fileName=" + fileName + ", prefix=" + prefixName + ", fileUrl=" + fileUrl + ", https=" + https
                + ", message=" + message + ", migrated=" + migrated + ", uploadToBos=" + uploadToBos + '}';
    }
}
