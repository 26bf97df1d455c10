package com.garmin.health;

import java.io.File;

/**
 * How the data layer is set up.
 */
public final class MarshalSetup {
    private MarshalSetup() {
    }

    /**
     * Where the data layer keeps its files.
     */
    public static class Options {
        private final File directory;

        public Options(File directory) {
            this.directory = directory;
        }

        public File getDirectory() {
            return directory;
        }
    }
}
