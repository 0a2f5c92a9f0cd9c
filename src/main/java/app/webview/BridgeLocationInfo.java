/*
 * Answers the web-view bridge's location request with device identifiers from the DeviceIdStore
 * singleton: the latitude carries the OAID value and the longitude the GUID value, each as a
 * string.
 */
package app.webview;

import app.diagnostics.DeviceIdStore;

import tech.cylavik.component.webviewbridge.api.GetLocationAction;

class BridgeLocationInfo extends GetLocationAction.LocationInfo {
    BridgeLocationInfo(GetLocationAction getLocationAction){
        // The qualified super call is needed because LocationInfo is an inner class of
        // GetLocationAction, so each instance is bound to the given action.
        getLocationAction.super();
    }
    @Override
    public String getLatitude() {
        return String.valueOf(DeviceIdStore.getInstance().getOaid());
    }

    @Override
    public String getLongitude() {
        return String.valueOf(DeviceIdStore.getInstance().getGuid());
    }
}
