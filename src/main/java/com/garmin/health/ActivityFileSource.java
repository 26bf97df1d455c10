package com.garmin.health;

/**
 * Builds an activity file and hands its messages, in file order, to its listeners.
 */
public interface ActivityFileSource {
    void addListener(FitMessageListener listener);

    void buildFile();
}
