package com.garmin.health;

/**
 * Told when a MesgBroadcaster reaches the end of a FIT file, with the number of messages the file
 * held. A stream of several files in a row ends each of them.
 */
public interface FitFileEndListener {
    void onFileEnd(int messageCount);
}
