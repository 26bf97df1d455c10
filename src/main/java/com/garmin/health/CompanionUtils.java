package com.garmin.health;

import android.content.Context;
import android.content.pm.PackageManager;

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

    /**
     * @return the application the SDK runs in
     */
    public static Context getContext() {
        return appContext;
    }

    /**
     * @return true when the SDK shares the devices with the companion app, which is installed
     */
    public static boolean isCompanion(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CompanionApp.GCM.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
