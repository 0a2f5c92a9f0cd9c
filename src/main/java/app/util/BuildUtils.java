/*
 * Reports whether the shared EnvironmentConfig.currentEnvironment equals TEST or SIM; other values
 * match neither.
 */
package app.util;

import com.torsavex.awesome.network.EnvironmentConfig;

public class BuildUtils {

    public static boolean isTestEnv() {
        return EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.TEST;
    }

    public static boolean isSimEnv() {
        return EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.SIM;
    }
}
