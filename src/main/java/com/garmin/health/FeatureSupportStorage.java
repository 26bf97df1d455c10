package com.garmin.health;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the feature support of the devices is kept.
 */
public final class FeatureSupportStorage {
    private FeatureSupportStorage() {
    }

    /**
     * The stored feature support, one entry per device address.
     */
    public interface FeatureSupportDatabase {
        ListenableFuture<Iterable<SupportDto>> getAll();

        void save(SupportDto support);

        /** Forgets what was found for the device, before it is queried again. */
        void clear(String macAddress);

        /** Removes the device. */
        void delete(String macAddress);

        ListenableFuture<?> storeAsync(SupportDto support);
    }

    /**
     * Keeps the feature support for as long as the process lives.
     */
    public static class MemoryDatabase implements FeatureSupportDatabase {
        private final Map<String, SupportDto> byAddress = new ConcurrentHashMap<>();

        @Override
        public ListenableFuture<Iterable<SupportDto>> getAll() {
            return Futures.immediateFuture(new ArrayList<>(byAddress.values()));
        }

        @Override
        public void save(SupportDto support) {
            byAddress.put(support.getDeviceAddress(), new SupportDto(support));
        }

        @Override
        public void clear(String macAddress) {
            byAddress.remove(macAddress);
        }

        @Override
        public void delete(String macAddress) {
            byAddress.remove(macAddress);
        }

        @Override
        public ListenableFuture<?> storeAsync(SupportDto support) {
            save(support);
            return Futures.immediateFuture(null);
        }
    }
}
