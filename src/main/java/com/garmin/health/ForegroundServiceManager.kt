package com.garmin.health

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.garmin.android.services.NotificationChannelConfiguration
import com.garmin.android.services.NotificationData
import com.garmin.android.services.ServiceConfiguration

/**
 * Runs the SDK's service in the foreground: it makes the notification channel and notification,
 * starts the service as a foreground service, and the service shows the notification once it
 * runs, until [stop].
 */
object ForegroundServiceManager {
    private var notification: Notification? = null
    private var notificationId = 0
    private var serviceType = 0
    private var service: Service? = null

    @Synchronized
    fun isRunning(): Boolean = notification != null

    /**
     * Makes the channel and the notification; the callback is told when they are ready.
     */
    @Synchronized
    fun startForeground(
        context: Context,
        data: NotificationData,
        channel: NotificationChannelConfiguration,
        callback: StartCallback,
        configuration: ServiceConfiguration
    ) {
        try {
            val manager = context.getSystemService(NotificationManager::class.java)!!
            manager.createNotificationChannel(
                NotificationChannel(channel.channelId, channel.name ?: channel.channelId, NotificationManager.IMPORTANCE_LOW)
                    .apply { description = channel.description })
            notification = NotificationCompat.Builder(context, channel.channelId)
                .setContentTitle(data.title)
                .setContentText(data.message)
                .setSmallIcon(data.icon)
                .setOngoing(true)
                .build()
            notificationId = data.id
            serviceType = configuration.foregroundServiceType
            callback.onStarted()
        } catch (e: RuntimeException) {
            callback.onFailed(e)
        }
    }

    /**
     * Starts the service in the foreground.
     *
     * @param callback told once the start was asked for, or null
     */
    fun startService(context: Context, intent: Intent, callback: StartCallback?) {
        ContextCompat.startForegroundService(context, intent)
        callback?.onStarted()
    }

    /**
     * Called by the started service: it shows the notification, if a foreground start made one.
     */
    @Synchronized
    fun onServiceStarted(started: Service) {
        val shown = notification ?: return
        service = started
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            started.startForeground(notificationId, shown, serviceType)
        } else {
            started.startForeground(notificationId, shown)
        }
    }

    /**
     * Ends the foreground: the notification goes.
     */
    @Synchronized
    fun stop() {
        service?.stopForeground(Service.STOP_FOREGROUND_REMOVE)
        service = null
        notification = null
    }
}
