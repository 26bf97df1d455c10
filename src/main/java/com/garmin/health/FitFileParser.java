/*
 * Reads FIT file bytes, inflating them first when they are compressed, and pulls out a begin and
 * an end timestamp. It does this by registering one listener per message kind on a MesgBroadcaster
 * and then running that broadcaster over the bytes. extractTimestamps does the core work;
 * parseFitFile wraps its pair in a Timestamp and a FitFile, and returns null whenever
 * extractTimestamps does. hasFileIdListener runs the same kind of broadcaster with a single
 * file-type listener to test whether such a message appears. inflate rebuilds a plain file from
 * the compressed layout, and writeTestFile dumps raw bytes to disk for debugging.
 */
package com.garmin.health;

import androidx.annotation.Nullable;

import com.garmin.health.database.dtos.FitFile;
import com.garmin.health.sync.Timestamp;
import com.google.common.primitives.Bytes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

final public class FitFileParser {

    private final static Logger2 logger = Logger2.getLogger(FitFileParser.class);
    /**
     * Count of leading bytes that inflate copies unchanged; the 15-byte MAGIC_HEADER marker is
     * expected right after them, so the compressed stream starts at offset 14 + 15 = 29.
     */
    private static final int HEADER_SIZE = 14;
    private static final byte[] MAGIC_HEADER = new byte[]
            {
                    0x42, 0x6F, 0x61, 0x74, 0x79, 0x4D, 0x63,
                    0x42, 0x6F, 0x61, 0x74, 0x66, 0x61, 0x63,
                    0x65
            };	// BoatyMcBoatface

    /**
     * Parse the file given the byte array contents.
     *
     * @param bytes The byte array of the file contents.
     * @param isCompressed Whether the byte array contents are
     *                     compressed or not.
     * @param deviceId The deviceId of the source device.
     * @return the {begin, end} timestamps of the file, null if invalid
     */
    @Nullable
    public static long[] extractTimestamps(final byte[] bytes,
                                           final boolean isCompressed,
                                           final long deviceId) {
        // Only the local reference is swapped for the inflated copy, and inflate reads the
        // caller's array without writing to it. A decompression failure returns null before any
        // parsing starts.
        byte[] fileContents = bytes;
        if (isCompressed) {
            try {
                fileContents = inflate(fileContents);
            } catch (DataFormatException e) {
                logger.error("Exception while decompressing data file.", e);
                return null;
            }
        }

        // Both slots start at -1, and the pair is returned only if each one was overwritten. An
        // array is used because lambdas cannot assign captured locals. triggered collects one tag
        // per listener that fired and is used only for the debug log.
        final long[] ret = new long[]{-1, -1}; // {begin, end}
        final Set<String> triggered = new HashSet<>();

        final FitMesgFactory fitMesgFactory = new FitMesgFactory();
        final MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(fitMesgFactory);

        // Creation timestamp listeners
        mesgBroadcaster.addListener((FitDeviceInfoListener) deviceInfo -> {
            // ret[0] is overwritten by every device-info or activity message that has a time, so
            // whichever of these is delivered last wins.
            if (deviceInfo.getTimeCreated() != null &&
                    deviceInfo.getTimeCreated().getValue() != null) {
                ret[0] = TimeUtils.convert(deviceInfo.getTimeCreated().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("zv");
            }
        });

        mesgBroadcaster.addListener((FitActivityListener) activity -> {
            if (activity != null &&
                    activity.getTimestamp() != null) {
                ret[0] = TimeUtils.convert(activity.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("in0");
            }
        });

        // Max timestamp listeners
        mesgBroadcaster.addListener((FitLapListener) lap -> {
            // Each listener in this group overwrites ret[1], so after parsing it holds the
            // timestamp of the last such message in stream order. For example, records at 1200
            // followed by a lap at 1100 leave 1100, until the file-end listener below raises it.
            if (lap.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(lap.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("am");
            }
        });

        mesgBroadcaster.addListener((FitRecordListener) record -> {
            if (record.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(record.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("jk0");
            }
        });

        mesgBroadcaster.addListener((FitSessionListener) session -> {
            if (session.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(session.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("ad0");
            }
        });

        mesgBroadcaster.addListener((FitWorkoutListener) workout -> {
            if (workout.getTime().getValue() != null) {
                ret[1] = TimeUtils.convert(workout.getTime().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("f91");
            }
        });

        mesgBroadcaster.addListener((FitSetListener) set -> {
            if (set.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(set.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("jv0");
            }
        });

        mesgBroadcaster.addListener((FitMonitoringListener) monitor -> {
            if (monitor.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(monitor.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("a71");
            }
        });

        mesgBroadcaster.addListener((FitHrvListener) hrv -> {
            if (hrv.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(hrv.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("g11");
            }
        });

        mesgBroadcaster.addListener((FitEventListener) event -> {
            if (event.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(event.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("x1");
            }
        });

        mesgBroadcaster.addListener((FitStressListener) stress -> {
            if (stress.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(stress.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("n11");
            }
        });

        mesgBroadcaster.addListener((FitSpo2Listener) spo2 -> {
            if (spo2.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(spo2.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("hr");
            }
        });

        mesgBroadcaster.addListener((FitSleepListener) sleep -> {
            if (sleep.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(sleep.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("as");
            }
        });

        mesgBroadcaster.addListener((FitStepListener) step -> {
            if (step.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(step.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("w70");
            }
        });

        mesgBroadcaster.addListener((FitBodyBatteryListener) bb -> {
            if (bb.getTimestamp() != null) {
                ret[1] = TimeUtils.convert(bb.getTimestamp().getValue(), TimeUnit.SECONDS, TimeUnit.SECONDS);
                triggered.add("a41");
            }
        });

        // Once a begin time is known, the end is at least begin + 30 in the same units; a later end
        // set earlier stays. For example, begin 1000 gives end 1030, or 1060 after a record at
        // 1060. A message delivered after this can still overwrite it.
        mesgBroadcaster.addListener((FitFileEndListener) fileEnd -> {
            if (ret[0] != -1) {
                ret[1] = Math.max(ret[1], ret[0] + 30);
                triggered.add("bc0");
            }
        });

        // Parse errors are caught and kept rather than thrown, so any timestamps the listeners
        // wrote before the failure survive.
        FitParseException failure = null;
        try {
            mesgBroadcaster.run(new ByteArrayInputStream(fileContents));
        } catch (FitParseException e) {
            failure = e;
            logger.error("Exception in FitFile parsing.", failure);
        }

        logger.debug("Listeners Triggered: ["
                + String.join(", ", triggered) + "]");

        // A parse failure voids the result only for uncompressed input. A compressed file that
        // fails mid-stream still returns what was gathered before the failure, for example begin
        // 1000 and end 1500 from a record. In both cases, both slots must have left -1.
        if ((failure == null || isCompressed)
                && ret[0] != -1 && ret[1] != -1) {
            return ret;
        }

        logger.warn("Create File Failed: failure=%s, ret[0]=%d, ret[1]=%d",
                failure == null ? "null" : failure.toString(),
                ret[0],
                ret[1]);
        return null;
    }

    /**
     * Verify the fit file has the appropriate fileId data.
     */
    public static boolean hasFileIdListener(final byte[] data) {
        // A fresh factory and broadcaster are created per call, so no listener state carries over
        // from one call to the next.
        FitMesgFactory fitMesgFactory = new FitMesgFactory();
        MesgBroadcaster mesgBroadcaster = new MesgBroadcaster(fitMesgFactory);
        final AtomicBoolean ret = new AtomicBoolean(false);
        mesgBroadcaster.addListener((FitFileTypeListener) fileType->
                ret.set(true));

        // Parse errors are swallowed, so the answer is true if a file-type message was delivered
        // before any failure and false otherwise.
        try {
            mesgBroadcaster.run(new ByteArrayInputStream(data));
        } catch (FitParseException ignored) {
        }

        return ret.get();
    }

    /**
     * Expects the header bytes, then the MAGIC_HEADER marker, then a zlib stream; the marker is
     * skipped without being checked. The result is the header followed by the inflated body: a
     * 29-byte prefix plus a stream that inflates to 3000 bytes gives 14 + 3000 = 3014 bytes. Input
     * shorter than 29 bytes makes copyOfRange throw.
     */
    public static byte[] inflate(final byte[] fileData)
            throws DataFormatException {
        // Keep the header, skip the marker after it and inflate the rest
        byte[] header = Arrays.copyOfRange(fileData, 0, HEADER_SIZE);
        byte[] body = Arrays.copyOfRange(fileData,
                HEADER_SIZE + MAGIC_HEADER.length,
                fileData.length);

        Inflater inflater = new Inflater();
        inflater.setInput(body,0, body.length);

        // Output is drained 1024 bytes at a time, with each chunk appended to header, so 3000
        // inflated bytes arrive as 1024, 1024 and 952.
        byte[] temp = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(temp);
            // No output while the inflater wants more input or a preset dictionary means the
            // stream ended early or cannot be read. The inflater is released before throwing, and
            // extractTimestamps turns the resulting DataFormatException into null.
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                inflater.end();
                throw new DataFormatException("Truncated compressed data");
            }
            // Trims to the bytes produced in this round, because temp is reused and may still hold
            // bytes from an earlier round past count.
            byte[] uncompressed = Arrays.copyOfRange(temp, 0, count);
            header = Bytes.concat(header, uncompressed);
        }

        // end() frees the Inflater's native memory, which is why the throwing path also calls it
        // before leaving.
        inflater.end();
        return header;
    }

    @Nullable
    public static FitFile parseFitFile(final long deviceId,
                                       final byte[] bytes,
                                       final boolean isCompressed) {
        // Inflation happens only inside extractTimestamps, so the FitFile below keeps the bytes as
        // passed, compressed or not.
        long[] timestamps = extractTimestamps(bytes,
                                                isCompressed,
                                                deviceId);
        if (timestamps == null) {
            // Validation failure
            return null;
        }

        // Begin and end are copied straight from the extracted pair, which extractTimestamps only
        // returns when neither is -1.
        final Timestamp timestamp = new Timestamp();
        timestamp.setBeginTimestamp(timestamps[0]);
        timestamp.setEndTimestamp(timestamps[1]);

        return new FitFile(bytes, deviceId, timestamp);
    }

    @Nullable
    public static FitFile parseFitFile(final long deviceId,
                                       final byte[] bytes) {
        // Treats the bytes as uncompressed, so any parse failure yields null.
        return parseFitFile(deviceId,
                            bytes,
                            false);
    }

    /***************************************************
     * DEBUGGING
     **************************************************/

    public static boolean writeTestFile(final File filesDir,
                                        final String fileName,
                                        final byte[] data) {
        // Writes into a TestFiles subdirectory of filesDir, creating it when absent; if it cannot
        // be created, nothing is written.
        File testPath = new File(filesDir, "TestFiles");
        boolean success = testPath.exists();
        if (!success) {
            success = testPath.mkdir();
        }

        if (success) {
            File testFile = new File(testPath, fileName);

            // An existing file with the same name is overwritten. Any error is logged rather than
            // thrown, and try-with-resources closes the stream.
            try (FileOutputStream out = new FileOutputStream(testFile)) {
                out.write(data);
            } catch (Throwable e) {
                logger.error("Error Creating TestFile", e);
            }
        }

        return false;
    }
}
