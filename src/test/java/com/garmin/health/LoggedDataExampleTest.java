package com.garmin.health;

import static com.garmin.health.UsbFitExample.uint32;
import static com.garmin.health.UsbFitExample.uint8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garmin.health.UsbFitExample.FitWriter;
import com.garmin.health.bluetooth.PairingFailedException;
import com.garmin.health.bluetooth.StandInWatch;
import com.garmin.health.customlog.AccelerometerConfiguration;
import com.garmin.health.customlog.ActigraphyConfiguration;
import com.garmin.health.customlog.ActigraphyInstance;
import com.garmin.health.customlog.LegacyLoggingResult;
import com.garmin.health.customlog.LoggedAccelerometerData;
import com.garmin.health.customlog.LoggedActigraphyData;
import com.garmin.health.customlog.LoggingSyncListener;
import com.garmin.health.database.dtos.ActigraphyDto;
import com.garmin.health.database.dtos.EnhancedBBIDto;
import com.garmin.health.database.dtos.RawAccelerometerSample;
import com.garmin.health.licensing.LicenseProto;
import com.garmin.health.licensing.LicenseVerifier;
import com.garmin.health.proto.HSAProto;
import com.garmin.health.sync.SyncException;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.protobuf.ByteString;

import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import ch.qos.logback.core.rolling.RollingFileAppender;

@RunWith(RobolectricTestRunner.class)
public class LoggedDataExampleTest {
    /** 2024-01-01 00:00 UTC in Unix seconds, the logged-data messages' time. */
    private static final long T = 1704067200L;
    private final Context context = RuntimeEnvironment.getApplication();

    /** A logged actigraphy epoch: instance, start, duration, energy, zero crossings, time above. */
    private static long[][] epoch(int instance, long start, long zeroCrossings) {
        return new long[][]{uint8(0, instance), uint32(253, start), uint32(1, 60), uint32(2, 500),
                uint32(3, zeroCrossings), uint32(4, 12)};
    }

    /** A checker of the test's own that covers every feature, real-time and logged. */
    static final LicenseChecker EVERY_FEATURE = new LicenseChecker() {
        @Override public boolean isLicensed(LicenseProto.RealTimeFeature feature) { return true; }
        @Override public boolean isLicensed(LicenseProto.LoggingFeature feature) { return true; }
    };
    private final List<String> syncs = new CopyOnWriteArrayList<>();

    @After
    public void leave() {
        DeviceLayerTest.uninitialized();
    }

    /** Starts the SDK behind its licence check, pairs a fresh watch and lets it log for minutes. */
    private Device pairedWatchThatLogged(int minutes) throws Exception {
        ServiceLocator.getInstance().setConnectionManager(new StandInWatch());
        DeviceLayerTest.beginBehindLicence(context, EVERY_FEATURE);
        DeviceManager.getDeviceManager().addLoggingSyncListener(new LoggingSyncListener() {
            @Override public void onSyncStarted(Device d) { syncs.add("started"); }
            @Override public void onSyncProgress(Device d, int records) { syncs.add("progress " + records); }
            @Override public void onSyncComplete(Device d) { syncs.add("complete"); }
            @Override public void onSyncFailed(Device d, SyncException e) { syncs.add("failed"); }
        });
        SettableFuture<Device> paired = SettableFuture.create();
        ServiceExample.pairFirstFound(DeviceManager.getDeviceManager(), new PairingCallback() {
            @Override public void pairingSucceeded(Device device) { paired.set(device); }
            @Override public void pairingFailed(PairingFailedException e) { paired.setException(e); }
            @Override public void authRequested(AuthCompletion completion) { }
            @Override public void authTimeout() { }
        });
        Device watch = ServiceExampleTest.await(paired);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        return watch;
    }

    @Test
    public void whatAPairedWatchLoggedIsDownloadedKeptAndRead() throws Exception {
        Device watch = pairedWatchThatLogged(3);
        ListenableFuture<LegacyLoggingResult> download = LoggedDataExample.download(DeviceManager.getDeviceManager(), watch);
        assertTrue(watch.isDownloadingLoggedData());
        // told connected again meanwhile, as the SDK's reconnect after the watch's setup does
        ServiceLocator.getInstance().getConnectionManager().reconnect(StandInWatch.ADDRESS);
        LegacyLoggingResult rows = ServiceExampleTest.await(download);
        assertFalse(watch.isDownloadingLoggedData());

        // An epoch a minute for each of the watch's three actigraphy configurations
        List<LoggedActigraphyData> actigraphy = LoggedDataExample.actigraphyRows(rows);
        assertEquals(9, actigraphy.size());
        for (ActigraphyInstance instance : ActigraphyInstance.values()) {
            List<LocalDateTime> starts = actigraphy.stream().filter(row -> row.getInstance() == instance)
                    .map(LoggedActigraphyData::getStartTimestamp).toList();
            assertEquals(List.of(starts.get(0), starts.get(0).plusMinutes(1), starts.get(0).plusMinutes(2)), starts);
        }
        assertEquals(actigraphy.get(0).getStartTimestamp().plusMinutes(1), actigraphy.get(0).getEndTimestamp());
        // and every beat of its heart, at 60 to 79 a minute, across the three minutes
        List<EnhancedBBIDto> beats = rows.getEnhancedBBIList();
        assertTrue(beats.stream().allMatch(beat -> beat.getTime() >= 759 && beat.getTime() <= 1000));
        long span = beats.get(beats.size() - 1).getUnixTimestamp() - beats.get(0).getUnixTimestamp() + beats.get(0).getTime();
        assertTrue(span > 179_000 && span <= 180_000);

        int records = 9 + beats.size();
        assertEquals("started", syncs.get(0));
        assertEquals(List.of("progress " + records, "complete"), syncs.subList(3, 5));
        // The watch deleted what was downloaded: a second download keeps nothing twice
        assertEquals(9, ServiceExampleTest.await(LoggedDataExample.download(DeviceManager.getDeviceManager(), watch))
                .getActigraphyList().size());
    }

    @Test
    public void aDownloadFailsWhenTheWatchGoesMidway() throws Exception {
        Device watch = pairedWatchThatLogged(2);
        ListenableFuture<Void> download = watch.downloadLoggedData();
        ServiceLocator.getInstance().getConnectionManager().disconnect(StandInWatch.ADDRESS);
        ServiceExampleTest.await(download::isDone);
        ExecutionException failure = assertThrows(ExecutionException.class, download::get);
        assertTrue(failure.getCause() instanceof SyncException);
        assertEquals(List.of("started", "failed"), syncs);
        assertFalse(watch.isDownloadingLoggedData());
        Boolean[] kept = new Boolean[1];
        DeviceManager.getDeviceManager().hasLoggedData(StandInWatch.ADDRESS, logged -> kept[0] = logged);
        assertFalse(kept[0]);
    }

    /** Runs logged-data files through the download's processors, as the licence allows. */
    private static LegacyLoggingResult processed(LicenseChecker licence, byte[] file) throws Exception {
        List<FileProcessor> processors = AbstractDevice.processors(LoggedDataExample.MAC, licence);
        AbstractDevice.process(file, processors);
        LegacyLoggingResult result = new LegacyLoggingResult();
        processors.forEach(processor -> processor.populateSyncResult(result));
        return result;
    }

    @Test
    public void actigraphyFilesGiveDeduplicatedRowsAndUnlicensedBbiIsDropped() throws Exception {
        byte[] file = new FitWriter()
                .add(0, uint8(0, 4))
                .add(FitMessage2.MESG_NUM, epoch(1, T, 40))
                .add(FitMessage2.MESG_NUM, epoch(1, T + 60, 41))
                .add(FitMessage2.MESG_NUM, epoch(1, T + 60, 42))
                .add(FitMessage2.MESG_NUM, epoch(1, T, 43))
                .add(FitMessage2.MESG_NUM, epoch(2, T, 44))
                .add(FitMessage2.MESG_NUM, epoch(0, T + 120, 45))
                .add(FitMessage2.MESG_NUM, epoch(1, T + 120, 0xFFFFFFF0L))
                .add(FitMessage.BBI_MESG_NUM, uint32(253, T), new long[]{1, 2, 132, 800})
                .bytes();
        // No licence has verified: actigraphy is kept all the same, as the code says; BBI is not
        LegacyLoggingResult result = processed(feature -> false, file);
        assertTrue(result.getEnhancedBBIList().isEmpty());
        result = LoggedDataExample.acrossProcesses(result, LegacyLoggingResult.CREATOR);

        List<ActigraphyDto> rows = result.getActigraphyList();
        assertEquals(3, rows.size());
        assertEquals(List.of(40, 41, 44), rows.stream().map(ActigraphyDto::getZeroCrossingCount).toList());
        assertEquals((T + 60) * 1000, rows.get(1).getUnixStartTimestamp());
        assertEquals((T + 120) * 1000, rows.get(1).getUnixEndTimestamp());
        LoggedActigraphyData row = LoggedDataExample.actigraphyRows(result).get(2);
        assertEquals(ActigraphyInstance.ACTIGRAPHY_2, row.getInstance());
        assertEquals(LocalDateTime.ofEpochSecond(T + 60, 0, ZoneOffset.UTC), row.getEndTimestamp());
        assertEquals(500, row.getTotalEnergy());
        assertEquals(12f, row.getTimeAboveThreshold(), 0f);
    }

    @Test
    public void bbiValuesGiveTimedRowsWithTheirStatus() throws Exception {
        // 800 ms; 810 ms flagged; a flagged gap, skipped; a 2000 ms gap
        long values = 800 | (long) ((1 << 14) | 810) << 16 | (long) ((3 << 14) | 500) << 32 | (long) ((1 << 15) | 2000) << 48;
        byte[] file = new FitWriter()
                .add(0, uint8(0, 4))
                .add(FitMessage.BBI_MESG_NUM, uint32(253, T), new long[]{0, 2, 132, 250}, new long[]{1, 8, 132, values})
                .bytes();
        List<EnhancedBBIDto> rows = processed(EVERY_FEATURE, file).getEnhancedBBIList();
        assertEquals(3, rows.size());
        assertEquals(List.of(T * 1000 + 250, T * 1000 + 1060, T * 1000 + 3060),
                rows.stream().map(EnhancedBBIDto::getUnixTimestamp).toList());
        assertEquals(List.of(800, 810, 2000), rows.stream().map(EnhancedBBIDto::getTime).toList());
        assertEquals(List.of(0, 1, 2), rows.stream().map(EnhancedBBIDto::getStatusValue).toList());
    }

    @Test
    public void accelerometerRowsAreResampledAcrossTheirGaps() throws Exception {
        long t0 = T * 1000;
        List<LoggedAccelerometerData> rows = LoggedDataExample.accelerometerRows(List.of(
                new RawAccelerometerSample(t0, 0f, 0f, 10f, null),
                new RawAccelerometerSample(t0 + 40, 0f, 4f, 30f, 1f),
                new RawAccelerometerSample(t0 + 1000, 0f, 8f, 0f, 1f)), 20, 100);
        LocalDateTime start = LocalDateTime.ofEpochSecond(T, 0, ZoneOffset.UTC);
        assertEquals(List.of(start, start.plusNanos(20_000_000), start.plusNanos(40_000_000), start.plusSeconds(1)),
                rows.stream().map(LoggedAccelerometerData::getTimestamp).toList());
        assertEquals(List.of(0f, 2f, 4f, 8f), rows.stream().map(LoggedAccelerometerData::getXValue).toList());
        assertEquals(20f, rows.get(1).getYValue(), 0f);
        // an axis the watch did not read counts as -1
        assertEquals(0f, rows.get(1).getZValue(), 0f);
    }

    @Test
    public void configurationsCrossProcessesAndJson() {
        HSAProto.HSAActigraphyConfig fromWatch = HSAProto.HSAActigraphyConfig.newBuilder()
                .setZcrossThresholdMg(50).setTatThresholdMg(60).setEnergyThresholdMg(70).setFilterBeforeMag(true)
                .addFilter(HSAProto.HSAActigraphyConfig.IIRFilter.newBuilder().setA1(1).setA2(2).setB0(3).setB1(4).setB2(5))
                .build();
        ActigraphyConfiguration config = new ActigraphyConfiguration(fromWatch);
        for (ActigraphyConfiguration copy : List.of(LoggedDataExample.acrossProcesses(config, ActigraphyConfiguration.CREATOR),
                LoggedDataExample.throughJson(config, ActigraphyConfiguration.class))) {
            assertEquals(Integer.valueOf(50), copy.getZeroCrossingThreshold());
            assertEquals(Integer.valueOf(60), copy.getTimeAboveThreshold_threshold());
            assertEquals(Integer.valueOf(70), copy.getEnergyThreshold());
            assertEquals(Boolean.TRUE, copy.getFilterBeforeMagnitude());
            assertEquals(List.of(1f, 2f, 3f, 4f, 5f), List.of(copy.getIirFilterSpecificationList().get(0).getA1(),
                    copy.getIirFilterSpecificationList().get(0).getA2(), copy.getIirFilterSpecificationList().get(0).getB0(),
                    copy.getIirFilterSpecificationList().get(0).getB1(), copy.getIirFilterSpecificationList().get(0).getB2()));
        }
        // unset thresholds and flag stay unset across a parcel
        ActigraphyConfiguration blank = LoggedDataExample.acrossProcesses(
                ActigraphyConfiguration.CREATOR.createBlankActigraphyConfiguration(), ActigraphyConfiguration.CREATOR);
        assertNull(blank.getZeroCrossingThreshold());
        assertNull(blank.getFilterBeforeMagnitude());
        assertTrue(blank.getIirFilterSpecificationList().isEmpty());
        assertFalse(LoggedDataExample.acrossProcesses(new AccelerometerConfiguration(false),
                AccelerometerConfiguration.CREATOR).getAccelerometerCanSleep());
        assertTrue(LoggedDataExample.throughJson(new AccelerometerConfiguration(true),
                AccelerometerConfiguration.class).getAccelerometerCanSleep());
    }

    private String refusal(LicenseProto.License licence) throws Exception {
        DeviceLayerTest.uninitialized();
        try {
            GarminHealth.initialize(context, Base64.encodeToString(licence.toByteArray(), Base64.DEFAULT)).get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof GarminHealthInitializationException);
            return e.getCause().getMessage();
        }
        return null;
    }

    @Test
    public void licenceThatExpiredOrIsNotSignedIsRefusedAndItsFeaturesRead() throws Exception {
        LicenseProto.License licence = LicenseProto.License.newBuilder()
                .addEnabledRealTimeFeatures(LicenseProto.RealTimeFeature.REAL_TIME_HEART_RATE)
                .addEnabledLoggingFeatures(LicenseProto.LoggingFeature.LOGGING_ENHANCED_BBI)
                .setSignature(ByteString.copyFrom(new byte[256])).build();
        assertTrue(refusal(licence.toBuilder().setExpiration(System.currentTimeMillis() - 1000).build()).endsWith("(5)"));
        assertTrue(refusal(licence.toBuilder().setExpiration(System.currentTimeMillis() + 86_400_000).build()).endsWith("(2)"));
        assertFalse(GarminHealth.isInitialized());
        // A refused licence grants nothing
        assertFalse(((LicenseChecker) feature -> true).isLicensed(LicenseProto.LoggingFeature.LOGGING_ENHANCED_BBI));
        assertFalse(LicenseVerifier.getInstance().hasLoggingFeatures());

        LicenseProto.License read = LicenseProto.License.parseFrom(licence.toByteString());
        assertEquals(List.of(LicenseProto.RealTimeFeature.REAL_TIME_HEART_RATE), read.getEnabledRealTimeFeaturesList());
        assertEquals(List.of(LicenseProto.LoggingFeature.LOGGING_ENHANCED_BBI), read.getEnabledLoggingFeaturesList());
    }

    @Test
    public void logsGoToLogcatAndRollingFilesAndAreRemovedWithThem() throws Exception {
        LoggedDataExample.logSync(context, "synced 3 rows");
        // the SDK's own lines go to the same logs
        Logger2.getLogger(LoggedDataExample.class).info("kept %d rows", 3);
        File logs = new File(context.getFilesDir(), AppLogger.LOGS_DIR);
        String sync = Files.readString(new File(logs, "sync.log").toPath());
        assertEquals(2, sync.split("synced 3 rows", -1).length - 1);
        String app = Files.readString(new File(logs, "app.log").toPath());
        assertTrue(app.contains("synced 3 rows") && app.contains("LoggedDataExample - kept 3 rows"));
        assertTrue(ShadowLog.getLogsForTag("sync").stream().anyMatch(l -> l.msg.equals("synced 3 rows")));

        ((RollingFileAppender<?>) AppLogger.getLogger("sync").getAppender("file:sync")).rollover();
        assertTrue(new File(logs, "sync.1.gz").exists());
        AppLogger.Companion.removeLogger("sync", true);
        assertNull(AppLogger.getLogger("sync").getAppender("file:sync"));
        assertEquals(List.of("app.log"), List.of(logs.list()));
    }
}
