package com.garmin.health.settingssync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import ch.qos.logback.classic.Logger
import com.garmin.health.FileRecorder
import com.garmin.health.FileTransferService
import com.garmin.health.FileType
import com.garmin.health.AppLogger
import com.garmin.health.PairingDelegate
import com.garmin.health.ServiceLocator
import com.garmin.health.SettingsSyncHandler
import com.garmin.health.SetupMilestone
import com.garmin.health.SyncStatusReporter
import com.garmin.health.TransferException
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer

/**
 * Drives the first settings exchange with a device. It sends settings, reacts to the device's sync
 * requests, and reports true or false to syncFinishedCallback.
 */
class FirstSettingsSyncHandler(
    private val context: Context,
    private val listener: FileRecorder?,
    private val macAddress: String,
    private val unitId: Long,
    private val syncFinishedCallback: Consumer<Boolean>?,
    private val simplePairingDelegate: PairingDelegate
) : SettingsSyncHandler {

    companion object {
        private val LOG: Logger = AppLogger.getLogger("FirstSettingsSyncHandler")

        // Timeout for waiting for a sync request from the device (30 seconds)
        private const val SYNC_TIMEOUT_MS = 30_000L

        // Delay before reporting a successful finish (5 seconds)
        private const val FINISH_DELAY_MS = 5_000L

        private val SETTINGS_FILE_TYPE = FileType.SETTINGS.code().toByte()
    }

    /**
     * Once set, every later sync request takes the finishing branch in handleSyncRequest.
     */
    private var settingsRequested = false
    private val receiverRegistered = AtomicBoolean(false)
    private val syncStarted = AtomicBoolean(false)
    /**
     * Uses the main looper, so the timeout and finish runnables always run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Runnable to handle sync timeout
    private val timeoutRunnable = Runnable {
        // Runs unless a sync-request broadcast arrives within SYNC_TIMEOUT_MS of start().
        finishSyncWithFailure()
    }

    // Runnable to report success after FINISH_DELAY_MS
    private val finishRunnable = Runnable {
        notifyFinishedSuccess()
    }

    override fun start() {
        // Repeated start() calls do nothing. syncStarted is never reset, so one handler runs only
        // once.
        if (syncStarted.compareAndSet(false, true)) {
            // Register receiver to listen for sync requests
            registerReceiver()

            sendSettingsFile(macAddress)

            // Start timeout timer in case the device doesn't respond
            handler.postDelayed(timeoutRunnable, SYNC_TIMEOUT_MS)
        }
    }

    /**
     * Removing finishRunnable first means each new request restarts the success delay instead of
     * leaving an earlier one pending.
     */
    override fun handleSyncRequest(downloadFileTypes: Set<Int>) {
        // Cancel a pending success notification
        handler.removeCallbacks(finishRunnable)

        LOG.debug("handleSyncRequest()")
        // The exchange counts as done if settings are not in the requested set or were already
        // requested from this handler.
        if (!downloadFileTypes.contains(FileType.SETTINGS.code().toInt()) || settingsRequested) {
            LOG.debug("Acked non-settings sync")

            finishWithSuccess()

            // Settings are resent only when this handler has not asked the device for them.
            if (!settingsRequested) {
                sendSettingsFile(macAddress)
            }
        } else {
            // This is set before the download starts, so a request arriving meanwhile finishes
            // instead of requesting again.
            settingsRequested = true

            // Start the recorder and send the settings file once it is available
            listener?.start()
            requestSettingsDownload { settingsFile ->
                sendSettingsFit(settingsFile)
            }
        }
    }

    private fun finishWithSuccess() {
        // Notify sync status reporter of success
        val statusReporter = ServiceLocator.getInstance().getCapability(macAddress, SyncStatusReporter::class.java)
        statusReporter?.reportMilestone(SetupMilestone.FINISHED_WITH_SUCCESS)
        // Report success after a delay
        handler.postDelayed(finishRunnable, FINISH_DELAY_MS)
    }

    fun registerReceiver() {
        // The atomic flag keeps register and unregister paired. Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        if (receiverRegistered.compareAndSet(false, true)) {
            val filter = IntentFilter("com.garmin.android.gdi.ACTION_ON_SYNC_REQUEST_MESSAGE_RECEIVED")
            context.registerReceiver(mSyncReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        }
    }

    fun unregisterReceiver() {
        if (receiverRegistered.compareAndSet(true, false)) {
            context.unregisterReceiver(mSyncReceiver)
        }
    }

    private val mSyncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Extract event type and data from the intent.
            val action = intent.action
            if (action == null) return

            when (action) {
                "com.garmin.android.gdi.ACTION_ON_SYNC_REQUEST_MESSAGE_RECEIVED" -> {
                    // Cancel timeout since we received a response
                    handler.removeCallbacks(timeoutRunnable)

                    val options = intent.getStringExtra(
                        "com.garmin.android.gdi.EXTRA_SYNC_REQUEST_OPTION"
                    )
                    val mask = intent.getLongExtra(
                        "com.garmin.android.gdi.EXTRA_DOWNLOAD_BIT_MASK",
                        0
                    )
                    LOG.debug("ACTION_ON_SYNC_REQUEST_MESSAGE_RECEIVED: options $options mask $mask")
                }
            }
        }
    }

    private fun sendSettingsFile(macAddress: String) {
        // The delegate's stored settings take priority. Otherwise sendSettings is given unitId.
        if (simplePairingDelegate.shouldSendStoredSettings(macAddress)) {
            simplePairingDelegate.sendStoredSettings(macAddress)
        } else {
            simplePairingDelegate.sendSettings(macAddress, unitId)
        }
    }

    /**
     * Registers a callback to be invoked when the settings file is available.
     */
    private fun requestSettingsDownload(callback: Consumer<File>) {
        listener?.onFileReady(callback)
    }

    private fun sendSettingsFit(settingsFile: File) {
        LOG.debug("Retrieved settings FIT file")
        val fileSize = settingsFile.length()

        // Retrieve the file transfer service for the current device and send the settings FIT file.
        val fileTransferService = ServiceLocator.getInstance().getCapability(
            macAddress,
            FileTransferService::class.java
        )

        if (fileTransferService != null) {
            fileTransferService.sendFile(
                "0",
                settingsFile,
                (-128).toByte(),
                SETTINGS_FILE_TYPE,
                null,
                0L,
                false,
                object : FileTransferService.FileTransferCallback {
                override fun onSuccess(itemId: String) {
                    LOG.debug("Sent settings FIT file to device")

                    // The temporary FIT file is deleted on both success and failure, after the
                    // callbacks that still need it.
                    finishWithSuccess()
                    sendSettingsFile(macAddress)

                    listener?.setEnabled(true)
                    settingsFile.delete()
                }

                override fun onFailure(itemId: String, failureReason: TransferException?) {
                    LOG.error("Failed send settings FIT file to device: $failureReason")

                    // Report failure to the sync status reporter
                    val statusReporter = ServiceLocator.getInstance().getCapability(
                        macAddress,
                        SyncStatusReporter::class.java
                    )
                    statusReporter?.reportMilestone(SetupMilestone.FINISHED_WITH_FAILURE)
                    finishSyncWithFailure()
                    settingsFile.delete()
                }

                override fun onProgress(itemId: String, bytesTransferred: Long) {
                    // This guards against division by zero for an empty file.
                    if (fileSize > 0) {
                        listener?.setProgress(
                            bytesTransferred.toFloat() / fileSize
                        )
                    }
                }
            })
        }
    }

    /**
     * Reached from the timeout or a failed transfer. The recorder is disabled and the broadcast
     * receiver released before the caller hears false.
     */
    private fun finishSyncWithFailure() {
        // Disable the listener, unregister the sync receiver and report failure
        listener?.setEnabled(false)
        unregisterReceiver()
        syncFinishedCallback?.accept(false)
    }

    private fun notifyFinishedSuccess() {
        // Enable the listener and report success
        listener?.setEnabled(true)
        syncFinishedCallback?.accept(true)
    }
}
