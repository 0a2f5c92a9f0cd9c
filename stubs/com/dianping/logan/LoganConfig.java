/*
 * Stand-in for the Logan log SDK's config, which no registry serves: the members this app sets.
 */
package com.dianping.logan;

public final class LoganConfig {

    final String cachePath;
    final String path;

    private LoganConfig(Builder b) {
        cachePath = b.cachePath;
        path = b.path;
    }

    public static final class Builder {
        private String cachePath;
        private String path;
        private long day;
        private byte[] key;
        private byte[] iv;

        public Builder setCachePath(String value) {
            cachePath = value;
            return this;
        }

        public Builder setPath(String value) {
            path = value;
            return this;
        }

        /** Days to keep; the stand-in keeps every file. */
        public Builder setDay(long value) {
            day = value;
            return this;
        }

        /** Encryption key; the stand-in writes plain text. */
        public Builder setEncryptKey16(byte[] value) {
            key = value;
            return this;
        }

        public Builder setEncryptIV16(byte[] value) {
            iv = value;
            return this;
        }

        public LoganConfig build() {
            return new LoganConfig(this);
        }
    }
}
