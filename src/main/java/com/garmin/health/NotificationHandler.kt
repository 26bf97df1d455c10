package com.garmin.health

import com.garmin.android.gncs.GncsDevice

/**
 * One step of the notification pipeline: looks at each notification before it goes to the device.
 */
open class NotificationHandler {
    /**
     * @param existing the notification this one replaces, if any
     */
    open fun handleNotification(ni: GncsDevice, existing: GncsDevice?) {
        AppLog.log("Notification from ${ni.packageName}: ${ni.status}")
    }
}

/**
 * One step of the notification pipeline's decision whether a notification goes to the device.
 */
open class NotificationSendHandler {
    /**
     * @param shouldSend the decision of the steps before
     */
    open fun shouldSendNotification(ni: GncsDevice, shouldSend: Boolean): Boolean = shouldSend
}
