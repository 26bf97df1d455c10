package com.garmin.device.realtime.util;

import com.garmin.device.realtime.RealTimeDataType;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * The characteristic through which a device streams each real-time data type.
 */
public final class RealTimeUuidDefinition {
    public static final Map<RealTimeDataType, UUID> REAL_TIME_DATA_TYPE_TO_UUID;

    static {
        Map<RealTimeDataType, UUID> map = new EnumMap<>(RealTimeDataType.class);
        for (RealTimeDataType type : RealTimeDataType.values()) {
            map.put(type, UUID.nameUUIDFromBytes(("realtime/" + type.name()).getBytes(StandardCharsets.UTF_8)));
        }
        REAL_TIME_DATA_TYPE_TO_UUID = Collections.unmodifiableMap(map);
    }

    private RealTimeUuidDefinition() {
    }
}
