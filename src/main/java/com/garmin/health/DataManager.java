package com.garmin.health;

/**
 * The app's way to the data the devices logged.
 */
public class DataManager {
    private final DataLayer dataLayer;

    public DataManager(DataLayer dataLayer) {
        this.dataLayer = dataLayer;
    }
}
