package com.garmin.health;

import android.os.Build;

/**
 * The name the phone goes by on a device, unless the app gives another.
 */
public final class DefaultNames {
    private DefaultNames() {
    }

    public static String getDefaultName() {
        return Build.MODEL;
    }
}
