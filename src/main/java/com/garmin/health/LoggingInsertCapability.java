package com.garmin.health;

import com.garmin.health.database.dtos.ActigraphyDto;
import com.garmin.health.database.dtos.EnhancedBBIDto;

import java.util.Collection;

/**
 * A part of the data layer handed to each device: where the rows it logged are kept.
 */
public interface LoggingInsertCapability {
    void insertActigraphy(Collection<ActigraphyDto> rows);

    void insertEnhancedBbi(Collection<EnhancedBBIDto> rows);
}
