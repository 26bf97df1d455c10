package com.garmin.health

/**
 * A listener object for receiving responses to GFDI requests.
 */
fun interface ResponseListener2 : BaseListener {

    /**
     * Called when a response is received.
     *
     * @param messageType The type of GFDI message the response is for.
     * @param status A status code.
     * @param payload The raw data from the response.
     */
    fun onResponse(messageType: Int, status: ResponseStatus, payload: ByteArray)
}
