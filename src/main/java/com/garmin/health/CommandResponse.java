package com.garmin.health;

/**
 * A unit's response to a command, carried by the errors it reports.
 */
public class CommandResponse {
}
