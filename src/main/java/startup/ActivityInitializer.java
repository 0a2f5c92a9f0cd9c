package startup;

import android.app.Activity;

import app.diagnostics.AppInitializer;
import upgrade.UpgradeManager;

/**
 * The work that waits for the main screen: the check for a newer app version.
 */
public final class ActivityInitializer {

    private ActivityInitializer() {
    }

    public static void init(Activity activity) {
        new UpgradeManager.UpgradeConfigBuilder()
                .setContext(activity)
                .setAppId(AppInitializer.APP_ID)
                .setProviderAuthorities(activity.getPackageName() + ".upgrade.fileprovider")
                .build()
                .checkUpdate(activity);
    }
}
