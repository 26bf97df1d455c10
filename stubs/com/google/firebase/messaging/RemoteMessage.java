// Stand-in for Firebase Messaging's RemoteMessage (com.google.firebase:firebase-messaging, not
// served here): a push message's data, built from the extras of the intent that delivers it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras != null)
            for (String k : extras.keySet()) {
                Object v = extras.get(k);
                if (v != null) data.put(k, v.toString());
            }
    }

    public Map<String, String> getData() { return data; }
}
