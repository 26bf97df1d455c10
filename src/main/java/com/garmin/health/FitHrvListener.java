package com.garmin.health;

/**
 * Receives each HRV message (FIT message 78) that a MesgBroadcaster decodes.
 */
public interface FitHrvListener {
    void onMesg(FitMessage hrv);
}
