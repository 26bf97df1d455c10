package com.garmin.health

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Moves files between the host and one connected device: to it, an upload request, then the
 * file's data, compressed; from it, the files its directory lists, a message at a time.
 */
class FileTransferService(private val messenger: GfdiMessenger) {
    /** Told how a transfer goes, on a background thread. */
    interface FileTransferCallback {
        fun onSuccess(itemId: String)

        /** @param failureReason null when the device refused the upload */
        fun onFailure(itemId: String, failureReason: TransferException?)

        fun onProgress(itemId: String, bytesTransferred: Long)
    }

    /**
     * Sends the file in the background.
     *
     * @param dataType the file's data type, e.g. -128 (128) for FIT
     * @param subType the FIT file type
     * @param offset where in the file to go on from
     */
    fun sendFile(itemId: String, file: File, dataType: Byte, subType: Byte, fileName: String?, offset: Long,
                 restart: Boolean, callback: FileTransferCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val data = file.readBytes()
                val request = ByteArray(6)
                request[0] = dataType
                request[1] = subType
                request.writeInt32LE(2, data.size)
                messenger.sendRequest(UPLOAD_REQUEST, request)
                val reader = ByteArrayReader(data)
                reader.seek(offset.toInt())
                CompressedFileSender(messenger, reader, WINDOW_BITS).sendFile(offset.toInt(), 0, restart) { sent, _ ->
                    callback.onProgress(itemId, sent.toLong())
                }
                callback.onSuccess(itemId)
            } catch (e: Exception) {
                callback.onFailure(itemId, e as? TransferException)
            }
        }
    }

    /**
     * @return the indexes of the files of that FIT type that the device holds, from its directory,
     * file 0: 4 bytes a file, [index u16][FIT file type u8][0]
     */
    @Throws(IOException::class, MessageRejectedException::class)
    fun listFiles(fileType: Int): List<Int> {
        val directory = readFile(0)
        return (0 until directory.size / 4).filter { directory.readUInt8(it * 4 + 2) == fileType }
            .map { directory.readUInt16LE(it * 4) }
    }

    /**
     * Reads a file of the device: each request, [index u16][offset u32], is answered with the data
     * from the offset on, as much as a message holds, and with none past the end.
     */
    @Throws(IOException::class, MessageRejectedException::class)
    fun readFile(index: Int): ByteArray {
        val file = ByteArrayOutputStream()
        while (true) {
            val request = ByteArray(6)
            request.writeUInt16LE(0, index)
            request.writeInt32LE(2, file.size())
            val data = messenger.sendRequest(DOWNLOAD_REQUEST, request)
            if (data.isEmpty()) return file.toByteArray()
            file.write(data)
        }
    }

    /** Has the device delete a file: [index u16][FileOperation.DELETE]. */
    @Throws(IOException::class, MessageRejectedException::class)
    fun deleteFile(index: Int) {
        val request = ByteArray(3)
        request.writeUInt16LE(0, index)
        request[2] = FileOperation.DELETE.code.toByte()
        messenger.sendRequest(FILE_OPERATION_REQUEST, request)
    }

    companion object {
        /** The GFDI request that asks for a file's data. */
        const val DOWNLOAD_REQUEST = 5002
        /** The GFDI request that announces a file. */
        const val UPLOAD_REQUEST = 5005
        /** The GFDI request that changes a file the device holds. */
        const val FILE_OPERATION_REQUEST = 5008
        private const val WINDOW_BITS = 15
    }
}
