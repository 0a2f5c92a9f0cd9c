/*
 * Stand-in for the maker's upload SDK, which no registry serves: the parameters of one upload (the
 * business id, the signed-in token and its login type, the files and how they are signed, sent
 * and shown).
 */
package com.torsavex.awesome.file.upload2.model;

import com.torsavex.awesome.file.upload2.network.UploadRequestV2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadParamsV2 {
    private String bizId;
    private int loginType;
    private String token;
    private int fileType;
    private String https;
    private boolean isPrivate;
    private boolean compressed;
    private int expire;
    private List<String> fileNames;
    private String operation;
    private String cover;
    private String persistentOps;
    private String persistentNotifyUrl;
    private String channel;
    private String signature;
    private String appKey;
    private String redirect;

    /** The bare name of a path: "/sdcard/a/b.jpg" gives "b.jpg". */
    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    public String getBizId() {
        return bizId;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getToken() {
        return token;
    }

    public int getFileType() {
        return fileType;
    }

    public String getHttps() {
        return https;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /** "1" for a private upload, else "0", as the sign server takes it. */
    public String getPrivate() {
        return isPrivate ? "1" : "0";
    }

    public boolean isCompressed() {
        return compressed;
    }

    public int getExpire() {
        return expire;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    /** The bare names of the files, joined by commas, for the sign request. */
    public String getSignFileString() {
        StringBuilder sb = new StringBuilder();
        if (fileNames != null) {
            for (String path : fileNames) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(getFileName(path));
            }
        }
        return sb.toString();
    }

    /** Types 1 and 2 carry the token under their SSO cookie's name; any other type sends it as is. */
    public String getCookie() {
        String value = token == null ? "" : token;
        if (loginType == 1) {
            return "GUAZISSO=" + value;
        } else if (loginType == 2) {
            return "CHDSSO=" + value;
        }
        return value;
    }

    /** The upload server the parameters go to. */
    public String getEndPoint() {
        return UploadRequestV2.getInstance().getBaseUrl();
    }

    public boolean isNeedVideoProgress() {
        return false;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getCover() {
        return cover;
    }

    public String getPersistentOps() {
        return persistentOps;
    }

    public String getPersistentNotifyUrl() {
        return persistentNotifyUrl;
    }

    public String getChannel() {
        return channel;
    }

    public String getSignature() {
        return signature;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirect() {
        return redirect;
    }

    @Override
    public String toString() {
        return "UploadParamsV2{bizId=" + bizId + ", loginType=" + loginType + ", fileType=" + fileType
                + ", private=" + isPrivate + ", compressed=" + compressed + ", fileNames=" + fileNames + '}';
    }

    public static class Builder {
        private final UploadParamsV2 params = new UploadParamsV2();

        public Builder bizId(String bizId) {
            params.bizId = bizId;
            return this;
        }

        public Builder loginType(int loginType) {
            params.loginType = loginType;
            return this;
        }

        public Builder token(String token) {
            params.token = token;
            return this;
        }

        public Builder fileType(int fileType) {
            params.fileType = fileType;
            return this;
        }

        public Builder https(String https) {
            params.https = https;
            return this;
        }

        public Builder isPrivate(boolean isPrivate) {
            params.isPrivate = isPrivate;
            return this;
        }

        public Builder compressed(boolean compressed) {
            params.compressed = compressed;
            return this;
        }

        public Builder expire(int expire) {
            params.expire = expire;
            return this;
        }

        public Builder fileNames(List<String> fileNames) {
            params.fileNames = fileNames;
            return this;
        }

        /** Each build is a copy, so a later change to the builder leaves it alone. */
        public UploadParamsV2 build() {
            UploadParamsV2 copy = new UploadParamsV2();
            copy.bizId = params.bizId;
            copy.loginType = params.loginType;
            copy.token = params.token;
            copy.fileType = params.fileType;
            copy.https = params.https;
            copy.isPrivate = params.isPrivate;
            copy.compressed = params.compressed;
            copy.expire = params.expire;
            copy.fileNames = params.fileNames == null ? null : new ArrayList<>(params.fileNames);
            return copy;
        }
    }
}
