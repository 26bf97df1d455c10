package com.garmin.health

/**
 * Whether an app's notifications go to the devices.
 */
data class AppInfo(val packageName: String, val enabled: Boolean)
