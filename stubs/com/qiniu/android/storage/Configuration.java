package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu cloud storage SDK: upload settings. Files are always sent in one piece,
 * so only the timeouts take effect.
 */
public final class Configuration {
    final int connectTimeout;
    final int responseTimeout;

    private Configuration(Builder builder) {
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;

        public Builder chunkSize(int size) {
            return this;
        }

        /**
         * Ignored in this stub, unlike Qiniu's SDK, which uploads files above this size in chunks
         * of chunkSize.
         */
        public Builder putThreshhold(int size) {
            return this;
        }

        public Builder connectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder responseTimeout(int timeout) {
            responseTimeout = timeout;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
