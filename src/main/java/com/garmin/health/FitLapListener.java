package com.garmin.health;

/**
 * Receives each lap message (FIT message 19) that a MesgBroadcaster decodes.
 */
public interface FitLapListener {
    void onMesg(FitMessage lap);
}
