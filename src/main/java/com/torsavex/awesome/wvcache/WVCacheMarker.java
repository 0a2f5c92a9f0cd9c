package com.torsavex.awesome.wvcache;

/**
 * The Marker interface
 */
public interface WVCacheMarker {
}
