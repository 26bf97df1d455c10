package com.garmin.health;

/**
 * Receives each body battery message (FIT message 314) that a MesgBroadcaster decodes.
 */
public interface FitBodyBatteryListener {
    void onMesg(FitMessage bodyBattery);
}
