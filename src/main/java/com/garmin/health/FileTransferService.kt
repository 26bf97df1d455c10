package com.garmin.health

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Sends files to one connected device: an upload request, then the file's data, compressed.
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

    companion object {
        /** The GFDI request that announces a file. */
        const val UPLOAD_REQUEST = 5005
        private const val WINDOW_BITS = 15
    }
}
