package com.garmin.health

import android.app.Notification
import com.garmin.android.gncs.GncsDevice

/**
 * Keeps notifications that are already to be sent; otherwise sends only
 * notifications that are ongoing and not high priority.
 */
class SendUnlessOngoingHighPriorityHandler : NotificationSendHandler() {

    override fun shouldSendNotification(ni: GncsDevice, shouldSend: Boolean): Boolean {
        var send = true
        // An incoming true is returned unchanged. Only a false decision can be overridden to send.
        if (!shouldSend) {
            val isOngoing = ni.flags and Notification.FLAG_ONGOING_EVENT != 0
            // Ongoing with priority below PRIORITY_HIGH, such as PRIORITY_DEFAULT, flips false to
            // true. Ongoing high-priority notifications stay unsent.
            if (isOngoing && ni.priority < Notification.PRIORITY_HIGH) {
                AppLog.log("SendUnlessOngoingAndHighPriorityAppHandler: sending notification for package [${ni.packageName}] -> " +
                    "ongoing flag set, and not high priority")
            } else {
                send = false
            }
        }

        return send
    }
}
