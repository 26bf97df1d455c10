package com.garmin.health.internal;

import java.io.File;

/**
 * The SDK's settings, made with a Builder.
 */
public class InitArgs {
    private final long transferLimit;
    private final File syncDirectory;

    private InitArgs(Builder builder) {
        transferLimit = builder.transferLimit;
        syncDirectory = builder.syncDirectory;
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
        private long transferLimit = Long.MAX_VALUE;
        private File syncDirectory;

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
