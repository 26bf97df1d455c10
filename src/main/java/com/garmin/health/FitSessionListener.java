package com.garmin.health;

/**
 * Receives each session message (FIT message 18) that a MesgBroadcaster decodes.
 */
public interface FitSessionListener {
    void onMesg(FitMessage session);
}
