/*
 * Streams a file to a device as zlib-deflated data over GFDI while keeping a checksum of the
 * uncompressed bytes. sendFile reads the source in buffer-sized blocks and pushes each block
 * through a sync-flushing deflater. It then slices the compressed output into payload-sized
 * chunks, which sendChunk wraps in an 8-byte header and sends as message 5054. Compressed bytes
 * too few to fill a payload are carried into the next block unless the file is finished. The
 * packet counter, bytesSent and fileData's read position are mutable state shared across calls, so
 * sends on one instance depend on running one at a time.
 */
package com.garmin.health

import com.jcraft.jzlib.Deflater
import com.jcraft.jzlib.DeflaterOutputStream
import com.jcraft.jzlib.GZIPException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import java.io.ByteArrayOutputStream
import kotlin.math.min

internal class CompressedFileSender(override val messenger: GfdiMessenger,
                                    override val fileData: FileDataSource,
                                    val windowBits: Int,
                                    bufferSize: Int = 0x8000) : FileSender {
    /**
     * Each message carries an 8-byte header, so a chunk holds the messenger's maximum payload
     * minus 8 compressed bytes; for example, a 500-byte limit leaves 492.
     */
    private val payloadSize = messenger.maxPayloadSize() - HEADER_SIZE
    private val buffer = ByteArray(bufferSize)
    /**
     * Sequence number written to the first header byte; sendChunk increments it only after an
     * accepted chunk and wraps it from 255 back to 0.
     */
    private var packetCounter = 0
    override var bytesSent = 0 // compressed bytes sent

    companion object WindowBitsChecker {
        private const val HEADER_SIZE = 8
        private val LOG = LoggerFactory.getLogger("GFDI#CompressedFileSender")

        fun isValidWindowBits(windowBits: Int): Boolean {
            // Accepts 9 through 15 inclusive.
            return (9 <= windowBits && windowBits < 16)
        }
    }

    init {
        if (!isValidWindowBits(windowBits)) {
            throw IllegalArgumentException("windowBits must be in valid range")
        }
    }

    /**
     * Reads dataOffset bytes from fileData's current position in payload-sized pieces and folds
     * each byte into a checksum that starts at 0. The read moves fileData forward by that many
     * bytes. A dataOffset of 0 reads nothing and returns 0.
     */
    override fun computeCrc(dataOffset: Int): Int {
        // CRC over the first dataOffset bytes of the uncompressed file data
        var crc = 0
        val buf = ByteArray(payloadSize)
        var bytesRemaining = dataOffset
        while (bytesRemaining > 0) {
            val readCount = min(buf.size, bytesRemaining)
            fileData.readFully(buf, 0, readCount)
            for (index in 0 until readCount) {
                crc = Checksum.update(crc, buf[index])
            }
            bytesRemaining -= readCount
        }
        return crc
    }

    /**
     * Returns null, the running checksum seeded with crcSeed and extended over every uncompressed
     * byte consumed, and false. The restart flag is set only on the first chunk actually sent.
     */
    override suspend fun sendFile(offset: Int, crcSeed: Int, restart: Boolean, progress: ((Int, Int) -> Unit)?): Triple<Int?, Int, Boolean> {
        var nextInputOffset = offset
        var crc = crcSeed
        var shouldRestart = restart
        try {
            ByteArrayOutputStream().use { baos ->
                // -1 is the default compression level
                DeflaterOutputStream(baos, Deflater(-1, windowBits)).use {
                    // Sync flush makes each flush emit all output for the data written so far, so
                    // every block's compressed bytes are complete before the next block is read.
                    it.setSyncFlush(true)
                    while (nextInputOffset < fileData.size) {
                        // read more data from the file
                        val length = fileData.readFully(buffer, 0, min(buffer.size, fileData.size - nextInputOffset))
                        LOG.debug("Compressing bytes $nextInputOffset-${nextInputOffset + length}")

                        it.write(buffer, 0, length)
                        it.flush()
                        // Finishing after the final block appends the deflate stream end to this
                        // block's output, so it goes out with the last chunks.
                        if ((nextInputOffset + length == fileData.size)) {
                            LOG.debug("End of uncompressed file. Finishing deflater")
                            it.finish()
                        }
                        // Holds any remainder carried from the previous block, followed by this
                        // block's output.
                        val compressedData = baos.toByteArray()
                        var nextOutputChunk = 0
                        // send if compressed data is large enough or we've compressed all file data
                        while (nextOutputChunk < compressedData.size) {
                            var progressSent = nextInputOffset
                            val chunkSize = min(compressedData.size - nextOutputChunk, payloadSize)

                            // Only the chunk that reaches the end of the compressed buffer
                            // advances the input offset and the checksum. Its header therefore
                            // reports the whole block as consumed, while earlier chunks of the
                            // same block report the offset from before it.
                            if (nextOutputChunk + chunkSize == compressedData.size) {
                                nextInputOffset += length
                                // hash only the data we are compressing
                                for (i in 0 until length) {
                                    crc = Checksum.update(crc, buffer[i])
                                }
                            }

                            // A short tail is held back unless the file is done. For example, with
                            // 1000 compressed bytes and a 492-byte payload, two full chunks are
                            // sent and the last 16 bytes wait for the next block.
                            if (chunkSize != payloadSize && nextInputOffset < fileData.size) {
                                break
                            }
                            LOG.debug("Sending compressed $nextOutputChunk-${nextOutputChunk + chunkSize}")
                            nextOutputChunk += sendChunk(nextInputOffset, crc, shouldRestart, compressedData, nextOutputChunk)
                            shouldRestart = false
                            // Progress is reported on a separate coroutine, and exceptions thrown
                            // by the callback are swallowed there. The reported value is clamped
                            // to the file size.
                            GlobalScope.launch {
                                try {
                                    progressSent += min(nextOutputChunk, length)
                                    progressSent = min(progressSent, fileData.size)
                                    progress?.invoke(progressSent, fileData.size)
                                } catch (e: Exception) {
                                    // errors from the progress callback are ignored
                                }
                            }
                        }
                        // keep the compressed bytes not sent yet for the next chunk
                        baos.reset()
                        // Puts the unsent bytes back into the cleared stream so they come before
                        // the next block's output.
                        if (nextOutputChunk < compressedData.size) {
                            baos.write(compressedData, nextOutputChunk, compressedData.size - nextOutputChunk)
                        }
                        // Counts compressed bytes only, not input bytes.
                        bytesSent += nextOutputChunk
                    }
                }
            }
        } catch(e: GZIPException) {
            LOG.error("Failed to compress data", e)
            // Compression failures from jzlib surface to callers as a TransferException with a
            // compression error code.
            throw TransferException(TransferException.ErrorCode.COMPRESSION_ERROR, e)
        }
        return Triple(null, crc, false)
    }

    /**
     * Sends the chunk that starts at compressedOffset and returns how many compressed bytes it
     * carried. It fails if no bytes remain at that offset.
     */
    private suspend fun sendChunk(offset: Int, crc: Int, restart: Boolean, compressedBytes: ByteArray, compressedOffset: Int = 0, isRetry: Boolean = false): Int {
        val byteCount = min(compressedBytes.size - compressedOffset, payloadSize)
        if (byteCount <= 0) {
            throw IllegalArgumentException("Invalid compressedOffset supplied")
        }
        val bytes = ByteArray(byteCount + HEADER_SIZE)
        bytes[0] = packetCounter.toByte()
        // Bit 0 of the flags byte marks a restart; bit 1, set below, marks the chunk that empties
        // the given compressed buffer.
        bytes[1] = (if (restart) 1 else 0).toByte()
        if (compressedOffset + byteCount >= compressedBytes.size) {
            bytes[1] = (bytes[1].toInt() or 0x02).toByte()
        }
        // Bytes 2–5 carry the offset and bytes 6–7 carry the checksum.
        ByteUtils.writeInt32(bytes, 2, offset)
        ByteUtils.writeUInt16(bytes, 6, crc)

        System.arraycopy(compressedBytes, compressedOffset, bytes, HEADER_SIZE, byteCount)

        val responseBytes = messenger.sendMessage(5054, bytes) as ByteArray
        if (responseBytes.size < 2) {
            throw TransferException(TransferException.ErrorCode.MALFORMED_GFDI_MESSAGE,
                    "File data response is too short: ${responseBytes.size}")
        }
        val responsePacketCounter = responseBytes[0].toInt() and 0xff
        val status = responseBytes[1].toInt()
        // Status 0 accepts the chunk when the echoed counter matches ours. On a mismatch, the same
        // chunk is resent once with the same counter, and a second mismatch ends the transfer.
        if (status == 0) {
            if (responsePacketCounter != packetCounter) {
                if (isRetry) {
                    LOG.error("Packet counter still wrong after retry. Transfer cannot continue")
                    throw TransferException(TransferException.ErrorCode.UNEXPECTED_PACKET_COUNTER)
                } else {
                    LOG.warn("Unexpected packet counter received $responsePacketCounter expected $packetCounter. Retrying message.")
                    return sendChunk(offset, crc, restart, compressedBytes, compressedOffset, isRetry = true)
                }
            }
        } else if (status == 1) { //ABORT_TRANSFER
            LOG.error("ABORT_TRANSFER response received")
            throw TransferException(TransferException.ErrorCode.CANCELLED_BY_DEVICE)
        } else if (status == 2) { //INCORRECT CRC
            LOG.error("INCORRECT_CRC response received")
            throw TransferException(TransferException.ErrorCode.CRC_MISMATCH)
        } else if (status == 3) { //DECOMPRESS FAILURE
            LOG.error("DECOMPRESS_FAILURE response received")
            throw TransferException(TransferException.ErrorCode.COMPRESSION_ERROR)
        } else if (status == 4) {
            // Status 4 needs a 16-bit value in bytes 2–3 equal to the echoed counter plus one,
            // plus a matching echoed counter; after that the chunk counts as accepted.
            if (responseBytes.size < 4) {
                throw TransferException(TransferException.ErrorCode.MALFORMED_GFDI_MESSAGE,
                        "File data response is too short: ${responseBytes.size}")
            }
            val offsetToContinue = ByteUtils.readUInt16(responseBytes, 2)
            if (responsePacketCounter + 1 != offsetToContinue || responsePacketCounter != packetCounter) {
                throw TransferException(TransferException.ErrorCode.UNEXPECTED_PACKET_COUNTER)
            }
        } else {
            throw TransferException(TransferException.ErrorCode.MALFORMED_GFDI_MESSAGE,
                    "Invalid file data status $status")
        }
        // This line is reached only by accepted chunks, so the counter moves once per delivered
        // chunk and wraps to fit the single header byte.
        ++packetCounter
        if (packetCounter > 0xff) {
            packetCounter = 0
        }
        return byteCount
    }
}
