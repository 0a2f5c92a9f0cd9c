/*
 * Builds a one-event upload payload from a caller's MonitorInputModel plus device details read
 * from DeviceInfoManager, then hands it to CommonMonitorRequest.upload. Any exception raised while
 * building the payload or starting the upload goes to the optional callback with code -2 instead
 * of propagating.
 */
package com.syvetec.android.apm_common_monitor

import android.util.Log
import app.device.DeviceInfoManager

object CommonMonitorReporter {
    @JvmStatic
    fun report(inputModel: MonitorInputModel, callback: MonitorResultCallback?) {
        try {
            val commonMonitorEvent = TrackingPayload()
            // A null appId becomes 0, and the platform field is always the fixed string "Android".
            val common = TrackingPayload.CommonInfo(
                inputModel.appId ?: 0,
                DeviceInfoManager.getInstance().getDeviceId(),
                DeviceInfoManager.getInstance().getDeviceModel(),
                DeviceInfoManager.getInstance().getRomVersion(),
                "Android"
            )
            commonMonitorEvent.common = common
            val trackings: MutableList<TrackingPayload.TrackingEvent> = mutableListOf()
            // A null userid becomes "" and a null timestamp becomes the current time in
            // milliseconds; category and extra pass through unchanged.
            val tracking = TrackingPayload.TrackingEvent(
                inputModel.userid ?: "",
                DeviceInfoManager.getInstance().getOsVersion(),
                DeviceInfoManager.getInstance().getVersionName(),
                inputModel.timestamp ?: System.currentTimeMillis(),
                DeviceInfoManager.getInstance().getNetworkType(),
                inputModel.category,
                inputModel.extra
            )

            // Each call sends a list holding exactly this one event.
            trackings.add(tracking)
            commonMonitorEvent.trackings = trackings
            CommonMonitorRequest.upload(commonMonitorEvent, callback)
        } catch (e: Exception) {
            // The message is the stack trace and the detail is the input's toString, so the caller
            // can tell which input failed; with a null callback the exception is dropped.
            callback?.onResult(-2, Log.getStackTraceString(e), inputModel.toString())
        }
    }
}
