/*
 * Holds one string resource ID in a class that cannot be instantiated.
 */
package com.inuker.bluetooth.library;

public final class R$string {

    private R$string() {
    }

    public static final int app_name = 0x7f0f001f;
}
