package com.garmin.health

/** A block device, such as a unit's USB storage. */
interface BlockDevice

/** One entry of a block device's partition table. */
class PartitionEntry

/** What an opened partition entry reads from. */
interface OpenedEntry {
    val blockDevice: BlockDevice
}

/** An entry opened from the whole block device. */
class DefaultOpenedEntry private constructor(override val blockDevice: BlockDevice) : OpenedEntry {
    companion object {
        @JvmStatic
        fun read(blockDevice: BlockDevice): OpenedEntry = DefaultOpenedEntry(blockDevice)
    }
}

/** Opens the entries of a block device's partition table. */
interface EntryOpener {
    fun openEntry(entry: PartitionEntry, blockDevice: BlockDevice): OpenedEntry
}
