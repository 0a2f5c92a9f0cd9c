/*
 * Stand-in for the maker's upload SDK, which no registry serves: the outcome of one show request,
 * either an error message or the files with and without an address.
 */
package com.torsavex.awesome.file.upload2.model;

import java.util.List;

public class GZFileShowHandler {
    private final String errorMessage;
    private List<GZShowFileModel> successArray;
    private List<GZShowFileModel> failureArray;
    private GZFileShowConfigModel gzFileShowConfigModel;

    public GZFileShowHandler() {
        this(null);
    }

    public GZFileShowHandler(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** Made from an error message; a message-less handler is a result, even with no addresses. */
    public boolean isError() {
        return errorMessage != null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<GZShowFileModel> getSuccessArray() {
        return successArray;
    }

    public void setSuccessArray(List<GZShowFileModel> successArray) {
        this.successArray = successArray;
    }

    public void setFailureArray(List<GZShowFileModel> failureArray) {
        this.failureArray = failureArray;
    }

    public void setGzFileShowConfigModel(GZFileShowConfigModel gzFileShowConfigModel) {
        this.gzFileShowConfigModel = gzFileShowConfigModel;
    }

    @Override
    public String toString() {
        return "GZFileShowHandler{error=" + errorMessage + ", success=" + successArray + ", failure=" + failureArray + ", config=" + gzFileShowConfigModel + '}';
    }
}
