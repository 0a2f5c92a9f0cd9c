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
    private final LiveValue<Boolean> hostValidProvider;

    private BlankConfig(Builder builder) {
        this.detectDelayMills = builder.detectDelayMills;
        this.screenShotMode = builder.screenShotMode;
        this.enableDetect = builder.enableDetect;
        this.blankThreshold = builder.blankThreshold;
        this.hostValidProvider = builder.hostValidProvider;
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

        public BlankConfig build() {
            return new BlankConfig(this);
        }
    }
}
