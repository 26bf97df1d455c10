package com.lorrenia.mema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import studyserver.StudyServer;

/** The app's jobs, each from the start as a user reaches it: Splash, Main, then the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    Application app;
    ActivityController<Main> main;
    SysCalls js;
    StudyServer svr;

    @Before
    public void start() throws Exception {
        Main._env = null;
        Defs.MBL_COD = "0000";
        app = RuntimeEnvironment.getApplication();
        Host.reset();
        svr = new StudyServer(Files.createTempDirectory("svr").toFile(), 0);
        shadowOf(app).grantPermissions(Perms.all);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Host.advance(2);
        main = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup();
        Host.settle();
        js = (SysCalls) shadowOf((WebView) main.get().findViewById(R.id.webView)).getJavascriptInterface("Android");
    }

    @After
    public void stop() throws Exception {
        svr.stop();
        try (java.util.stream.Stream<java.nio.file.Path> p = Files.walk(svr.root.toPath())) {
            p.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    final StringBuilder loaded = new StringBuilder();

    // all the page got since the start: URLs and javascript: the app loaded into the WebView
    String page() { Host.settle(); for (String l : Host.loaded()) loaded.append(l).append('\n'); return loaded.toString(); }
    File fil(String p) { return new File(app.getFilesDir(), "Web/" + p); }
    static String txt(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8); }
    static void put(File f, String s) throws Exception { f.getParentFile().mkdirs(); Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8)); }

    // runs the app until cond holds: work on other threads (uploads, the location service's
    // once-a-second request) ends in the main looper; half a minute at least, for slow machines
    static void until(BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 1200 && !cond.getAsBoolean(); i++) { Thread.sleep(25); Host.settle(); }
        assertTrue(cond.getAsBoolean());
    }

    @Test
    public void startOpensMainWithCodsPageAndBridge() {
        assertNotNull(js);
        assertTrue(page(), page().contains("Web/cods.html"));
        assertTrue(fil("dev.js").exists());
    }

    @Test
    public void splashWithoutLocationAsksAndCloses() {
        shadowOf(app).denyPermissions(Perms.all);
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(Perms.all.length, shadowOf(s).getLastRequestedPermission().requestedPermissions.length);
        s.onRequestPermissionsResult(0, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {-1});
        assertTrue(s.isFinishing());
    }

    @Test
    public void studyCodeAndServerLastARestart() throws Exception {
        js.writeCods("12345678", svr.url(), "DE", false);
        assertTrue(page().contains("dev.prc_mbl_cods_cb(dev.codChg)"));
        js.setLanguage("german");
        assertEquals("12345678," + svr.url() + ",DE,german", txt(fil("cods.txt")));
        assertTrue(txt(fil("svys/mbl_cod.js")).contains("dev.mbl_cod='12345678'"));
        Defs.MBL_COD = "0000"; Defs.MBL_URL = "";
        Main._env = null;
        Robolectric.buildActivity(Main.class).setup();
        assertEquals("12345678", Defs.MBL_COD);
        assertEquals(svr.url(), Defs.MBL_URL);
        assertEquals("DE", Defs.MBL_URN);
    }

    @Test
    public void filesReadWriteListRemove() throws Exception {
        js.str_to_fil("svys/dta/a.txt", "one");
        js.str_to_fil("svys/dta/a.txt", "two", true);
        assertEquals("onetwo", js.read("svys/dta/a.txt", "cb"));
        assertTrue(page().contains("cb(\"onetwo\")"));
        js.mkdir("svys/new");
        assertTrue(fil("svys/new").isDirectory());
        js.str_to_fil("svys/new/1.2.js", "x");
        js.str_to_fil("svys/new/b.txt", "x");
        assertEquals("1.2.js", js.lst_fils("svys/new", "", "instance", "ls"));
        assertTrue(page().contains("ls(\"1.2.js\")"));
        js.lstAll("svys/new", "all");
        assertTrue(page().matches("(?s).*all\\(\"[^\"]*svys/new/b.txt.*"));
        js.rm_fils("svys/new", ".*\\.js", "gone");
        assertFalse(fil("svys/new/1.2.js").exists());
        assertTrue(page().contains("gone("));
        js.rm_fil("svys/new/b.txt");
        assertFalse(fil("svys/new/b.txt").exists());
        js.rm_all("svys");
        assertTrue(fil("svys/dta/a.txt").exists());
        assertFalse(fil("svys/index.html").exists());
        put(new File(app.getCacheDir(), "c.txt"), "c");
        js.clrCsh(true);
        assertFalse(new File(app.getCacheDir(), "c.txt").exists());
    }

    @Test
    public void downloadChecksSizeAndRestores() throws Exception {
        put(svr.file("svys/p.html"), "<p>new</p>");
        js.str_to_fil("svys/p.html", "old");
        js.urlToFile(svr.url() + "/svys/p.html", "svys/p.html", 10);
        assertEquals("<p>new</p>", txt(fil("svys/p.html")));
        assertTrue(page().contains("rdr.res=1"));
        put(svr.file("svys/p.html"), "<p>newer</p>");
        js.urlToFile(svr.url() + "/svys/p.html", "svys/p.html", 10);
        assertEquals("<p>new</p>", txt(fil("svys/p.html")));
        assertTrue(page().contains("rdr.res=-1"));
        // a download of unknown size that fails keeps the file there
        js.urlToFile(svr.url() + "/svys/gone.html", "svys/p.html", 0);
        assertEquals("<p>new</p>", txt(fil("svys/p.html")));
        fil("svys/svys.css").delete();
        js.urlToFile("https://any/pubs/0000/svys/svys.css", "svys/svys.css", 0);
        assertTrue(fil("svys/svys.css").length() > 0);
    }

    @Test
    public void uploadsReachTheServerAndCallBack() throws Exception {
        js.str_to_url("a,b", svr.url() + "/upl.php", "sns", "dev.upl_str()");
        until(() -> page().contains("dev.upl_str()"));
        assertEquals("a,b", txt(svr.file("upl.php/data")));
        assertEquals("sns", txt(svr.file("upl.php/parameters")));
        js.str_to_fil("svys/dta/garmin.sql", "insert;");
        js.fil_to_url("svys/dta/garmin.sql", svr.url() + "/upl.php", "gmn", "dev.upl_fil()");
        until(() -> page().contains("dev.upl_fil()"));
        assertFalse(fil("svys/dta/garmin.sql").exists());
        File[] got = svr.file("upl.php").listFiles((d, n) -> n.matches("garmin\\.\\d+\\.sql"));
        assertEquals(1, got.length);
        assertEquals("insert;", txt(got[0]));
    }

    @Test
    public void backupAndRestoreByStudyCode() throws Exception {
        js.str_to_fil("svys/dta/r.txt", "answers");
        js.backup("svys/dta", "");
        File[] pub = new File(js.filMgr.get_pth("/mema/backup")).listFiles();
        assertEquals("answers", txt(new File(pub[0], "r.txt")));
        js.backup_mbl_cod();
        js.str_to_fil("svys/dta/r.txt", "changed");
        js.rm_all("svys/dta", true, "0000");
        assertEquals("answers", txt(fil("svys/dta/r.txt")));
        js.backup_all("svys/dta", "", "|", "dev.bck_done()");
        assertTrue(page().contains("dev.bck_done()"));
        assertTrue(fil("svys/dta/sensor_list.txt").exists());
    }

    // a survey window open now; then the repeating alarm Main set fires (the host's RTC clock
    // does not move with the looper's, so the test fires it)
    void due(int svy) {
        long now = System.currentTimeMillis() / 1000;
        js.str_to_fil("svys/index.html", "<html></html>");
        js.setNtfs("1/1/2026 10:00:00;" + (now - 5) + ";" + (now + 3600) + ";" + svy + ";3;600");
        assertTrue(page().contains("dev.setNtfsCb()"));
        android.app.AlarmManager am = app.getSystemService(android.app.AlarmManager.class);
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        Host.settle();
    }

    @Test
    public void dueSurveyShowsTheAlertInTheForeground() throws Exception {
        js.ntf_on();
        due(7);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.ok).performClick();
        assertTrue(page().contains("dev.run_svy(7, "));
        js.ntf_off();
        assertEquals("false", txt(fil("svys/dta/ntf_state.txt")));
    }

    @Test
    public void dueSurveyIsNotifiedInTheBackground() throws Exception {
        main.pause().stop();
        Host.importance(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        due(8);
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        assertTrue(txt(fil("svys/dta/ntf.log")).startsWith("8~"));
        Host.tap(main, shadowOf(nm).getActiveNotifications()[0].getId());
        assertTrue(page().contains("svys/index.html?svy_id=8"));
    }

    @Test
    public void pushPostsItsNotification() throws Exception {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, FirebaseMessagingService.class);
        push.putExtra("act", "mema_notify").putExtra("survey_id", "9").putExtra("title", "Hello").putExtra("message", "Time for survey 9");
        app.startService(push);
        Host.settle();
        android.app.Notification n = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Time for survey 9", shadowOf(n).getContentText());
        assertTrue(txt(fil("svys/dta/ntf.log")).contains("~remote~receive~Time for survey 9~Hello~"));
    }

    @Test
    public void deepLinksSetTheStudyOpenASurveyOrAreKept() throws Exception {
        Host.link(main, "https://study.example/deeplink/app_install.php?mbl_cod=00123&svr_cod=DE");
        assertTrue(txt(fil("cods.txt")).startsWith("00123,"));
        // quoted, so that the page gets the code as written
        assertTrue(page().contains("dev.setDeeplink('00123','DE');"));
        js.str_to_fil("svys/index.html", "<html></html>");
        Host.link(main, "https://study.example/deeplink/qrcode.php?svy_id=5");
        assertTrue(page().contains("svys/index.html?svy_id=5"));
        // a code without a survey opens the surveys
        Host.link(main, "https://study.example/deeplink/qrcode.php");
        assertTrue(page().contains("svys/index.html\n"));
        Host.link(main, "https://study.example/deeplink/consent.php?step=2");
        assertTrue(txt(fil("svys/dta/deeplink.js")).startsWith("dev.deeplink = {"));
        assertTrue(txt(fil("svys/dta/deeplink.js")).contains("step=2"));
    }

    @Test
    public void backStepsBackInThePagesAndLinksOpenAsWritten() throws Exception {
        WebView wv = main.get().findViewById(R.id.webView);
        shadowOf(wv).setCanGoBack(true);
        main.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        main.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(main.get().isFinishing());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "mailto:Study@Example.org?subject=Week%202");
        assertEquals("mailto:Study@Example.org?subject=Week%202", shadowOf(main.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void restartBroadcastStartsEachNamedService() {
        String[][] named = { {"restart_audio", "AudSvc"}, {"restart_ntf", "NtfSvc"}, {"restart_ntf_bg", "NtfBgSvc"},
            {"restart_sensors", "SnsSvc"}, {"restart_location", "LocationService"} };
        for (String[] n : named) {
            app.sendBroadcast(new Intent("com.lorrenia.mema.RstSvc").setPackage(app.getPackageName()).putExtra("action", n[0]));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(n[0], "com.lorrenia.mema." + n[1], shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void restOfTheBridge() throws Exception {
        js.sve_sms_log(3, 1, "+15550100", "see you");
        assertEquals("3~1~+15550100~see you|", txt(fil("svys/dta/sms.log")));
        js.sve_call_log(4, 2, "+15550101", "Ann");
        assertEquals("4~2~+15550101~Ann|", txt(fil("svys/dta/calls.log")));
        js.get_prms("prms");
        assertTrue(page().contains("prms({ rec_aud: true,loc_crs: true,loc_fne: true,cam: true,"));
        js.sho_tst("saved");
        Host.settle();
        assertEquals("saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        js.launchApp("https://example.org/x");
        assertEquals("https://example.org/x", shadowOf(app).getNextStartedActivity().getDataString());
        js.launchAppByNme("org.example.absent");
        assertEquals("market://details?id=org.example.absent", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("1970-01-02", js.secToDte(86400));
        assertTrue(js.secToSql(86400).startsWith("1970-01-02 00:00:00"));
        assertEquals(Dte.tme(3600), js.secToTme(3600));
        js.log("hello from the page");
        assertTrue(txt(fil("svys/dta/log.txt")).contains("JS: hello from the page"));
        js.enb_fontreset(true);
        Host.settle();
        WebView wv = main.get().findViewById(R.id.webView);
        assertEquals(100, wv.getSettings().getTextZoom());
        assertEquals("true", txt(fil("svys/dta/fontreset.txt")));
        js.str_to_fil("svys/index.html", "<html></html>");
        js.goto_svys();
        assertTrue(page().contains("Web/svys/index.html"));
        js.goto_url("svys/dta/fontreset.txt");
        assertTrue(page().contains("\nfile://" + fil("svys/dta/fontreset.txt")));
        js.reload();
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        assertFalse(js.locationCheckPermissions());
        js.showLocationDisclosureActivity();
        assertEquals(LocationDisclosureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraShotsLandInDataWithOrWithoutPermission() throws Exception {
        js.tke_vid("v1.mp4", "vidCb");
        Host.shot(main.get(), true);
        assertTrue(java.util.Arrays.equals(app.getAssets().open("Web/svys/imgs/no_cam.mp4").readAllBytes(), Files.readAllBytes(fil("svys/dta/v1.mp4").toPath())));
        assertTrue(page().contains("vidCb(true)"));
        js.tke_vid("v2.mp4", "vidCb");
        Host.shot(main.get(), false);
        assertTrue(page().contains("vidCb(false)"));
        js.urlToFile("https://any/pubs/0000/svys/imgs/no_cam.jpg", "svys/imgs/no_cam.jpg", 0);
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        js.cap_img("p2.jpg", "imgCb");
        assertEquals(txt(fil("svys/imgs/no_cam.jpg")), txt(fil("svys/dta/p2.jpg")));
        assertTrue(page().contains("imgCb(true)"));
    }

    // a fix from the phone's GPS; the service asks for the current location once a second
    void fix(double lat, double lng, float acr) throws Exception {
        Host.fix(lat, lng, acr);
        until(() -> page().contains("lat: " + lat + ",lng: " + lng + ",src: \"gps\",acr: " + acr));
    }

    @Test
    public void locationFixesReachThePageAndItsFiles() throws Exception {
        js.ntf_on();
        js.add_geo_fences("{\"geo_fncs\":[{\"lat\":42.1,\"lng\":-71.1,\"rdi\":100,\"max_cnt\":1,\"max_uni\":\"day\",\"svy_id\":4,\"min_tme\":5,\"mod\":\"both\"}]}");
        Host.settle();
        fix(42.0, -71.0, 50);
        fix(42.001, -71.0, 10);
        assertTrue(page().contains("loc_use: { lat: 42.0,lng: -71.0,src: \"gps\",acr: 50.0"));
        assertTrue(txt(fil("svys/dta/location.sql")).contains("insert into location"));
        assertTrue(txt(fil("svys/dta/geofences.txt")).matches("(?s).*42.1, -71.1, 42, -71, 1385\\d\\..*"));
        js.get_loc();
        assertTrue(page().lastIndexOf("dev.chg_loc") > page().lastIndexOf("dev.prx_to_js"));
        js.enbLocToast(true);
        js.getLocToast();
        assertTrue(page().contains("dev.setLocToast(true);"));
        js.del_geo_fnc("{\"geo_fncs\":[{\"lat\":42.1,\"lng\":-71.1,\"rdi\":100,\"max_cnt\":1,\"max_uni\":\"day\",\"svy_id\":4,\"min_tme\":5,\"mod\":\"both\"}]}");
        Host.settle();
        fil("svys/dta/geofences.txt").delete();
        fix(42.01, -71.0, 5);
        assertFalse(fil("svys/dta/geofences.txt").exists());
        js.dsb_loc();
        Host.settle();
    }

    @Test
    public void oneFenceFromItsPointIsAdded() throws Exception {
        js.add_geo_fnc(48.85f, 2.35f);
        Host.settle();
        Host.fix(48.86, 2.35, 5);
        until(() -> fil("svys/dta/geofences.txt").exists());
        assertTrue(txt(fil("svys/dta/geofences.txt")).matches("(?s).*48.8\\d*, 2.3\\d*, 48.86, 2.35, 11\\d\\d\\..*"));
    }

    @Test
    public void locationToastFollowsThePage() throws Exception {
        js.enbLocToast(true);
        Host.settle();
        Host.fix(48.86, 2.35, 5);
        until(() -> "Lat: 48.8600, Long: 2.3500".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        js.enbLocToast(false);
        org.robolectric.shadows.ShadowToast.reset();
        Host.fix(48.87, 2.35, 5);
        assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount());
    }

    @Test
    public void locationServiceStartedAgainRunsWithWhatItSaved() throws Exception {
        js.add_geo_fences("{\"geo_fncs\":[{\"lat\":42.1,\"lng\":-71.1,\"rdi\":100,\"max_cnt\":1,\"max_uni\":\"day\",\"svy_id\":4,\"min_tme\":5,\"mod\":\"both\"}]}");
        // fences added and deleted later are kept too
        js.add_geo_fnc(fence(43.0, -71.0, 6));
        js.del_geo_fnc(fence(42.1, -71.1, 4));
        Host.settle();
        LocationService old = Host.service(LocationService.class);
        Host.kill("LocationService");
        LocationService svc = Host.service(LocationService.class);
        assertTrue(svc != null && svc != old);
        assertNotNull(shadowOf(svc).getLastForegroundNotification());
        Host.fix(42.0, -71.0, 5);
        until(() -> fil("svys/dta/geofences.txt").exists());
        assertTrue(txt(fil("svys/dta/geofences.txt")).contains("43, -71, 42, -71, "));
        assertFalse(txt(fil("svys/dta/geofences.txt")).contains("42.1, -71.1, "));
    }

    static String fence(double lat, double lng, int svy) {
        return "{\"geo_fncs\":[{\"lat\":" + lat + ",\"lng\":" + lng + ",\"rdi\":100,\"max_cnt\":0,\"max_uni\":\"day\",\"svy_id\":" + svy + ",\"min_tme\":10,\"mod\":\"both\"}]}";
    }

    // the distances to the fences that the location service has logged so far
    String rows() { try { return txt(fil("svys/dta/geofences.txt")); } catch (Exception e) { return ""; } }

    @Test
    public void walkingIntoAFenceAlertsItsSurvey() throws Exception {
        js.ntf_on();
        js.str_to_fil("svys/index.html", "<html></html>");
        js.add_geo_fences(fence(40.0, -3.7, 5));
        main.pause().stop();
        Host.importance(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        java.util.function.Supplier<android.service.notification.StatusBarNotification> alert = () -> java.util.Arrays.stream(shadowOf(nm).getActiveNotifications())
            .filter(n -> "Location Alert".equals(shadowOf(n.getNotification()).getContentTitle())).findFirst().orElse(null);
        Host.fix(40.5, -3.7, 5);
        until(() -> rows().contains("40, -3.7, 40.5, -3.7, "));
        Host.fix(40.0, -3.7001, 5);
        until(() -> alert.get() != null);
        Host.tap(main, alert.get().getId());
        assertTrue(page().contains("svys/index.html?svy_id=5"));
        // back in the foreground, a second fence shows the alert
        js.add_geo_fnc(fence(41.0, -3.7, 6));
        Host.settle();
        Host.fix(41.5, -3.7, 5);
        until(() -> rows().contains("41, -3.7, 41.5, -3.7, "));
        org.robolectric.shadows.ShadowDialog.reset();
        Host.fix(41.0, -3.7001, 5);
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ntf_txt), ((android.widget.TextView) d.findViewById(R.id.msg)).getText().toString());
        d.findViewById(R.id.ok).performClick();
        assertTrue(page().contains("dev.run_svy(6, "));
    }

    @Test
    public void leavingAFenceSetToExitAlertsItsSurvey() throws Exception {
        js.ntf_on();
        js.str_to_fil("svys/index.html", "<html></html>");
        js.add_geo_fences(fence(40.0, -3.7, 7).replace("both", "exit"));
        Host.fix(40.0, -3.7001, 5);
        until(() -> rows().contains("40, -3.7, 40, -3.7001, "));
        org.robolectric.shadows.ShadowDialog.reset();
        Host.fix(40.0, -3.70005, 5);
        until(() -> rows().contains("40, -3.7, 40, -3.70005, "));
        Host.settle();
        // no alert while still inside
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        Host.fix(40.5, -3.7, 5);
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(page().contains("dev.run_svy(7, "));
    }

    @Test
    public void phoneSensorsAreListedSavedAndSentToThePage() throws Exception {
        js.lst_sns("sns");
        assertTrue(page().contains("sns(\"<table class='grid'"));
        assertTrue(page().contains("Type: accelerometer"));
        js.sve_sns_lst("svys/dta/sensor_list.txt", ",");
        assertTrue(txt(fil("svys/dta/sensor_list.txt")).contains(",android.sensor.accelerometer,"));
        js.ntf_on();
        js.snsEnbDsb("enb_sns");
        Host.settle();
        // Android reclaims the service, which asks to be restarted with sensing on
        Host.kill("SnsSvc");
        // the phone moves, a second later; rows are saved on the clock's tens of seconds
        Host.sense("accelerometer", 1f, 1f, 9.8f);
        Thread.sleep(1000);
        Host.sense("accelerometer", 6f, 1f, 9.8f);
        for (int i = 0; i < 30 && !fil("svys/dta/sns_dta.sql").exists(); i++) Host.pass(1);
        assertTrue(txt(fil("svys/dta/sns_dta.sql")).contains("insert into sns_dta (dte_tme, ts, timezone_offset, prx, acl, amb_lgt,"));
        assertTrue(page().contains("mema_sns_vals.upd({ acl: 5.0"));
        js.snsEnbDsb("dsb_sns");
        Host.settle();
    }

    @Test
    public void audioCallsRecordMeasureAndPlay() throws Exception {
        Host.mic(8000);
        js.setWavPrms(16000, 1, 5, "mic", "pcm16", "cap");
        assertEquals("cap", txt(fil("svys/dta/audio_mode")));
        assertTrue(txt(fil("svys/dta/wav_prms")).contains("\"rate\":16000"));
        js.bgnWavCap("wavCb");
        Host.settle();
        Thread.sleep(50);
        js.endWavCap();
        until(() -> page().matches("(?s).*wavCb\\(\"svys/dta/aud\\.\\d+\\.wav\"\\).*"));
        String wav = page().replaceFirst("(?s).*wavCb\\(\"([^\"]+)\"\\).*", "$1");
        until(() -> fil(wav).length() > 44 && java.nio.ByteBuffer.wrap(read4(fil(wav))).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt() == fil(wav).length() - 8);
        js.enb_vox(3, 5, true);
        assertEquals("5", txt(fil("svys/dta/vox_secs_off")));
        js.dsb_vox();
        js.cap_amp(2);
        js.cap_spk(1, false);
        until(() -> fil("svys/dta/amp.txt").exists() && fil("svys/dta/spk.txt").exists());
        assertTrue(Double.parseDouble(txtQ(fil("svys/dta/amp.txt"))) > 0.1);
        assertTrue(Integer.parseInt(txtQ(fil("svys/dta/spk.txt"))) > 0);
        js.bgn_snd_rec("svys/dta/note.m4a");
        assertEquals(fil("svys/dta/note.m4a").getPath(), shadowOf(js.env.snd_mgr().rec).getOutputPath());
        assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RECORDING, shadowOf(js.env.snd_mgr().rec).getState());
        js.end_snd_rec();
        put(fil("svys/dta/note.m4a"), "sound");
        js.bgn_snd_ply("svys/dta/note.m4a", "plyCb");
        Host.advance(7);
        assertTrue(page().contains("plyCb(\"svys/dta/note.m4a\")"));
        app.getSystemService(android.media.AudioManager.class).setStreamVolume(android.media.AudioManager.STREAM_ALARM, 5, 0);
        js.plySnd("funky_piano");
        assertTrue(Dlg.mdaPlyr.isPlaying());
        js.setAlmSnd("ballad_guitar");
        assertFalse(Dlg.mdaPlyr.isPlaying());
        assertEquals("ballad_guitar", txt(fil("svys/dta/alarmSound.txt")));
    }

    static byte[] read4(File f) {
        try (java.io.RandomAccessFile r = new java.io.RandomAccessFile(f, "r")) { r.seek(4); byte[] b = new byte[4]; r.readFully(b); return b; }
        catch (Exception e) { return new byte[4]; }
    }

    static String txtQ(File f) { try { return txt(f).trim(); } catch (Exception e) { return "0"; } }
}
