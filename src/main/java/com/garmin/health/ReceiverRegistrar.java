package com.garmin.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.core.content.ContextCompat;

/**
 * Registers the SDK's broadcast receivers, telling Android whether other apps may reach them.
 */
public final class ReceiverRegistrar {
    private ReceiverRegistrar() {
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        register(context, receiver, filter, null, null, exported);
    }

    /**
     * @param permission the permission a sender must hold, or null
     * @param handler    the handler the receiver runs on, or null for the main thread
     */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission,
                                Handler handler, boolean exported) {
        ContextCompat.registerReceiver(context, receiver, filter, permission, handler,
                exported ? ContextCompat.RECEIVER_EXPORTED : ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
