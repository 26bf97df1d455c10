package com.garmin.health;

import static com.garmin.health.UsbFitExample.START;
import static com.garmin.health.UsbFitExample.uint32;
import static com.garmin.health.UsbFitExample.uint8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.garmin.health.database.dtos.FitFile;
import com.garmin.health.internal.InitArgs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UsbFitExampleTest {

    @Test
    public void fitTimeSpanOfPlainAndCompressedFile() {
        byte[] fit = UsbFitExample.activityFile();
        for (byte[] data : new byte[][]{fit, UsbFitExample.compress(fit)}) {
            FitFile file = UsbFitExample.timeSpan(7, data, data != fit);
            assertEquals(START, file.getTimestamp().getBeginTimestamp());
            // The end of the file keeps the last record's time, past begin + 30
            assertEquals(START + 60, file.getTimestamp().getEndTimestamp());
        }
    }

    @Test
    public void parseErrorVoidsOnlyAnUncompressedSpan() {
        byte[] fit = UsbFitExample.activityFile();
        byte[] cut = Arrays.copyOf(fit, fit.length - 10);
        assertNull(UsbFitExample.timeSpan(7, cut, false));
        // Compressed: the data read before the error counts, and the last record's time ends it
        byte[] compressedCut = UsbFitExample.compress(Arrays.copyOf(fit, fit.length - 2));
        FitFile file = UsbFitExample.timeSpan(7, compressedCut, true);
        assertEquals(START + 60, file.getTimestamp().getEndTimestamp());
        assertEquals(false, FitFileParser.hasFileIdListener(new UsbFitExample.FitWriter().add(20, uint32(253, START)).bytes()));
    }

    @Test
    public void activityRepairRebuildsTheFile() throws Exception {
        List<FitMessage> rebuilt = UsbFitExample.repair(UsbFitExample.activityFile());
        // file id, device info, the two records in order within two days, lap, session, activity
        assertEquals(List.of(0, 23, 20, 20, 19, 18, 34),
                rebuilt.stream().map(FitMessage::getMesgNum).collect(Collectors.toList()));
        assertEquals(Integer.valueOf(255), new ActivityMessage(rebuilt.get(0)).getManufacturer());
        assertEquals(60f, rebuilt.get(4).getFieldFloatValue(LapMessage.TOTAL_ELAPSED_TIME_FIELD, 0, FitMessage.MAIN_FIELD), 0);
        assertEquals(100f, rebuilt.get(4).getFieldFloatValue(LapMessage.TOTAL_DISTANCE_FIELD, 0, FitMessage.MAIN_FIELD), 0);
        // The session takes the sport of the recorded lap
        assertEquals(Short.valueOf((short) 1), rebuilt.get(5).getFieldShortValue(ProgressEvent.SPORT_FIELD, 0, FitMessage.MAIN_FIELD));
        assertEquals(Long.valueOf(START + 60), rebuilt.get(6).getTimestamp().getValue());
    }

    @Test
    public void typedMessagesAndCodeTablesReadTheirFieldsAndLabels() throws Exception {
        List<FitMessage> messages = UsbFitExample.decode(new UsbFitExample.FitWriter()
                .add(421, uint32(253, START), uint32(0, 1500000))
                .add(378, uint8(1, 2), uint8(2, 3), uint8(5, 15))
                .add(135, new long[]{1, 6, 132, 0x0050_FFFF_0028L})
                .bytes());
        SeaStateMessage seaState = new SeaStateMessage(messages.get(0));
        assertEquals(Long.valueOf(START), seaState.getTimestamp().getValue());
        assertEquals(1.5f, seaState.getWaveHeight(), 1e-6);
        AcuteLoadResults load = new AcuteLoadResults(messages.get(1));
        assertEquals(AcwrStatus.OPTIMAL, load.getStatus());
        assertEquals(FeedbackLevel.FEEDBACK_3, load.getStatusFeedback());
        assertEquals(1.5f, load.getRatio(), 1e-6);
        // An invalid value in an array reads as null
        assertArrayEquals(new Float[]{2.5f, null, 5f}, new BridgeInterCalibrationMessage(messages.get(2)).getBridgeArray());

        AntTimeoutLogMessage log = new AntTimeoutLogMessage();
        log.setDataByte(1, (byte) 7);
        assertEquals(2, log.getDataLength());
        assertEquals("INCREASED", AdjustmentLevel.getLabel(AdjustmentLevel.INCREASED));
        assertEquals(Short.valueOf(AdjustmentLevel.INVALID), AdjustmentLevel.fromLabel("increased"));
        assertEquals("CONFIG", ConfigState.nameOf(ConfigState.CONFIG));
        assertEquals(Integer.valueOf(ManufacturerIds.UNKNOWN), ManufacturerIds.idOf("ACME"));
        assertEquals("", SymptomFlags.nameOfSymptom(3L));
        assertEquals(1.0f, HalfFloatConverter.halfToFloat(0x3C00), 0);
    }

    @Test
    public void compressedTimestampRecordsTakeTheirTimeFromTheLastTimestamp() throws Exception {
        long last = START + 0x1A; // START is a multiple of 32
        List<FitMessage> messages = UsbFitExample.decode(new UsbFitExample.FitWriter()
                .add(20, uint32(253, last), uint8(3, 60))
                .add(20, uint8(3, 61))
                .raw(0x80 | 0x1C, 62, 0x80 | 0x02, 63) // offsets 28, then 2 (past a 32 s rollover)
                .bytes());
        assertEquals(Arrays.asList(last, null, START + 0x1C, START + 0x22),
                messages.stream().map(m -> m.getLongValue(FitMessage.TIMESTAMP_FIELD)).collect(Collectors.toList()));
        assertEquals(Long.valueOf(63), messages.get(3).getLongValue(3));
    }

    @Test
    public void decoderRejectsDataForAnUndefinedLocalMessage() {
        byte[] fit = new UsbFitExample.FitWriter().add(20, uint32(253, START)).bytes();
        fit[14] = 0x41; // the definition becomes local type 1, and the data record asks for 0
        assertThrows(FitParseException.class, () -> UsbFitExample.decode(fit));
    }

    private final List<FitFile> store = new CopyOnWriteArrayList<>();
    private File syncDirectory;

    @Before
    public void setUpSdk() throws Exception {
        // Behind the licence check: the device manager as the SDK's initializer leaves it
        new DeviceManager() {
        };
        syncDirectory = Files.createTempDirectory("sync").toFile();
        InitArgs args = new InitArgs.Builder().setSyncDirectory(syncDirectory).build();
        // the SDK's logs are set up first, as GarminHealth.initialize does
        Logger2.configure(RuntimeEnvironment.getApplication(), args);
        UsbFitExample.setUpUsbSync(args, store);
    }

    private static Intent usb(String action, UsbDevice device) {
        RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        return new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device);
    }

    private static UsbDevice plugIn(StandInUsbUnit unit, boolean garminMode) {
        UsbDevice device = unit.plugIn(garminMode);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /**
     * How long a test waits for the SDK's background work, by the wall clock, so that a slow
     * machine gets as long as it needs.
     */
    private static final long WAIT_NANOS = TimeUnit.SECONDS.toNanos(60);

    private static void await(List<String> events, String event) throws InterruptedException {
        for (long end = System.nanoTime() + WAIT_NANOS; !events.contains(event) && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(event + " in " + events, events.contains(event));
    }

    @Test
    public void usbAttachDetachAndReconnectOfAUnit() throws Exception {
        StandInUsbUnit unit = new StandInUsbUnit(3990001L);
        UsbDevice device = plugIn(unit, false);
        ActivityController<UsbFitExample.UsbActivity> controller = Robolectric.buildActivity(
                UsbFitExample.UsbActivity.class, usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, device));
        UsbFitExample.UsbActivity activity = controller.get();
        activity.acceptTransfer = false;
        controller.setup();
        await(activity.events, "attached 3990001");

        RuntimeEnvironment.getApplication().sendBroadcast(usb(UsbManager.ACTION_USB_DEVICE_DETACHED, device));
        await(activity.events, "detached");
        activity.acceptTransfer = true;
        controller.newIntent(usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, plugIn(unit, false)));
        await(activity.events, "completed");
        await(activity.events, "started");
        // each transfer event reaches the activity on the SDK's background pool, in no set order
        List<String> events = activity.events.stream().filter(e -> !e.startsWith("progress")).collect(Collectors.toList());
        assertEquals(List.of("attached 3990001", "detached", "reconnected 3990001"), events.subList(0, 3));
        assertEquals(Set.of("started", "completed"), Set.copyOf(events.subList(3, events.size())));
    }

    @Test
    public void garminModeUnitIsPingedStoppedAndMounted() throws Exception {
        ShadowLog.clear();
        Robolectric.buildActivity(UsbFitExample.UsbActivity.class,
                usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, plugIn(new StandInUsbUnit(1L), true))).setup();
        List<String> log = new CopyOnWriteArrayList<>();
        for (long end = System.nanoTime() + WAIT_NANOS; log.stream().noneMatch(m -> m.contains("Mount")) && System.nanoTime() < end; ) {
            Thread.sleep(10);
            log.clear();
            ShadowLog.getLogsForTag("AbstractUsbConnectionActivity").forEach(item -> log.add(item.msg));
        }
        assertTrue(log.toString(), log.contains("GARMIN MODE: Processed Mount Command! \n\tSent: SUCCESS!"));
    }

    @Test
    public void usbSyncDownloadsPersistsDeletesAndUploads() throws Exception {
        StandInUsbUnit unit = new StandInUsbUnit(3990002L);
        byte[] second = new UsbFitExample.FitWriter().add(0, uint8(0, 4), uint32(4, START + 3600)).bytes();
        unit.files().put("GARMIN/Activity/a.fit", UsbFitExample.activityFile());
        unit.files().put("GARMIN/Activity/b.fit", second);
        unit.files().put("GARMIN/Activity/c.fit", new byte[0]);
        unit.files().put("GARMIN/Settings/s.fit", second);
        File outbox = new File(syncDirectory, "outbox");
        outbox.mkdirs();
        Files.write(new File(outbox, "course.fit").toPath(), second);

        UsbFitExample.UsbActivity activity = Robolectric.buildActivity(UsbFitExample.UsbActivity.class,
                usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, plugIn(unit, false))).setup().get();
        await(activity.events, "completed");
        assertEquals(List.of(START, START + 3600), store.stream()
                .map(file -> file.getTimestamp().getBeginTimestamp()).collect(Collectors.toList()));
        // a file that transferred empty stays on the unit
        assertEquals(List.of("GARMIN/Activity/c.fit", "GARMIN/Settings/s.fit", "NewFiles/course.fit"), List.copyOf(unit.files().keySet()));
        assertFalse(new File(outbox, "course.fit").exists());
        // the last progress event may reach the activity after the completion, on another thread of the pool
        await(activity.events, "progress " + (UsbFitExample.activityFile().length + second.length));
    }

    @Test
    public void usbSyncReportsAFileItCannotPersist() throws Exception {
        StandInUsbUnit unit = new StandInUsbUnit(3990003L);
        unit.files().put("GARMIN/Activity/bad.fit", new byte[]{1, 2, 3});
        UsbFitExample.UsbActivity activity = Robolectric.buildActivity(UsbFitExample.UsbActivity.class,
                usb(UsbManager.ACTION_USB_DEVICE_ATTACHED, plugIn(unit, false))).setup().get();
        await(activity.events, "failed DATA_PERSISTENCE_ERROR");
        // Persisting comes before deleting, so the file stays on the unit
        assertTrue(unit.files().containsKey("GARMIN/Activity/bad.fit"));
    }
}
