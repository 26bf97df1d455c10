package com.garmin.health;

/**
 * Receives each sleep level message (FIT message 275) that a MesgBroadcaster decodes.
 */
public interface FitSleepListener {
    void onMesg(FitMessage sleep);
}
