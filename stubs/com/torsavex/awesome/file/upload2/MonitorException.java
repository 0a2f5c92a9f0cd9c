/*
 * Stand-in for the maker's upload SDK, which no registry serves: a failed upload step, carrying the
 * upload's parameters and the record the monitor gets for it.
 */
package com.torsavex.awesome.file.upload2;

import com.torsavex.awesome.file.upload2.model.MonitorContext;
import com.torsavex.awesome.file.upload2.model.UploadParamsV2;

public class MonitorException extends Exception {
    private final UploadParamsV2 params;
    private final MonitorContext uploadContext;

    public MonitorException(UploadParamsV2 params, MonitorContext uploadContext) {
        super(String.valueOf(uploadContext));
        this.params = params;
        this.uploadContext = uploadContext;
    }

    public UploadParamsV2 getParams() {
        return params;
    }

    public MonitorContext getUploadContext() {
        return uploadContext;
    }
}
