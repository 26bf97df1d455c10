package com.lorrenia.mema;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garmin.health.DeviceLayerTest;
import com.garmin.health.licensing.LicenseProto;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The wearable jobs as the page drives them. What lies behind the SDK's licence check starts
 * behind it: the device layer is built as the initializer builds it after a passing check.
 */
@RunWith(RobolectricTestRunner.class)
public class GmnJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the app, plays the page's lines, and returns what the start printed. */
    private static String session(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each line comes a moment after the last, as a person's would, so that the SDK's
        // background work (pairing, enabling data) runs in between; "#sleep MS" waits longer.
        new Start(new PrintStream(out, true)).run(new BufferedReader(new StringReader(String.join("\n", lines))) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                try {
                    Thread.sleep(line != null && line.startsWith("#sleep ") ? Long.parseLong(line.substring(7)) : 300);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                return line;
            }
        });
        return out.toString();
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private File data(String name) {
        return new File(app.getFilesDir(), "Web/svys/dta/" + name);
    }

    @After
    public void leaveTheSdk() {
        DeviceLayerTest.uninitialized();
        System.clearProperty("standin.watch.passkey");
    }

    @Test
    public void enablingMeetsTheLicenceCheckAndDisablingStopsTheService() throws Exception {
        DeviceLayerTest.uninitialized();
        String out = session("gmnEnb(true)", "gmnEnb(false)");
        assertTrue(out.contains("GMN_SVC(NOT STARTED)"));
        assertTrue(out.contains("Cannot connect to devices because the device SDK did not initialize"));
        assertTrue(out.contains("GMN_SVC(DESTROYED)"));
        assertTrue(new File(app.getFilesDir(), "Web/garmin_enb.js").exists());
        assertTrue(Host.service(GmnSvc.class) == null);
    }

    @Test
    public void scanFindsTheWatchAndListsItOnThePage() throws Exception {
        DeviceLayerTest.beginBehindLicence(app, feature -> true);
        String out = session("gmnEnb(true)", "gmnScanOff()", "gmnScanOn()", "wait 1");
        assertTrue(out.contains("dev.gmnShoDevs('<strong>Devices"));
        assertTrue(out.contains("Stand-in watch: C0:FF:EE:00:00:01"));
    }

    @Test
    public void pairingAsksForThePasskeyAndForgettingDropsTheWatch() throws Exception {
        DeviceLayerTest.beginBehindLicence(app, feature -> true);
        System.setProperty("standin.watch.passkey", "123456");
        String paired = session("gmnEnb(true)", "wait 1", "gmnPair(0)", "wait 1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String rest = session("wait 1", "gmnGetState()", "gmnForget(0)");
        assertTrue(paired.contains("GARMIN->authRequested"));
        assertTrue(rest.contains("dev.gmnSetState(1"));
        assertTrue(rest.contains("GARMIN->FORGET (Stand-in watch"));
    }

    @Test
    public void samplesOfLicensedTypesReachThePageTheFilesAndTheTotals() throws Exception {
        DeviceLayerTest.beginBehindLicence(app, feature -> feature != LicenseProto.RealTimeFeature.REAL_TIME_STEPS);
        String out = session("gmnEnb(true)", "wait 1", "gmnPair(0)", "wait 5", "gmnTglSns(8)", "wait 3");
        assertTrue(out.contains("dev.gmnSetDta('hr',"));
        assertTrue(out.contains("dev.gmnSetDta('acceleration','1.00')"));
        assertTrue(out.contains("'hr': { 'val': "));
        assertFalse(out.contains("dev.gmnSetDta('steps'"));
        assertTrue(data("garmin.sql").exists() && data("garmin.txt").exists() && data("garmin_cums.js").exists());
    }

    @Test
    public void triggersFireOnSamplesAndTheNotificationServiceTakesThem() throws Exception {
        DeviceLayerTest.beginBehindLicence(app, feature -> true);
        String out = session("ntf_on()", "gmnEnb(true)", "wait 1", "gmnPair(0)", "wait 1",
                "gmnSetTrg(\"hr\",\"50\",2,22000,1,10,-1,24,\">\")", "gmnShoTrgs(\"hr\",\"cb\")", "wait 3",
                "gmnHdeTrgs()", "gmnShoSnsState(1)", "gmnGetState()", "#sleep 1100");
        assertTrue(out.contains("gmn_mgr.trgCb({ 'trg_cnt': 2"));
        assertTrue(out.contains("dev.read_doc('svys/dta/gmn_alerts.js', 'mgr.load_fresh_garmin_alert')"));
        assertTrue(out.contains("dev.gmnSetSnsState(1, true)"));
        assertTrue(data("gmn_trg_log.txt").exists());
        // the scheduler's next run takes the trigger and notifies the user
        NtfSvc.enqueueWork(app, new Intent(app, Rcvr.class));
        Host.settle();
        String log = new String(Files.readAllBytes(data("log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("NTF_SVC.SND_MSG(survey_id=22000") && log.contains("is_trigger=true"));

        out = session("gmnFireTrg(\"hr\")", "gmnSetAlm()", "gmnClrTrgAlrt()", "gmnUnsetAllTrgs()");
        assertTrue(out.contains("gmnAlert = { 'dte_tme'"));
        assertFalse(data("gmn_trg_on.txt").exists());
    }
}
