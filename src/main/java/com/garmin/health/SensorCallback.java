package com.garmin.health;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Receives the results of a sensor scan.
 */
public interface SensorCallback extends IInterface {
    /**
     * Wraps the binder the other side hands over; that side declares no calls on it.
     */
    final class Stub {
        private Stub() {
        }

        /**
         * @return the binder as the scan's receiver, or null for none
         */
        public static SensorCallback asInterface(IBinder binder) {
            return binder == null ? null : () -> binder;
        }
    }
}
