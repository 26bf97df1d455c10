package com.garmin.health

/**
 * Events the host tells a device of; the code is what goes out in the message.
 */
enum class SystemEvent {
    SYNC_COMPLETE, SYNC_FAIL, PAIR_START, PAIR_COMPLETE, PAIR_FAIL, HOST_DID_ENTER_FOREGROUND,
    HOST_DID_ENTER_BACKGROUND, FACTORY_RESET, DEVICE_SOFTWARE_UPDATE, DEVICE_DISCONNECT, SETUP_WIZARD_START,
    SETUP_WIZARD_COMPLETE, SETUP_WIZARD_SKIPPED, HANDSHAKE_COMPLETE;

    val code: Byte get() = ordinal.toByte()
}

/** Told how a factory reset request went. */
interface FactoryResetListener {
    fun onRequested()

    fun onSuccess()
}

/** Told whether the device took a software update request. */
interface SoftwareUpdateListener {
    fun onSuccess()

    fun onFailure()
}

/** Told whether the device took a disconnect request. */
interface DisconnectListener {
    fun onSuccess()

    fun onFailure()
}
