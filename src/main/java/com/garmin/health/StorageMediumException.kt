/*
 * DeviceException for storage medium errors, with a default message; the response may be null.
 */
package com.garmin.health

internal class StorageMediumException(response: CommandResponse?, msg: String = "Error in the storage medium") :
    DeviceException(response, msg) {
}
