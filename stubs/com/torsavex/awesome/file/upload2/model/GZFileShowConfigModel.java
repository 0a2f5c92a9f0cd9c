/*
 * Stand-in for the maker's upload SDK, which no registry serves: the settings the addresses of one
 * show request were made with.
 */
package com.torsavex.awesome.file.upload2.model;

public class GZFileShowConfigModel {
    private final String bizId;
    private final String https;
    private final String operation;
    private final int expire;

    public GZFileShowConfigModel(UploadParamsV2 params) {
        this.bizId = params.getBizId();
        this.https = params.getHttps();
        this.operation = params.getOperation();
        this.expire = params.getExpire();
    }

    @Override
    public String toString() {
        return "GZFileShowConfigModel{bizId=" + bizId + ", https=" + https + ", operation=" + operation + ", expire=" + expire + '}';
    }
}
