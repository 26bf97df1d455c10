package com.garmin.health;

import com.garmin.health.licensing.LicenseProto;

/**
 * Tells whether the licence covers a real-time feature.
 */
public interface LicenseChecker {
    boolean isLicensed(LicenseProto.RealTimeFeature feature);
}
