package com.garmin.health;

import android.content.Context;

import com.garmin.health.internal.InitArgs;

/**
 * The data layer: where what the devices log is kept, handed to the device manager and to
 * each device.
 */
public class DataMarshal implements DataLayer, DataDelegate, FileInsertCapability, QueryCapability, LoggingInsertCapability {
    private final MarshalSetup.Options options;

    public DataMarshal(Context context, InitArgs initArgs, MarshalSetup.Options options) {
        this.options = options;
    }

    /**
     * The data layer keeps its files in the app's private "garmin_health" folder.
     */
    public static MarshalSetup.Options createOptions(Context context, InitArgs initArgs) {
        return new MarshalSetup.Options(context.getDir("garmin_health", Context.MODE_PRIVATE));
    }
}
