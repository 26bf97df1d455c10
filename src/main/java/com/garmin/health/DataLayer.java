package com.garmin.health;

/**
 * A layer the SDK builds when it starts: the data layer, or the device layer beside it.
 */
public interface DataLayer {
}
