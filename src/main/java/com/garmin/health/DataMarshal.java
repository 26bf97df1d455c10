package com.garmin.health;

import android.content.Context;

import com.garmin.health.customlog.LegacyLoggingResult;
import com.garmin.health.database.dtos.ActigraphyDto;
import com.garmin.health.database.dtos.EnhancedBBIDto;
import com.garmin.health.internal.InitArgs;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The data layer: where what the devices log is kept, in memory, handed to the device manager
 * and to each device.
 */
public class DataMarshal implements DataLayer, DataDelegate, FileInsertCapability, QueryCapability, LoggingInsertCapability {
    private final List<ActigraphyDto> actigraphy = new CopyOnWriteArrayList<>();
    private final List<EnhancedBBIDto> enhancedBbi = new CopyOnWriteArrayList<>();

    public DataMarshal(Context context, InitArgs initArgs, MarshalSetup.Options options) {
    }

    public static MarshalSetup.Options createOptions(Context context, InitArgs initArgs) {
        return new MarshalSetup.Options();
    }

    @Override
    public void insertActigraphy(Collection<ActigraphyDto> rows) {
        actigraphy.addAll(rows);
    }

    @Override
    public void insertEnhancedBbi(Collection<EnhancedBBIDto> rows) {
        enhancedBbi.addAll(rows);
    }

    @Override
    public LegacyLoggingResult getLoggedData(String macAddress, long startMs, long endMs) {
        LegacyLoggingResult result = new LegacyLoggingResult();
        result.setActigraphyList(actigraphy.stream()
                .filter(row -> row.getMacAddress().equals(macAddress) && row.getUnixStartTimestamp() >= startMs && row.getUnixStartTimestamp() <= endMs)
                .sorted((a, b) -> Long.compare(a.getUnixStartTimestamp(), b.getUnixStartTimestamp())).collect(Collectors.toList()));
        result.setEnhancedBBIList(enhancedBbi.stream()
                .filter(row -> row.getMacAddress().equals(macAddress) && row.getUnixTimestamp() >= startMs && row.getUnixTimestamp() <= endMs)
                .sorted((a, b) -> Long.compare(a.getUnixTimestamp(), b.getUnixTimestamp())).collect(Collectors.toList()));
        return result;
    }

    @Override
    public boolean deleteLoggedData(String macAddress, long startMs, long endMs) {
        LegacyLoggingResult rows = getLoggedData(macAddress, startMs, endMs);
        return actigraphy.removeAll(rows.getActigraphyList()) | enhancedBbi.removeAll(rows.getEnhancedBBIList());
    }
}
