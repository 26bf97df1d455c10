package com.garmin.health

import android.util.Log

/**
 * The log of the notification part.
 */
object AppLog {
    const val TAG = "GNCS"

    @JvmStatic
    fun log(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun error(message: String, error: Throwable) {
        Log.e(TAG, message, error)
    }
}
