package com.garmin.health

/**
 * Sends one file's data to a device.
 */
interface FileSender {
    val messenger: GfdiMessenger
    val fileData: FileDataSource
    /** Bytes sent so far. */
    var bytesSent: Int

    /** The CRC of the file's first dataOffset bytes, read from the current position. */
    fun computeCrc(dataOffset: Int): Int

    /**
     * Sends the data from offset on.
     *
     * @return the offset to go on from (null when the file is sent), the CRC, and whether to restart
     */
    suspend fun sendFile(offset: Int, crcSeed: Int, restart: Boolean, progress: ((Int, Int) -> Unit)?): Triple<Int?, Int, Boolean>
}

/**
 * A file's data, read from a position on.
 */
interface FileDataSource {
    val size: Int

    fun seek(position: Int)

    /** @return the next byte, or -1 at the end */
    fun read(): Int

    /** @return the count of bytes read, at most length */
    fun readFully(destination: ByteArray, offset: Int, length: Int): Int

    fun close()
}

/** A file transfer failed. */
class TransferException(val errorCode: ErrorCode, message: String? = null, cause: Throwable? = null) :
    Exception(message ?: errorCode.name, cause) {
    constructor(errorCode: ErrorCode, cause: Throwable) : this(errorCode, null, cause)

    enum class ErrorCode { COMPRESSION_ERROR, MALFORMED_GFDI_MESSAGE, UNEXPECTED_PACKET_COUNTER, CANCELLED_BY_DEVICE, CRC_MISMATCH }
}

/** The CRC-16 of file transfers (polynomial 0x8005, reflected). */
object Checksum {
    @JvmStatic
    fun update(crc: Int, value: Byte): Int {
        var c = crc xor (value.toInt() and 0xff)
        repeat(8) { c = if (c and 1 != 0) (c ushr 1) xor 0xA001 else c ushr 1 }
        return c
    }
}

/** Little-endian fields of GFDI messages. */
object ByteUtils {
    @JvmStatic fun writeInt32(bytes: ByteArray, pos: Int, value: Int) = bytes.writeInt32LE(pos, value)

    @JvmStatic fun writeUInt16(bytes: ByteArray, pos: Int, value: Int) = bytes.writeUInt16LE(pos, value)

    @JvmStatic fun readUInt16(bytes: ByteArray, pos: Int) = bytes.readUInt16LE(pos)
}

object ByteArrayUtils {
    @JvmStatic fun getUnsignedByte(bytes: ByteArray, pos: Int) = bytes.readUInt8(pos)
}
