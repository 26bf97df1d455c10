package com.garmin.health;

/**
 * Receives each step data message (FIT message 304) that a MesgBroadcaster decodes.
 */
public interface FitStepListener {
    void onMesg(FitMessage steps);
}
