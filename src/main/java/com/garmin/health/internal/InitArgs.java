package com.garmin.health.internal;

import com.garmin.health.LicenseChecker;

import java.io.File;

/**
 * The SDK's settings, made with a Builder.
 */
public class InitArgs {
    private final String key;
    private final LicenseChecker realTimeOptions;
    private final long transferLimit;
    private final File syncDirectory;

    private InitArgs(Builder builder) {
        key = builder.key;
        realTimeOptions = builder.realTimeOptions;
        transferLimit = builder.transferLimit;
        syncDirectory = builder.syncDirectory;
    }

    /**
     * The licence key.
     */
    public String getKey() {
        return key;
    }

    /**
     * Tells which real-time data the licence covers.
     */
    public LicenseChecker getRealTimeOptions() {
        return realTimeOptions;
    }

    /**
     * The most bytes a USB sync downloads.
     */
    public long getTransferLimit() {
        return transferLimit;
    }

    /**
     * Where a USB sync keeps its files.
     */
    public File getSyncDirectory() {
        return syncDirectory;
    }

    public static class Builder {
        private String key;
        private LicenseChecker realTimeOptions;
        private long transferLimit = Long.MAX_VALUE;
        private File syncDirectory;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setRealTimeOptions(LicenseChecker realTimeOptions) {
            this.realTimeOptions = realTimeOptions;
            return this;
        }

        public Builder setTransferLimit(long transferLimit) {
            this.transferLimit = transferLimit;
            return this;
        }

        public Builder setSyncDirectory(File syncDirectory) {
            this.syncDirectory = syncDirectory;
            return this;
        }

        public InitArgs build() {
            return new InitArgs(this);
        }
    }
}
