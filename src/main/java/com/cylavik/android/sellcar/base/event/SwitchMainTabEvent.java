package com.cylavik.android.sellcar.base.event;

/**
 * Asks the main screen to switch to the tab at index.
 */
public class SwitchMainTabEvent {

    public final int index;

    public SwitchMainTabEvent(int index) {
        this.index = index;
    }
}
