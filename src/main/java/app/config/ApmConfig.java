/*
 * An immutable APM configuration: Builder setters each store one value and return the builder, and
 * build copies them into final fields. Unset values keep Java defaults (null context, key and
 * provider, appId 0). Only timeout is static and mutable, so it is shared by every config and
 * client.
 */
package app.config;

import android.content.Context;

import app.apmreport.NetworkStrategyProvider;

/**
 * APM configuration from ApmManager.init; timeout is the report request timeout in seconds.
 */
public class ApmConfig {
    /**
     * A plain static, so a change affects everything that reads it later; it is not tied to any
     * one built config.
     */
    public static int timeout = 15;

    public final Context context;
    public final int appId;
    public final String appKey;
    public final NetworkStrategyProvider strategyProvider;

    private ApmConfig(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.strategyProvider = builder.strategyProvider;
    }

    /**
     * Every task with a known id is enabled; nothing in this configuration turns one off.
     */
    public boolean isTaskEnabled(Integer taskId) {
        // Example: isTaskEnabled(3) is true and isTaskEnabled(null) is false; the answer uses no
        // field of this config.
        return taskId != null;
    }

    /**
     * No setter checks its input, so build accepts missing or null values.
     */
    public static class Builder {
        private Context context;
        private int appId;
        private String appKey;
        private NetworkStrategyProvider strategyProvider;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder appId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder strategyProvider(NetworkStrategyProvider strategyProvider) {
            this.strategyProvider = strategyProvider;
            return this;
        }

        public ApmConfig build() {
            return new ApmConfig(this);
        }
    }
}
