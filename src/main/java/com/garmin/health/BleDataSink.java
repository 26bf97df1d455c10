package com.garmin.health;

/**
 * Where data a device sends goes.
 */
public interface BleDataSink {
    interface Listener {
        /**
         * @param error null, or why no data came
         */
        void onResponse(byte[] data, Throwable error);
    }
}
