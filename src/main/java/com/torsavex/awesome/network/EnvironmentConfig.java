package com.torsavex.awesome.network;

/**
 * The server environment that every client builds its base URL from. The system property
 * app.environment (ONLINE, TEST, SIM or STUB) sets it at start; ONLINE without it.
 */
public final class EnvironmentConfig {

    public enum Environment {
        ONLINE, TEST, SIM, STUB
    }

    public static volatile Environment currentEnvironment =
            Environment.valueOf(System.getProperty("app.environment", Environment.ONLINE.name()));

    private EnvironmentConfig() {
    }
}
