package com.torsavex.awesome.network;

/**
 * The server environment that every client builds its base URL from.
 */
public final class EnvironmentConfig {

    public enum Environment {
        ONLINE, TEST, SIM, STUB
    }

    public static volatile Environment currentEnvironment = Environment.ONLINE;

    private EnvironmentConfig() {
    }
}
