/*
 * Holds the blank-page detection settings for one web view, built once through the nested Builder,
 * whose fields the private constructor copies. Every setting except the host provider is final.
 * The host provider can be dropped with clear(), and after that isHostValid() returns false.
 */
package tech.cylavik.component.webviewbridge.blank;

import provider.LiveValue;

/**
 * Settings of blank-page detection for one web view.
 */
public class BlankConfig {
    private final int detectDelayMills;
    private final int screenShotMode;
    private final boolean enableDetect;
    private final int blankThreshold;
    /**
     * This field is not final because clear() sets it to null after construction.
     */
    private LiveValue<Boolean> hostValidProvider;

    private BlankConfig(Builder builder) {
        this.detectDelayMills = builder.detectDelayMills;
        this.screenShotMode = builder.screenShotMode;
        this.enableDetect = builder.enableDetect;
        this.blankThreshold = builder.blankThreshold;
        this.hostValidProvider = builder.hostValidProvider;
    }

    public int getDetectDelayMills() {
        return detectDelayMills;
    }

    public boolean isEnableDetect() {
        return enableDetect;
    }

    public int getBlankThreshold() {
        return blankThreshold;
    }

    /**
     * Whether the page's host (the screen holding the web view) is still there; never after clear().
     */
    public boolean isHostValid() {
        // The field is read once into a local, so the null check and get() use the same reference
        // even if clear() runs in between.
        LiveValue<Boolean> provider = hostValidProvider;
        // A provider that holds null or false also gives false, because Boolean.TRUE.equals
        // accepts only a true value.
        return provider != null && Boolean.TRUE.equals(provider.get());
    }

    /**
     * Drops the host provider when the web view goes away, so no later detection runs.
     */
    public void clear() {
        hostValidProvider = null;
    }

    public static class Builder {
        private int detectDelayMills;
        private int screenShotMode;
        private boolean enableDetect;
        private int blankThreshold;
        private LiveValue<Boolean> hostValidProvider;

        public Builder detectDelayMills(int detectDelayMills) {
            this.detectDelayMills = detectDelayMills;
            return this;
        }

        public Builder screenShotMode(int screenShotMode) {
            this.screenShotMode = screenShotMode;
            return this;
        }

        public Builder enableDetect(boolean enableDetect) {
            this.enableDetect = enableDetect;
            return this;
        }

        public Builder blankThreshold(int blankThreshold) {
            this.blankThreshold = blankThreshold;
            return this;
        }

        public Builder hostValidProvider(LiveValue<Boolean> hostValidProvider) {
            this.hostValidProvider = hostValidProvider;
            return this;
        }

        /**
         * Any setter that was not called leaves the Java default: 0, false or null. For example, a
         * build without hostValidProvider gives a config whose isHostValid() is always false.
         */
        public BlankConfig build() {
            return new BlankConfig(this);
        }
    }
}
