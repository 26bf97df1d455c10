package com.garmin.health;

/**
 * Receives FIT messages: every message that a MesgBroadcaster decodes, or those an assembler
 * hands on.
 */
public interface FitMessageListener {
    void onMessage(FitMessage message);
}
