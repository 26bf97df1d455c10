package com.garmin.health;

/**
 * Gives the name the phone goes by on the device.
 */
public abstract class NameProviderBase {
    public abstract void supplyDeviceName(Callbacks.ResultCallback<String> callback);
}
