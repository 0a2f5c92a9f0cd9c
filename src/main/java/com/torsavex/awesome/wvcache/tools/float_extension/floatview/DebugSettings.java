/*
 * Holds two process-wide switches, preload and resource, in one shared instance. The fields are
 * volatile so a change made on one thread is seen by readers on other threads without locking.
 */
package com.torsavex.awesome.wvcache.tools.float_extension.floatview;

/**
 * The debug tool's switches; both start on.
 */
public final class DebugSettings {

    /**
     * Created eagerly when the class loads.
     */
    private static final DebugSettings INSTANCE = new DebugSettings();
    private volatile boolean preloadEnabled = true;
    private volatile boolean resourceEnabled = true;

    public static DebugSettings getInstance() {
        return INSTANCE;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public void setPreloadEnabled(boolean enabled) {
        preloadEnabled = enabled;
    }

    public boolean isResourceEnabled() {
        return resourceEnabled;
    }

    public void setResourceEnabled(boolean enabled) {
        resourceEnabled = enabled;
    }
}
