/*
 * Receives pairing events: a MAC address, a probed device and an entered code.
 */
package com.garmin.health

interface PairingCallback2 {
    fun onMacAddressReceived(macAddress: String)

    fun onDeviceProbed(probedDevice: ProbedDevice)

    fun onPairingCodeEntered(macAddress: String, code: String)
}
