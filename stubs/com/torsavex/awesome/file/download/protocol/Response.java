/*
 * Stand-in for the maker's file-download SDK, which no registry serves: how a download ended.
 */
package com.torsavex.awesome.file.download.protocol;

public class Response {
    public enum State {
        OK, REQUEST_FAILED, INVALID_PARAMS
    }
}
