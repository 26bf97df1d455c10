package com.garmin.health;

import android.content.Context;

/**
 * Remembers the application the SDK runs in.
 */
public final class CompanionUtils {
    private static volatile Context appContext;

    private CompanionUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
