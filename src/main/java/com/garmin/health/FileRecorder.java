/*
 * Declares a recorder contract: start, report float progress, toggle enabling, and register a
 * consumer that is handed a File.
 */
package com.garmin.health;

import java.io.File;
import java.util.function.Consumer;

public interface FileRecorder {

    void start();

    void setProgress(float v);

    void onFileReady(Consumer<File> consumer);

    void setEnabled(boolean enabled);
}
