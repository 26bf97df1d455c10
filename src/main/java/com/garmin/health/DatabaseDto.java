package com.garmin.health;

/**
 * A row the SDK keeps of the data a device logged.
 */
public interface DatabaseDto {
}
