package com.garmin.health

import kotlin.collections.copyInto

/**
 * A simple reader for data stored in a byte array
 */
internal class ByteArrayReader(private val bytes: ByteArray) :
    FileDataSource {
    private var position = 0
    /**
     * A position at or past the end leaves the current position unchanged without any error.
     */
    override fun seek(position: Int) {
        // Check that we're not about to seek past the end of the byte array
        if (position < size) {
            this.position = position
        }
    }

    override val size: Int
        get() = bytes.size

    /**
     * Returns the byte as an unsigned value, or -1 once every byte has been read.
     */
    override fun read(): Int {
        return if (position >= bytes.size) {
            -1
        } else ByteArrayUtils.getUnsignedByte(bytes, position++)
    }

    override fun readFully(destination: ByteArray, offset: Int, length: Int): Int {
        // Clamps to the bytes remaining. With size 10, position 8 and length 5, it copies 2 and
        // returns 2. At the end it returns 0, not -1.
        val actualLength = Math.min(bytes.size - position, length)
        bytes.copyInto(
            destination,
            offset,
            position,
            position + actualLength
        )
        position += actualLength
        return actualLength
    }

    override fun close() {
        // do nothing
    }
}
