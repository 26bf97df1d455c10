/*
 * Turns the subclass's answer on a detach's reconnect future into bookkeeping. TRUE records the
 * unit's old USB id in the activity's expiredUsbIds so a later attach counts as a reconnect.
 * FALSE, null or an error ends the wait through onNoReconnect, while cancellation by a reattach
 * does nothing.
 */
package com.garmin.health;

import com.google.common.util.concurrent.FutureCallback;

import java.util.concurrent.CancellationException;

class ReconnectCallback implements FutureCallback<Boolean> {
    final long unitId;
    final int usbId;
    final AbstractUsbConnectionActivity activity;

    ReconnectCallback(
            final AbstractUsbConnectionActivity activity,
            final long unitId,
            final int usbId
    ) {
        this.activity = activity;
        this.unitId = unitId;
        this.usbId = usbId;
    }
    public void onSuccess(Boolean result) {
        if (result == null) {
            activity.onNoReconnect(unitId, usbId);
        } else {
            if (result) {
                // Locked on the map, as buildConnectionStates and onNoReconnect do.
                synchronized (activity.expiredUsbIds) {
                    activity.expiredUsbIds.put(unitId, usbId);
                }
            } else {
                activity.onNoReconnect(unitId, usbId);
            }
        }
    }

    public void onFailure(Throwable t) {
        // Cancellation comes from the unit reattaching, which reports onReconnectCancelled itself.
        if (!(t instanceof CancellationException)) {
            activity.onNoReconnect(unitId, usbId);
        }
    }
}
