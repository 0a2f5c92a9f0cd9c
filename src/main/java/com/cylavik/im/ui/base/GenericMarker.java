package com.cylavik.im.ui.base;

/**
 * GenericType Marker Interface
 */
public interface GenericMarker<T> {
}
