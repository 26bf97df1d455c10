// Stand-in for Pusher Beams (com.pusher:push-notifications-android, not served here): only the
// members the app calls. It keeps the instance id and the device interests a push is sent to.
package com.pusher.pushnotifications;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class PushNotifications {
    private static String instanceId;
    private static final Set<String> interests = Collections.synchronizedSet(new TreeSet<>());

    private PushNotifications() {}

    public static void start(Context context, String id) { instanceId = id; }

    public static void clearDeviceInterests() { interests.clear(); }

    public static void addDeviceInterest(String interest) { interests.add(interest); }
}
