/*
 * Stand-in for the maker's upload SDK, which no registry serves: the sign server's answer, how and
 * where to send the files (method, host) and, by bare file name, each file's key and signed fields.
 */
package com.torsavex.awesome.file.upload2.model;

import java.util.Map;

public class UploadSignsV2 {
    public String method;
    public String host;
    public Map<String, AvatarPngEntry> paramsDict;

    /** One file's key, the headers of a PUT and the form fields of a POST. */
    public static class AvatarPngEntry {
        public String dbKey;
        public Map<String, String> headers;
        public SignValues values;
    }

    public static class SignValues {
        public String kSSAccessKeyId;
        public String policy;
        public String signature;
        public String key;
        public String token;
    }

    @Override
    public String toString() {
        return "UploadSignsV2{method=" + method + ", host=" + host + ", files=" + (paramsDict == null ? null : paramsDict.keySet()) + '}';
    }
}
