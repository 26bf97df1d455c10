package com.garmin.health

/**
 * Reads a device's health data metadata word.
 */
object FitCapabilityChecker {
    /** The bit of the metadata word that says the device takes generic requests. */
    private const val GENERIC_REQUESTS_BIT = 1 shl 8

    fun supportsGenericRequests(capabilityBits: Int): Boolean = capabilityBits and GENERIC_REQUESTS_BIT != 0
}
