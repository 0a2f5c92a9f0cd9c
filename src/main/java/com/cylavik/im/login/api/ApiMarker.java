/*
 * An empty interface that declares no methods.
 */
package com.cylavik.im.login.api;

public interface ApiMarker {
}
