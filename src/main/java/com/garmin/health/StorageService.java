package com.garmin.health;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The storage of the service.
 */
public interface StorageService extends IInterface {
    /**
     * Wraps the binder the other side hands over; that side declares no calls on it.
     */
    final class StorageServiceStub {
        private StorageServiceStub() {
        }

        /**
         * @return the binder as the storage, or null for none
         */
        public static StorageService asInterface(IBinder binder) {
            return binder == null ? null : () -> binder;
        }
    }
}
