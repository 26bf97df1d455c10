package com.garmin.health;

import com.garmin.health.licensing.LicenseProto;
import com.garmin.health.licensing.LicenseVerifier;

/**
 * Tells whether the licence covers a real-time feature, and a logging feature.
 */
public interface LicenseChecker extends LicenseValidator {
    boolean isLicensed(LicenseProto.RealTimeFeature feature);

    /**
     * @return whether the licence that last verified covers the logging feature
     */
    @Override
    default boolean isLicensed(LicenseProto.LoggingFeature feature) {
        return LicenseVerifier.getInstance().isLoggingFeatureEnabled(feature);
    }
}
