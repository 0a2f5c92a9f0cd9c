/*
 * A two-valued state, DEFAULT or ENABLE, that carries no data.
 */
package com.torsavex.awesome.wvcache.retry;

public enum ResultState {
    DEFAULT,
    ENABLE
}
