/*
 * Stand-in for the maker's file-download SDK, which no registry serves: the request methods a
 * download request names.
 */
package com.torsavex.awesome.file.download.protocol;

public class Request {
    public enum Type {
        GET, POST
    }
}
