/*
 * Marks a notification UPDATED when it is an update of the last one seen, after the base handler
 * has run. Only valid notifications with no source info are compared.
 */
package com.garmin.health

import com.garmin.android.gncs.GncsDevice

// Marks a notification as updated when it updates the previously handled one
class NotificationUpdateHandler : NotificationHandler() {
    private var lastNotification: GncsDevice? = null

    override fun handleNotification(ni: GncsDevice, existing: GncsDevice?) {
        super.handleNotification(ni, existing)
        if (ni.sourceInfo == null &&
            ni.isValid()
        ) {
            if (!(ni.title.isNullOrEmpty() && ni.subtitle
                    .isNullOrEmpty() && ni.message.isNullOrEmpty())
            ) {
                if (ni.isUpdateOf(lastNotification, false)) {
                    ni.status = GncsDevice.Status.UPDATED
                }
            }
            // Notifications with no title, subtitle or message still become the new baseline for
            // the next comparison.
            lastNotification = ni
        }
    }
}
