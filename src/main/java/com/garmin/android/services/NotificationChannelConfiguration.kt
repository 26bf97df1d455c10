package com.garmin.android.services

/**
 * The notification channel a service's notification goes to.
 */
class NotificationChannelConfiguration(val name: String?, val description: String?, val channelId: String)
