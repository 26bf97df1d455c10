package com.garmin.health;

import com.garmin.health.customlog.DataSource;
import com.garmin.health.settings.Feature;
import com.garmin.health.settings.SupportStatus;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * The feature support known for one device, at one firmware version.
 */
public class SupportDto {
    private final String deviceAddress;
    private final long unitId;
    private final int firmwareVersion;
    private final Map<Feature, SupportStatus> statuses = new EnumMap<>(Feature.class);
    private final EnumSet<DataSource> dataSources = EnumSet.noneOf(DataSource.class);
    private boolean complete;
    private int capabilityBits;
    private boolean genericRequestsSupported;

    public SupportDto(String deviceAddress, long unitId, int firmwareVersion) {
        this.deviceAddress = deviceAddress;
        this.unitId = unitId;
        this.firmwareVersion = firmwareVersion;
    }

    public SupportDto(SupportDto other) {
        this(other.deviceAddress, other.unitId, other.firmwareVersion);
        statuses.putAll(other.statuses);
        dataSources.addAll(other.dataSources);
        complete = other.complete;
        capabilityBits = other.capabilityBits;
        genericRequestsSupported = other.genericRequestsSupported;
    }

    public String getDeviceAddress() { return deviceAddress; }

    public boolean matchesDevice(String address, long unitId, int firmwareVersion) {
        return deviceAddress.equals(address) && this.unitId == unitId && this.firmwareVersion == firmwareVersion;
    }

    public boolean isComplete() { return complete; }

    public void setComplete(boolean complete) { this.complete = complete; }

    public SupportStatus getFeatureStatus(Feature feature) { return statuses.get(feature); }

    public void setFeatureStatus(Feature feature, SupportStatus status) { statuses.put(feature, status); }

    /**
     * @return a new set of the features not queried yet
     */
    public Set<Feature> getUnknownFeatures() {
        Set<Feature> unknown = EnumSet.allOf(Feature.class);
        unknown.removeAll(statuses.keySet());
        return unknown;
    }

    /**
     * @return a new set of the features to query again once the device reconnects
     */
    public Set<Feature> getRetryFeatures() {
        Set<Feature> retry = EnumSet.noneOf(Feature.class);
        for (Map.Entry<Feature, SupportStatus> e : statuses.entrySet()) {
            if (e.getValue() == SupportStatus.RECONNECTING_UNKNOWN) retry.add(e.getKey());
        }
        return retry;
    }

    /**
     * @return whether the device supports any feature
     */
    public boolean isSupported() { return statuses.containsValue(SupportStatus.ENABLED); }

    public Set<DataSource> getDataSources() { return EnumSet.copyOf(dataSources); }

    public void setSupportedSources(Set<DataSource> sources) {
        dataSources.clear();
        dataSources.addAll(sources);
    }

    public void setCapabilityBits(int capabilityBits) { this.capabilityBits = capabilityBits; }

    public void setGenericRequestsSupported(boolean supported) { this.genericRequestsSupported = supported; }
}
