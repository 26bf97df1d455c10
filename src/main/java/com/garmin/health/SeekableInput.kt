package com.garmin.health

/**
 * Reads are positional: seek sets where every later read method starts.
 */
internal interface SeekableInput {

    fun readInto(destination: ByteArray, destinationOffset: Int, length: Int): Int

    /**
     * Seeks this input source to the specified position.
     * Any following read will occur starting from this position.
     */
    fun seek(position: Int)

    fun isAtEnd(): Boolean

    fun readBytes(length: Int): ByteArray

    fun read(): Byte?

    fun close()

    val size: Int
}
