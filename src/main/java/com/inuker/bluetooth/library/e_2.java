/*
 * Declares a single no-argument method for implementers to supply.
 */
package com.inuker.bluetooth.library;

public interface e_2 {

    void y();

}
