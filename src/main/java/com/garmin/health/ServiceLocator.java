package com.garmin.health;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the SDK finds its link to the devices and the capabilities each device offers.
 */
public final class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final Map<String, Map<Class<?>, Object>> capabilities = new ConcurrentHashMap<>();
    private volatile ConnectionManager connectionManager;

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public void setConnectionManager(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * Records a capability of the device.
     */
    public <T> void registerCapability(String macAddress, Class<T> type, T capability) {
        capabilities.computeIfAbsent(macAddress, mac -> new ConcurrentHashMap<>()).put(type, capability);
    }

    /**
     * @return the device's capability of that type, or null when it has none
     */
    public <T> T getCapability(String macAddress, Class<T> type) {
        Map<Class<?>, Object> forDevice = capabilities.get(macAddress);
        return forDevice == null ? null : type.cast(forDevice.get(type));
    }
}
