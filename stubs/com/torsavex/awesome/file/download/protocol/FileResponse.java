/*
 * Stand-in for the maker's file-download SDK, which no registry serves: the state of one file
 * transfer (how it ended, the error code and message, the bytes expected and the bytes written).
 */
package com.torsavex.awesome.file.download.protocol;

public class FileResponse extends Response {
    private final State state;
    private final int errCode;
    private final String message;
    private final long totalSize;
    private final long downloadSize;

    public FileResponse(State state, int errCode, String message, long totalSize, long downloadSize) {
        this.state = state;
        this.errCode = errCode;
        this.message = message;
        this.totalSize = totalSize;
        this.downloadSize = downloadSize;
    }

    public State getState() {
        return state;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getMessage() {
        return message;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }
}
