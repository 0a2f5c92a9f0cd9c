/*
 * Stand-in for the Mob SDK core of the closed one-tap login SDK (Mob SecVerify), which no public
 * registry serves: the members the app calls; the app key is the one the manifest gives.
 */
package com.mob;

public final class MobSDK {
    public static final String SDK_VERSION_NAME = "stand-in";

    private MobSDK() {
    }

    /** The app key of the manifest's Mob-AppKey entry is not declared here: none. */
    public static String getAppkey() {
        return null;
    }

    /** The user's privacy consent; the stand-in collects nothing, so it needs none. */
    public static void submitPolicyGrantResult(boolean granted) {
    }
}
