/*
 * Responds to any broadcast it receives by logging, showing a short toast and starting
 * LocationService as a foreground service.
 */
package com.lorrenia.mema

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

class RestartLocationService: BroadcastReceiver() {

    private val TAG = "Broadcast Restart Receiver"
    override fun onReceive(context: Context?, intent: Intent?) {
        context.let {
            Log.d(TAG, "Service tried stopping")
            Toast.makeText(context, "Location Service Restarted", Toast.LENGTH_SHORT).show()
            // Android requires a service started this way to call startForeground shortly after
            // starting, so LocationService has to do that itself.
            context!!.startForegroundService(Intent(context, LocationService::class.java))
        }
    }
}
