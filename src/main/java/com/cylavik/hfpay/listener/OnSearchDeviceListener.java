/*
 * Callbacks BlueManager fires during a search: start, each device, completion, bonding, errors.
 */
package com.cylavik.hfpay.listener;

import com.cylavik.hfpay.bean.SearchResult;

public interface OnSearchDeviceListener {
    void onStartDiscovery();

    void onNewDeviceFound(SearchResult device);

    void onSearchCompleted();

    void onNewDeviceBonded(SearchResult device);

    void onError(Exception e);
}
