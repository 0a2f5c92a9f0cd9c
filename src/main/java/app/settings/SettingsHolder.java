package app.settings;

/**
 * The APM settings in use: the global switch and the upload policy.
 */
public class SettingsHolder {
    private static final SettingsHolder INSTANCE = new SettingsHolder();
    private final Settings settings = new Settings();

    public static SettingsHolder getInstance() {
        return INSTANCE;
    }

    public Settings getSettings() {
        return settings;
    }

    public static class Settings {
        public boolean enabled = true;
        public final UploadPolicy uploadPolicy = new UploadPolicy();

        /**
         * True once savedCount events wait in the cache, for uploadPolicy.batchSize or more.
         */
        public boolean shouldUpload(int savedCount) {
            return savedCount >= uploadPolicy.batchSize;
        }
    }

    public static class UploadPolicy {
        public boolean wifiOnly = false;
        public int batchSize = 10;
    }
}
