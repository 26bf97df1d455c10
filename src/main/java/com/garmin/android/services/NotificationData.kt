package com.garmin.android.services

/**
 * A notification a service shows: its id, title, text and small icon.
 */
class NotificationData(val id: Int, val title: String?, val message: String?, val icon: Int) {
    companion object {
        /**
         * The notification a service shows from its start.
         */
        fun initialNotification(id: Int, title: String?, message: String?, icon: Int): NotificationData =
            NotificationData(id, title, message, icon)
    }
}
