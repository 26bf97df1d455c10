/*
 * Collects records produced while a message broadcaster replays a file. startProcessing asks the
 * subclass for a fresh processor and wires up its listeners. When the license check passes,
 * finishProcessing copies that processor's results into a list that accumulates across files.
 * startProcessing must run first; otherwise finishProcessing finds no processor and adds nothing.
 */
package com.garmin.health;

import com.garmin.health.customlog.LoggedEnhancedBBIData;
import com.garmin.health.licensing.LicenseProto;

import java.util.ArrayList;
import java.util.List;

public abstract class LoggingFeatureFileProcessor<T extends DatabaseDto, U extends ActigraphyDataSource<T>> implements FileProcessor {
    private static final List<LoggedEnhancedBBIData> loggedBbiData = null;
    private final Logger2 log = Logger2.getLogger(getClass());
    private final List<T> results;
    private final LicenseProto.LoggingFeature feature;
    private final LicenseValidator licenseValidator;
    private U currentProcessor;

    LoggingFeatureFileProcessor(LicenseProto.LoggingFeature feature, LicenseValidator licenseValidator) {
        this.feature = feature;
        this.licenseValidator = licenseValidator;

        results = new ArrayList<>();
    }

    protected abstract void registerListeners(MesgBroadcaster mesgBroadcaster, U processor);

    protected abstract U createProcessor();

    @Override
    public void startProcessing(MesgBroadcaster mesgBroadcaster) {
        log.debug("startProcessingFile()");
        U processor = createProcessor();
        this.currentProcessor = processor;

        // A registration failure is logged and swallowed, so parsing continues even though the
        // processor may receive no messages.
        try {
            registerListeners(mesgBroadcaster, processor);
        } catch (Throwable t) {
            log.error("Failed to register listeners", t);
        }
    }

    protected List<T> getResults() {
        return results;
    }

    @Override
    public void finishProcessing() {
        log.debug("finishProcessingFile()");

        // The gate passes when the validator or feature is missing, when the feature is licensed,
        // or for LOGGING_ACTIGRAPHY regardless of license. Otherwise the processor's results are
        // discarded.
        if ((licenseValidator == null || feature == null) || licenseValidator.isLicensed(this.feature) ||
            this.feature == LicenseProto.LoggingFeature.LOGGING_ACTIGRAPHY) {
            final U currentProcessor = this.currentProcessor;
            if (currentProcessor == null) {
                return;
            }

            List<T> records = currentProcessor.getResults();
            // Closing happens after the records are taken, so they are read while the source is
            // still open.
            if (this.currentProcessor instanceof CloseableDataSource) {
                ((CloseableDataSource)this.currentProcessor).close();
            }

            if (records != null) {
                this.results.addAll(records);
            }
        }
    }
}
