package com.garmin.health;

import static com.garmin.health.UsbFitExample.uint32;
import static com.garmin.health.UsbFitExample.uint8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.garmin.health.UsbFitExample.FitWriter;
import com.garmin.health.customlog.AccelerometerConfiguration;
import com.garmin.health.customlog.ActigraphyConfiguration;
import com.garmin.health.customlog.ActigraphyInstance;
import com.garmin.health.customlog.LegacyLoggingResult;
import com.garmin.health.customlog.LoggedAccelerometerData;
import com.garmin.health.customlog.LoggedActigraphyData;
import com.garmin.health.database.dtos.ActigraphyDto;
import com.garmin.health.database.dtos.EnhancedBBIDto;
import com.garmin.health.database.dtos.RawAccelerometerSample;
import com.garmin.health.licensing.LicenseProto;
import com.garmin.health.licensing.LicenseVerifier;
import com.garmin.health.proto.HSAProto;
import com.google.protobuf.ByteString;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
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

    @Test
    public void actigraphyFilesGiveDeduplicatedRowsInTheSyncResult() throws Exception {
        byte[] file = new FitWriter()
                .add(0, uint8(0, 4))
                .add(FitMessage2.MESG_NUM, epoch(1, T, 40))
                .add(FitMessage2.MESG_NUM, epoch(1, T + 60, 41))
                .add(FitMessage2.MESG_NUM, epoch(1, T + 60, 42))
                .add(FitMessage2.MESG_NUM, epoch(1, T, 43))
                .add(FitMessage2.MESG_NUM, epoch(2, T, 44))
                .add(FitMessage2.MESG_NUM, epoch(0, T + 120, 45))
                .add(FitMessage2.MESG_NUM, epoch(1, T + 120, 0xFFFFFFF0L))
                .bytes();
        // No licence has verified: the processor keeps actigraphy all the same, as the code says
        LegacyLoggingResult result = LoggedDataExample.syncActigraphy(feature -> false, file);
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
        List<EnhancedBBIDto> rows = LoggedDataExample.bbiRows(file);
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
        File logs = new File(context.getFilesDir(), AppLogger.LOGS_DIR);
        String sync = Files.readString(new File(logs, "sync.log").toPath());
        assertEquals(2, sync.split("synced 3 rows", -1).length - 1);
        assertTrue(Files.readString(new File(logs, "app.log").toPath()).contains("synced 3 rows"));
        assertTrue(ShadowLog.getLogsForTag("sync").stream().anyMatch(l -> l.msg.equals("synced 3 rows")));

        ((RollingFileAppender<?>) AppLogger.getLogger("sync").getAppender("file:sync")).rollover();
        assertTrue(new File(logs, "sync.1.gz").exists());
        AppLogger.Companion.removeLogger("sync", true);
        assertNull(AppLogger.getLogger("sync").getAppender("file:sync"));
        assertEquals(List.of("app.log"), List.of(logs.list()));
    }
}
