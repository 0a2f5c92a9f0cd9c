/*
 * Stand-in for the maker's upload SDK, which no registry serves: the gray (staged roll-out) switches
 * the gray server gives a business: whether its files were migrated and whether they go to Bos.
 */
package com.torsavex.awesome.file.upload2.model;

public class GrayModel {
    private boolean migrated;
    private boolean uploadToBos;

    public boolean isMigrated() {
        return migrated;
    }

    public void setMigrated(boolean migrated) {
        this.migrated = migrated;
    }

    public boolean isUploadToBos() {
        return uploadToBos;
    }

    public void setUploadToBos(boolean uploadToBos) {
        this.uploadToBos = uploadToBos;
    }

    @Override
    public String toString() {
        return "GrayModel{migrated=" + migrated + ", uploadToBos=" + uploadToBos + '}';
    }
}
