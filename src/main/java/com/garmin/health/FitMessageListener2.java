package com.garmin.health;

/**
 * Receives each logged actigraphy message that a MesgBroadcaster decodes.
 */
public interface FitMessageListener2 {
    void onMesg(FitMessage2 message);
}
