package com.garmin.health

/**
 * Keeps the keys that authenticate a device's other transport.
 */
interface AuthDelegate {
    fun onOutOfBandKeyReceived(macAddress: String, key: ByteArray)
}
