package com.garmin.health;

/**
 * Receives each SpO2 message (FIT message 269) that a MesgBroadcaster decodes.
 */
public interface FitSpo2Listener {
    void onMesg(FitMessage spo2);
}
