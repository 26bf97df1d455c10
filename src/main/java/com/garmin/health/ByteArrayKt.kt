/*
 * Little-endian read and write helpers on ByteArray, plus a hex dump. Reads mask each byte with
 * 0xFF so the sign of Kotlin's signed Byte does not spread into higher bits, and writes keep only
 * the low eight bits of each shifted value. There are no bounds checks, so a pos too close to the
 * end throws ArrayIndexOutOfBoundsException.
 */
package com.garmin.health

/**
 * Gives two lowercase hex digits per byte inside brackets, e.g. bytes 1 and -1 give [01ff].
 */
fun ByteArray.toHexString() = joinToString("", "[", "]") { "%02x".format(it) }

/**
 * These read functions facilitate reading both signed and unsigned
 * messages.
 */
fun ByteArray.readUInt16LE(pos: Int) = ((this[pos].toInt() and 0xFF) or
    ((this[pos + 1].toInt() and 0xFF) shl 8))

/**
 * Returns Long so that four 0xff bytes give 4294967295 rather than -1.
 */
fun ByteArray.readUInt32LE(pos: Int) = ((this[pos].toLong() and 0xFF) or
    ((this[pos + 1].toLong() shl 8) and 0xFF00) or
    ((this[pos + 2].toLong() shl 16) and 0xFF0000) or
    ((this[pos + 3].toLong() shl 24) and 0xFF000000.toLong()))

/**
 * The top byte is left unmasked, so its sign becomes the sign of the result.
 */
fun ByteArray.readInt64LE(pos: Int) = ((this[pos].toLong() and 0xFF) or
    ((this[pos + 1].toLong() shl 8) and 0xFF00) or
    ((this[pos + 2].toLong() shl 16) and 0xFF0000) or
    ((this[pos + 3].toLong() shl 24) and 0xFF000000) or
    ((this[pos + 4].toLong() shl 32) and 0xFF00000000) or
    ((this[pos + 5].toLong() shl 40) and 0xFF0000000000) or
    ((this[pos + 6].toLong() shl 48) and 0xFF000000000000) or
    (this[pos + 7].toLong() shl 56))
fun ByteArray.readUInt8(pos: Int) = (this[pos].toInt() and (0xff))

/**
 * These write functions facilitate writing both signed and unsigned
 * messages.
 */
fun ByteArray.writeUInt16LE(pos: Int, u16: Int) {
    // Low byte first: 0x1234 is written as 34 then 12.
    this[pos] = (u16 and 0x00FF).toByte()
    this[pos + 1] = ((u16 shr 8) and 0x00FF).toByte()
}

fun ByteArray.writeUInt32LE(pos: Int, u32: Long) {
    this[pos] = (u32 and 0x000000FFL).toByte()
    this[pos + 1] = ((u32 shr 8) and 0x000000FFL).toByte()
    this[pos + 2] = ((u32 shr 16) and 0x000000FFL).toByte()
    this[pos + 3] = ((u32 shr 24) and 0x000000FFL).toByte()
}

/**
 * A negative Int widens with sign extension, but only the low 32 bits are written, so -1 writes ff
 * ff ff ff.
 */
fun ByteArray.writeInt32LE(pos: Int, i32: Int) = writeUInt32LE(pos, i32.toLong())
