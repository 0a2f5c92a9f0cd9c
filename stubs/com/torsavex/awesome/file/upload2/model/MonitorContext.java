/*
 * Stand-in for the maker's upload SDK, which no registry serves: one upload record for the monitor
 * (error code and message, the server, the file's key, size, start, end and cost, the request id).
 */
package com.torsavex.awesome.file.upload2.model;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Response;

public class MonitorContext {
    public static final Companion Companion = new Companion();

    private final Map<String, Object> values;

    private MonitorContext(Map<String, Object> values) {
        this.values = values;
    }

    /** The record's fields, in the order they were set. */
    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public String toString() {
        return "MonitorContext" + values;
    }

    public interface Fill {
        MonitorContextBuilder fill(MonitorContextBuilder builder);
    }

    public static final class Companion {
        private Companion() {
        }

        public MonitorContext build(Fill fill) {
            return fill.fill(new MonitorContextBuilder()).build();
        }
    }

    public static final class MonitorContextBuilder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public void setErrorCode(int code) {
            values.put("errorCode", code);
        }

        public void setErrMessage(String message) {
            values.put("errMessage", message);
        }

        public void setEndPoint(String endPoint) {
            values.put("endPoint", endPoint);
        }

        /** The storage host and the key the sign gave the file at path. */
        public void setSignResult(UploadSignsV2 sign, String path) {
            values.put("host", sign.host);
            UploadSignsV2.AvatarPngEntry entry = sign.paramsDict == null ? null : sign.paramsDict.get(UploadParamsV2.getFileName(path));
            values.put("key", entry == null ? null : entry.dbKey);
            values.put("path", path);
        }

        public void setStart(long start) {
            values.put("start", start);
        }

        public void setEnd(long end) {
            values.put("end", end);
        }

        public void setCost(long cost) {
            values.put("cost", cost);
        }

        public void setSize(long size) {
            values.put("size", size);
        }

        /** The storage server's request id and HTTP status. */
        public void setReqId(Response<?> response) {
            values.put("reqId", response.headers().get("x-request-id"));
            values.put("httpCode", response.code());
        }

        MonitorContext build() {
            return new MonitorContext(values);
        }
    }
}
