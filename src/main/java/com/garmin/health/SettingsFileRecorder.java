package com.garmin.health;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

/**
 * Records the host's settings for a device as a FIT settings file, which the first sync sends the
 * device.
 */
public class SettingsFileRecorder implements FileRecorder {
    private final File file;
    private Consumer<File> consumer;
    private boolean ready;

    public SettingsFileRecorder(Context context, String macAddress) {
        file = new File(context.getCacheDir(), "settings_" + macAddress.replace(":", "") + ".fit");
    }

    /**
     * Writes the file: a file-id message saying it holds settings.
     */
    @Override
    public void start() {
        byte[] records = {0x40, 0, 0, 0, 0, 1, 0, 1, 0, 0x00, (byte) FileType.SETTINGS.code()};
        byte[] fit = new byte[14 + records.length + 2];
        fit[0] = 14;
        fit[1] = 0x10;
        ByteUtils.writeUInt16(fit, 2, 2100);
        ByteUtils.writeInt32(fit, 4, records.length);
        System.arraycopy(".FIT".getBytes(), 0, fit, 8, 4);
        ByteUtils.writeUInt16(fit, 12, crc(fit, 12));
        System.arraycopy(records, 0, fit, 14, records.length);
        ByteUtils.writeUInt16(fit, fit.length - 2, crc(fit, fit.length - 2));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(fit);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        Consumer<File> waiting;
        synchronized (this) {
            ready = true;
            waiting = consumer;
        }
        if (waiting != null) waiting.accept(file);
    }

    private static int crc(byte[] bytes, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) crc = Checksum.update(crc, bytes[i]);
        return crc;
    }

    @Override
    public void onFileReady(Consumer<File> consumer) {
        boolean now;
        synchronized (this) {
            this.consumer = consumer;
            now = ready;
        }
        if (now) consumer.accept(file);
    }

    /**
     * Nothing in the SDK shows how the transfer goes.
     */
    @Override
    public void setProgress(float v) {
    }

    /**
     * Nothing in the SDK reads whether the device took its settings.
     */
    @Override
    public void setEnabled(boolean enabled) {
    }
}
