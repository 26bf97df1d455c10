package com.garmin.health

/**
 * Exception thrown to indicate that the storage media in the device is not inserted
 */
class StorageMediaNotInsertedException(response: CommandResponse?) :
    DeviceException(response, "Storage media not inserted")
