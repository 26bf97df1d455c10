package com.garmin.health;

/**
 * Receives each workout message (FIT message 26) that a MesgBroadcaster decodes.
 */
public interface FitWorkoutListener {
    void onMesg(WorkoutMessage workout);
}
