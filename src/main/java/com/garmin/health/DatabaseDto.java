package com.garmin.health;

/**
 * A row of logged data as the SDK stores it.
 */
public interface DatabaseDto {
}
