package com.garmin.health;

/**
 * How the data layer is set up.
 */
public final class MarshalSetup {
    private MarshalSetup() {
    }

    /**
     * The data layer's settings: it keeps what the devices log in memory, so none are needed.
     */
    public static class Options {
    }
}
