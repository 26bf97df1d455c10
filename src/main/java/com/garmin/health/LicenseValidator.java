package com.garmin.health;

import com.garmin.health.licensing.LicenseProto;

/**
 * Tells whether the licence covers a logging feature.
 */
public interface LicenseValidator {
    boolean isLicensed(LicenseProto.LoggingFeature feature);
}
