/*
 * Opens partition entries by reading a DefaultOpenedEntry straight from the given block device,
 * letting IOException propagate.
 */
package com.garmin.health

import java.io.IOException

/**
 * @see DefaultOpenedEntry.read
 */
class DeviceEntryOpener : EntryOpener {

    @Throws(IOException::class)
    override fun openEntry(entry: PartitionEntry, blockDevice: BlockDevice): OpenedEntry {
        return DefaultOpenedEntry.read(blockDevice)
    }
}
