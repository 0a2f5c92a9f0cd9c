/*
 * Stand-in for the maker's file-download SDK, which no registry serves: one finished part of a
 * multipart transfer (its number and the ETag the storage server gave it).
 */
package com.torsavex.awesome.file.download.model;

public class CompletedParts {
    private long partNumber;
    private String tag;

    public long getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(long partNumber) {
        this.partNumber = partNumber;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
