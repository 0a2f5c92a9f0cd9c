/*
 * Base for reported events. createEventParams builds the shared header from the subclass's level
 * and from ApmManager's network status, user ID and app version, and report passes this track to
 * ApmManager.
 */
package app.track;

import appcommon.BaseParams;

import apm.reporter.ApmManager;

public abstract class BaseTrack implements Track {
    public BaseTrack() {
    }

    public BaseParams.EventCommParams createEventParams() {
        // The timestamp records when the header is built.
        long currentTimeMillis = System.currentTimeMillis();
        return BaseParams.EventCommParams.newBuilder().setEventLevel(this.getEventLevel()).setNet(this.getNetworkStatus()).setTimestamp(currentTimeMillis).setUserId(ApmManager.getInstance().getUserId()).setAppVersion(ApmManager.getInstance().getAppVersion()).build();
    }

    public BaseParams.NetworkStatus getNetworkStatus() {
        return ApmManager.getInstance().getNetworkStatus();
    }

    public void report() {
        ApmManager.getInstance().reportEvent(this);
    }
}
