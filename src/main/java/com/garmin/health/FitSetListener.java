package com.garmin.health;

/**
 * Receives each set message (FIT message 225) that a MesgBroadcaster decodes.
 */
public interface FitSetListener {
    void onMesg(FitMessage set);
}
