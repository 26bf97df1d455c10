package com.garmin.android.gncs

/**
 * A notification as the notification pipeline passes it to a device.
 */
class GncsDevice(
    val packageName: String,
    val title: String?,
    val subtitle: String?,
    val message: String?,
    val flags: Int = 0,
    val priority: Int = 0,
    /** Where a notification relayed from another source came from; null for the phone's own. */
    val sourceInfo: Any? = null
) {
    enum class Status { NEW, UPDATED }

    var status = Status.NEW

    fun isValid(): Boolean = packageName.isNotEmpty()

    /**
     * @return true when this notification is the other one again from the same app, with the
     * same title (and the same message, when compareMessage is set)
     */
    fun isUpdateOf(other: GncsDevice?, compareMessage: Boolean): Boolean =
        other != null && other.packageName == packageName && other.title == title &&
            (!compareMessage || other.message == message)
}
