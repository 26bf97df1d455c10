/*
 * Maps setup, pair and sync milestones, foreground changes and device requests to SystemEvent
 * values and sends each one through eventSender on a GlobalScope coroutine. Results arrive later
 * through optional Consumer callbacks, and a send that throws is reported as Int.MIN_VALUE. For a
 * factory reset, only 1 counts as success. For a software update or disconnect, only 0 counts as
 * success. A milestone with no mapped event sends nothing.
 */
package com.garmin.health

import com.garmin.function.Consumer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class SystemEventCompat(
    private val eventSender: SystemEventSender, connectionId: String
) {
    private val logger: Logger =
        LoggerFactory.getLogger(LogTagFormatter.format("GDI#", "SystemEventCompat", this, connectionId))

    /**
     * Only the two finished milestones map to an event; STARTED or SKIPPED send nothing.
     */
    fun onSyncMilestone(newMilestone: SetupMilestone) {
        val event: SystemEvent
        when (newMilestone) {
            SetupMilestone.FINISHED_WITH_SUCCESS -> {
                event = SystemEvent.SYNC_COMPLETE
            }
            SetupMilestone.FINISHED_WITH_FAILURE -> {
                event = SystemEvent.SYNC_FAIL
            }
            else -> return
        }

        sendSystemEvent(event)
    }

    fun sendSystemEvent(event: SystemEvent, callback: Consumer<Int>? = null) {
        logger.info("sendSystemEvent: $event")
        // Returns before the send completes, and the callback runs on the coroutine's dispatcher
        // thread, not on the caller's.
        GlobalScope.launch {
            try {
                val result = eventSender.sendSystemEvent(event)
                if (callback != null) {
                    callback.accept(result)
                }
            } catch (e: Exception) {
                if (callback != null) {
                    // Int.MIN_VALUE is neither 0 nor 1, so every result handler below treats it as
                    // failure.
                    callback.accept(Int.MIN_VALUE)
                }
            }
        }
    }

    /**
     * A null or unmapped milestone sends nothing, so successCallback is never called.
     */
    internal fun onPairMilestone(newMilestone: SetupMilestone?, successCallback: Consumer<Int>?) {
        val event: SystemEvent
        when (newMilestone) {
            SetupMilestone.STARTED -> {
                event = SystemEvent.PAIR_START
            }
            SetupMilestone.FINISHED_WITH_SUCCESS -> {
                event = SystemEvent.PAIR_COMPLETE
            }
            SetupMilestone.FINISHED_WITH_FAILURE -> {
                event = SystemEvent.PAIR_FAIL
            }
            else -> return
        }

        sendSystemEvent(event, successCallback)
    }

    fun onForegroundChanged(foreground: Boolean) {
        sendSystemEvent(if (foreground) SystemEvent.HOST_DID_ENTER_FOREGROUND else SystemEvent.HOST_DID_ENTER_BACKGROUND)
    }

    fun factoryReset(listener: FactoryResetListener?) {
        sendSystemEvent(SystemEvent.FACTORY_RESET, Consumer<Int> { result: Int? -> handleFactoryResetResult(listener, this, result) })
        // Called without waiting for the send, so it may run before or after the result is
        // handled.
        listener?.onRequested()
    }

    private fun handleFactoryResetResult(listener: FactoryResetListener?, compat: SystemEventCompat, result: Int?) {
        if (listener != null) {
            // Only 1 is success here. A result of 0 or Int.MIN_VALUE sends SYNC_FAIL, and the
            // listener gets no callback. With a null listener, nothing happens.
            if (result == null || result != 1) {
                compat.onSyncMilestone(SetupMilestone.FINISHED_WITH_FAILURE)
            } else {
                listener.onSuccess()
            }
        }
    }

    fun softwareUpdate(listener: SoftwareUpdateListener?) {
        sendSystemEvent(SystemEvent.DEVICE_SOFTWARE_UPDATE, Consumer<Int> { result: Int? -> notifySoftwareUpdate(listener, result) })
    }

    private fun notifySoftwareUpdate(listener: SoftwareUpdateListener?, result: Int?) {
        if (listener != null) {
            // Unlike a factory reset, 0 means success here, and any other value calls onFailure.
            if (result == null || result != 0) {
                listener.onFailure()
            } else {
                listener.onSuccess()
            }
        }
    }

    fun disconnect(listener: DisconnectListener?) {
        sendSystemEvent(SystemEvent.DEVICE_DISCONNECT, Consumer<Int> { result: Int? -> notifyDisconnect(listener, result) })
    }

    private fun notifyDisconnect(listener: DisconnectListener?, result: Int?) {
        if (listener != null) {
            if (result == null || result != 0) {
                listener.onFailure()
            } else {
                listener.onSuccess()
            }
        }
    }

    /**
     * FINISHED_WITH_FAILURE has no setup event, so it sends nothing.
     */
    internal fun onSetupMilestone(newMilestone: SetupMilestone) {
        val event: SystemEvent
        when (newMilestone) {
            SetupMilestone.STARTED -> {
                event = SystemEvent.SETUP_WIZARD_START
            }
            SetupMilestone.FINISHED_WITH_SUCCESS -> {
                event = SystemEvent.SETUP_WIZARD_COMPLETE
            }
            SetupMilestone.SKIPPED -> {
                event = SystemEvent.SETUP_WIZARD_SKIPPED
            }
            else -> return
        }

        sendSystemEvent(event)
    }
}
