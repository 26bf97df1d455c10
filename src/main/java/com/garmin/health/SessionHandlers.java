package com.garmin.health;

import java.util.function.Consumer;

/**
 * The handlers sync events go through.
 */
public final class SessionHandlers {
    private SessionHandlers() {
    }

    /**
     * Pauses a sync source once none of the paired devices is left to use it.
     */
    public static class Default implements Consumer<DeviceSyncSource> {
        private final DeviceProvider deviceProvider;

        public Default(DeviceProvider deviceProvider) {
            this.deviceProvider = deviceProvider;
        }

        @Override
        public void accept(DeviceSyncSource source) {
            if (source instanceof DeviceSyncSession
                    && deviceProvider.getDevice(((DeviceSyncSession) source).getMacAddress()) == null) {
                source.pause();
            }
        }
    }
}
