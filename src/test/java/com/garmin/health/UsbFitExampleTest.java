package com.garmin.health;

import static com.garmin.health.UsbFitExample.START;
import static com.garmin.health.UsbFitExample.uint32;
import static com.garmin.health.UsbFitExample.uint8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.garmin.health.database.dtos.FitFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UsbFitExampleTest {

    @Test
    public void fitTimeSpanOfPlainAndCompressedFile() {
        byte[] fit = UsbFitExample.activityFile();
        for (byte[] data : new byte[][]{fit, UsbFitExample.compress(fit)}) {
            FitFile file = UsbFitExample.timeSpan(7, data, data != fit);
            assertEquals(START, file.getTimestamp().getBeginTimestamp());
            // The end of the file sets the end to begin + 30
            assertEquals(START + 30, file.getTimestamp().getEndTimestamp());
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
    public void decoderRejectsDataForAnUndefinedLocalMessage() {
        byte[] fit = new UsbFitExample.FitWriter().add(20, uint32(253, START)).bytes();
        fit[14] = 0x41; // the definition becomes local type 1, and the data record asks for 0
        assertThrows(FitParseException.class, () -> UsbFitExample.decode(fit));
    }
}
