package com.garmin.health;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The activity data of the service.
 */
public interface ActivityService extends IInterface {
    /**
     * Wraps the binder the other side hands over; that side declares no calls on it.
     */
    final class ActivityServiceStub {
        private ActivityServiceStub() {
        }

        /**
         * @return the binder as the activity data, or null for none
         */
        public static ActivityService asInterface(IBinder binder) {
            return binder == null ? null : () -> binder;
        }
    }
}
