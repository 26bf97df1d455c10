package com.garmin.health;

/**
 * Receives each stress level message (FIT message 227) that a MesgBroadcaster decodes.
 */
public interface FitStressListener {
    void onMesg(FitMessage stress);
}
