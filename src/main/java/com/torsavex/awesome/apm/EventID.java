package com.torsavex.awesome.apm;

/**
 * The kinds of APM event; the cache stores an event under its name.
 */
public enum EventID {
    EVENT_COLD_START,
    EVENT_PIC_LOAD,
    EVENT_NET_WORK,
    EVENT_H5_PAGE,
    EVENT_H5_BLANK,
    EVENT_NATIVE_PAGE,
    EVENT_CPU,
    EVENT_MEMORY,
    EVENT_BATTERY,
    OFF_CACHE_EVENT,
    NATIVE_API_EVENT
}
