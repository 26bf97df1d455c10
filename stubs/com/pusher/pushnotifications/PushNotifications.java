// Stand-in for Pusher Beams (com.pusher:push-notifications-android, not served here): only the
// members the app calls. A push service is not rebuilt; a push reaches the app through
// MessagingService, as the real one's does.
package com.pusher.pushnotifications;

import android.content.Context;

public final class PushNotifications {
    private PushNotifications() {}

    public static void start(Context context, String id) {}

    public static void clearDeviceInterests() {}

    public static void addDeviceInterest(String interest) {}
}
