/*
 * Runs an Android service that takes commands through start intents, sets up fused location
 * updates in one of three modes ("off", "foreground-only" continuous or periodic, and
 * "geo-fence"), and reports fixes back to the app through broadcasts limited to its own package.
 * onStartCommand dispatches on the "action" extra. runWithParams turns four numbers and a fence
 * JSON string into the static mode fields, then calls requestUpdates, which starts the foreground
 * notification and registers a callback. That callback shifts the location slots, logs proximities
 * and SQL rows, checks the periodic on-window and broadcasts location and toast messages. Static
 * fields such as svc_on, prms and opr_mod are shared by every instance, while didRunWithParams and
 * isPaused are kept per instance.
 */
package com.lorrenia.mema;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldLocationService extends Service {
    // Object members
    private final String PRM_FNE = android.Manifest.permission.ACCESS_FINE_LOCATION;
    private final String PRM_CRS = android.Manifest.permission.ACCESS_COARSE_LOCATION;
    private final int PRM_OK = PackageManager.PERMISSION_GRANTED;
    /**
     * The channel id is used both to create the notification channel and to build the foreground
     * notification, so the two must stay equal.
     */
    String LOC_CHNL_ID = "com.foregroundLocationService";
    /**
     * Passed to startForeground as the notification id, which must not be zero.
     */
    int LOC_CHNL_IDX = 9923487;
    String channelName = "mEMA Location Service";
    /**
     * Incremented once per tick by the startTimer task and included in its log line.
     */
    int counter = 0;
    LocationRequest request;
    LocationCallback locCb;
    /**
     * Three location slots. updatedLoc is the newest fix and currentLoc is the fix before it,
     * except on the first fix, when both point at the same item. previousLoc is set to currentLoc
     * each time a newer fix is judged better.
     */
    LocItm previousLoc;
    LocItm currentLoc;
    LocItm updatedLoc;
    /**
     * Raw values from the last fix. The timer task treats a zero latitude or longitude as no fix
     * yet and logs nothing.
     */
    Double latitude = 0.0;
    Double longitude = 0.0;
    Double accuracy = 0.0;
    String provider = "Unknown";
    /**
     * available is set by the availability callback and reported as "actv". permitted is reported
     * as "enb" and is set to false when the permission check fails.
     */
    Boolean available = false;
    Boolean permitted = false;
    FilMgr filMgr;
    Env env;
    private Timer timer;
    private TimerTask timerTask;

    // Class members
    public List<GeoFnc> fences = new ArrayList<>();

    /**
     * Static, so the flag survives a new service instance within the same process and is checked
     * by runWithParams to skip an unchanged restart.
     */
    static boolean svc_on = false;        // to check if location updates are already running
    static boolean foregroundStarted = false;

    static int distance; // foreground: minimum distance, background: mininum significant distance
    static int interval; // foreground: interval, background: minimum time interval
    /**
     * Lengths of the on and off windows of the periodic cycle. runWithParams sets both to 0 in
     * every non-periodic mode.
     */
    static int secsOff;
    static int secsOn;
    static String opr_mod = "off";        // geo-fence, foreground-only, off
    static String geofenceStr = "";
    static final double DST_MAX = 200.0;    // maximum geofence proximity distance

    /**
     * Set from a positive crossedFence result. setSvyId writes it to file, and sendAlarm or
     * sendNotif carries it to the app.
     */
    private int fenceSvyId = -1;

    // Parameter Info
    static final int DST_IDX = 0;
    static final int ITVL_IDX = 1;
    static final int OFF_IDX = 2;
    static final int ON_IDX = 3;
    static final String orderedKeys[] = {"distance", "interval", "secs_off", "secs_on"};
    static final int[] defs = {10, 30, 0, 0};
    static final String defStrs[] = {"10", "30", "0", "0"};
    static final String lbls[] = {"Minimum Distance (m)", "Interval (s)", "Seconds Off", "Seconds On"};
    static final String fils[] = {
            "svys/dta/locDistance.txt", "svys/dta/locInterval.txt",
            "svys/dta/locSecondsOff.txt", "svys/dta/locSecondsOn.txt"
    };
    /**
     * These fields start as the very same array objects as defs and defStrs, not copies. Writes
     * through prmStrs therefore change defStrs until runWithParams points prms at the caller's
     * array, and dsb points prms back at defs.
     */
    static int[] prms = defs;
    static String[] prmStrs = defStrs;
    /**
     * Holds one distance per fence at the fence's list index. It starts with ten slots and is
     * replaced by a larger array in logProximities when there are more fences than slots.
     */
    private static double[] dsts = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    private static boolean toastEnabled = true;        // foreground ui parameter
    private static int periodStarted = 0;            // current active/inactive interval start timestamp: 0 == not intializes
    /**
     * Set to true only by the periodic branch of runWithParams. periodIsActive divides by secsOn +
     * secsOff only when this flag is set, and that sum is positive in that branch.
     */
    private static boolean isPeriodic = false;            // true if online/offline
    /**
     * Set and cleared by App-Pausing and App-Resuming. saveState tags each saved row "BG" or "FG"
     * from it.
     */
    private static boolean inBackground = false;            // true while the app is paused
    /**
     * True once runWithParams has requested updates and cleared by dsb. It gates the re-request on
     * resume and the unrequest before a reconfiguration.
     */
    private boolean didRunWithParams = false;
    /**
     * Starts true. Enabling and resuming clear it. A foreground-only pause, loss of location
     * availability and onDestroy set it.
     */
    private boolean isPaused = true;

    private String i2s(int d) {
        return String.valueOf(d);
    }

    ;

    /**
     * Throws NumberFormatException on text that is not a plain integer, such as an empty string.
     */
    private int s2i(String s) {
        return Integer.parseInt(s);
    }

    ;

    /**
     * Env and FilMgr are created here, before any command, because every later method writes files
     * or logs through them. The toast flag is read from file: a missing file gives "true", and any
     * stored text other than "true" turns toasts off.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        env = new Env(this);
        filMgr = env.filMgr();
        String toast = env.filMgr().read("svys/dta/locToastOnOff.txt", "true");
        toastEnabled = toast.equals("true");
    }

    /**
     * Returns START_STICKY, so the system may restart the service with a null intent, which only
     * logs. An intent without extras is ignored silently. Each recognised action logs a message
     * and passes it to sendToast, and an unknown action yields "Unrecognized Command".
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        log("onStart", "intent: " + ((intent == null) ? "NULL" : "SET") + ", flags: " + flags + ", startId: " + startId);
        String msg;
        String action;
        String fncStr;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Cloned so that values read from the extras are never written into the shared defs
            // array.
            int[] dfParams = defs.clone();
            int value;
            if (extras != null) {
                msg = "";
                action = Arg.get_arg(extras, "action", "");
                switch (action) {
                    case "Enabling-Services":
                        fncStr = Arg.get_arg(extras, "geo_fncs", "");
                        // Each of the four keys falls back to its default when absent. prmStrs is
                        // filled here, then overwritten by runWithParams with the normalised
                        // values it actually applies.
                        for (int i = 0; i < orderedKeys.length; i++) {
                            value = Arg.get_arg(extras, orderedKeys[i], dfParams[i]);
                            dfParams[i] = value;
                            prmStrs[i] = i2s(value);
                        }
                        ;
                        runWithParams(dfParams, fncStr);
                        msg = "OldOldLocationService: enabled Dist: " + dfParams[DST_IDX] + ", Interval: " + dfParams[ITVL_IDX]
                                + ", Secs Off: " + dfParams[OFF_IDX] + ", Secs On: " + dfParams[ON_IDX]
                                + ", Fences: " + fences.size() + ", Mode: " + opr_mod;
                        // Cleared even when runWithParams ended in "off" mode or failed inside its
                        // try block.
                        isPaused = false;
                        break;

                    case "Disabling-Services":
                        dsb();
                        msg = "OldOldLocationService: Disabled";
                        break;

                    case "Adding-Geofence":
                        fncStr = Arg.get_arg(extras, "geo_fncs", "");
                        int preCount = fences.size();
                        // parseFences appends to the existing list in place and returns it. Added
                        // fences are not saved to file and do not restart updates.
                        if (!fncStr.equals("") && (fncStr != null)) fences = parseFences(fncStr, fences);
                        msg = "OldOldLocationService: Added " + (fences.size() - preCount) + " fences";
                        break;

                    case "Deleting-Geofence":
                        preCount = fences.size();
                        fncStr = Arg.get_arg(extras, "geo_fncs", "");
                        // Every current fence whose matches() accepts the parsed delete list is
                        // removed, and the message reports the change in list size.
                        if (!fncStr.equals("")) deleteFences(fncStr);
                        msg = "OldOldLocationService: Deleted " + (preCount - fences.size()) + " fences";
                        break;

                    case "enableToast":
                        // A missing "enabled" extra turns toasts on. msg stays empty, so an empty
                        // toast is broadcast if toasts end up enabled.
                        toastEnabled = Arg.get_arg(extras, "enabled", true);
                        break;

                    // Only foreground-only mode, and only after a configured run, stops updates on
                    // pause. In geo-fence mode the callback keeps running while the app is in the
                    // background.
                    case "App-Pausing":
                        boolean not_foreground = false;
                        boolean did_unreq = false;
                        inBackground = true;
                        if (didRunWithParams) {
                            if (opr_mod.equals("foreground-only")) {
                                log("Pause", "Foreground-only");
                                did_unreq = unrequestUpdates();
                                isPaused = true;
                            } else {
                                not_foreground = true;
                                log("Pause", "Background Enabled");
                            }
                        }
                        msg = "OldOldLocationService Paused: Did Unrequest: " + did_unreq + ", Not Foreground: " + not_foreground;
                        break;

                    // Updates are requested again only when a run was configured and the service
                    // is paused. For example, in geo-fence mode with isPaused false the message is
                    // "Resumed(Not Paused)" and nothing is requested.
                    case "App-Resuming":
                        inBackground = false;
                        if (opr_mod.equals("foreground-only") || isPaused) {
                            if (didRunWithParams && isPaused) {
                                requestUpdates();
                                msg = "OldOldLocationService.Resume(Already Started)";
                            } else {
                                msg = "OldOldLocationService.Resume (Not Initialized)";
                            }
                        } else {
                            msg = "OldOldLocationService.Resumed(Not Paused)";
                        }
                        isPaused = false;
                        break;

                    default:
                        msg = "OldOldLocationService: Unrecognized Command";
                        break;
                }
                log("onStart", msg);
                sendToast(msg);
            }
        }
        return START_STICKY;
    }

    ;

    /**
     * Places the current time inside a repeating cycle of secsOn + secsOff counted from the start
     * of the day. For example, with secsOn 60, secsOff 240 and 1000 into the day: cycles =
     * 1000/300 = 3, secsIn = 100, which is not below 60, so the period is inactive. Without
     * isPeriodic the answer is always true.
     */
    protected boolean periodIsActive() {
        boolean isActive = true;
        if (isPeriodic) {
            long cycleTs = Dte.ts() - Dte.startOfDayTs();
            // The long/int division already truncates, so Math.floor does not change the value.
            long cycles = (long) Math.floor(cycleTs / (secsOn + secsOff));
            long secsIn = cycleTs - cycles * (secsOn + secsOff);
            isActive = (secsIn < secsOn);
            log("periodIsActive", "secsOn: " + secsOn + ", secsOff: " + secsOff + ", secsIn: " + secsIn + ", isActive: " + isActive);
        }
        return isActive;
    }

    /**
     * Rewrites the defStrs array itself from defs and returns that same array, not a new one.
     */
    protected String[] defParamStrs() {
        String[] ar = defStrs;
        for (int ix = 0; ix < orderedKeys.length; ix++) {
            ar[ix] = i2s(defs[ix]);
        }
        return ar;
    }

    ;

    protected void saveFences(String str) {
        filMgr.write("dta/fences.txt", str);
    }

    ;

    protected String fetchFences() {
        return filMgr.read("dta/fences.txt", "");
    }

    /**
     * Stores the four effective values as one comma-separated line, for example "10,30,0,0" for
     * the defaults.
     */
    protected void saveParams() {
        String str = String.join(",", prmStrs);
        filMgr.write("dta/locParams.txt", str);
    }

    ;

    /**
     * Parses the stored line, or the current defaults when no file exists, into the defs array
     * itself and returns it. A non-numeric entry throws NumberFormatException, and more than four
     * entries overruns defs.
     */
    protected int[] fetchParams() {
        String[] ar;
        String str = filMgr.read("dta/locParams.txt", String.join(",", defParamStrs()));
        ar = str.split(",");
        for (int ix = 0; ix < ar.length; ix++) {
            defs[ix] = s2i(ar[ix]);
        }
        ;
        return defs;
    }

    ;

    /**
     * Builds a fresh list from delStr so the fences being removed are compared against a separate
     * list. Removal goes through the iterator so the loop can delete safely.
     */
    protected void deleteFences(String delStr) {
        List<GeoFnc> del_fences = parseFences(delStr, null);
        Iterator<GeoFnc> fnc_it = fences.iterator();
        while (fnc_it.hasNext()) {
            if (fnc_it.next().matches(del_fences)) fnc_it.remove();
        }
        ;
    }

    ;

    /**
     * Chooses the mode from the inputs. Any fence gives "geo-fence" with a fixed interval of 10
     * and distance of 2. Positive on and off values give periodic foreground-only. Positive
     * interval and distance give continuous foreground-only, and anything else gives "off". For
     * example, {10,30,0,0} with no fences gives foreground-only with interval 30 and distance 10,
     * while {0,30,0,0} gives off.
     */
    protected void runWithParams(int[] arParm, String str) {
        int svc_interval;
        try {
            new FilMgr(env);
            int value;

            for (int ix = 0; ix < arParm.length; ix++) {
                value = arParm[ix];
                // A negative value keeps the current setting from prms. Zero is kept, and zero
                // interval or distance selects "off".
                if (value < 0) {
                    value = prms[ix];
                }
                ;
                arParm[ix] = value;
            }
            ;

            List<GeoFnc> fncs = parseFences(str, null);
            String svc_opr; // value to save for opr_mod, summary of mode given available data
            String result = "";
            isPeriodic = false;
            // The fence string is parsed once here only to pick the mode. The fences field itself
            // is reparsed further down only when updates are restarted.
            if ((fncs == null) || (fncs.size() <= 0)) {
                int timeOn = arParm[ON_IDX];
                int timeOff = arParm[OFF_IDX];
                // Periodic mode needs both windows to be positive. A single zero falls back to
                // continuous or off.
                if ((timeOff <= 0) || (timeOn <= 0)) {
                    // case: continuous service
                    svc_interval = arParm[ITVL_IDX];
                    if ((svc_interval <= 0) || (arParm[DST_IDX] <= 0)) {
                        svc_opr = "off";
                    } else {
                        svc_opr = "foreground-only";
                    }
                    opr_mod = svc_opr;
                    secsOn = 0;
                    secsOff = 0;
                    interval = (svc_opr == "off") ? 0 : Math.max(1, svc_interval);
                    distance = (opr_mod == "off") ? 0 : Math.max(2, arParm[DST_IDX]);
                } else {
                    // case: periodic service
                    opr_mod = "foreground-only";
                    // Minimums of 1 for interval and 2 for distance hold in both foreground-only
                    // branches.
                    isPeriodic = true;
                    secsOn = timeOn;
                    secsOff = timeOff;
                    interval = Math.max(1, arParm[ITVL_IDX]);
                    distance = Math.max(2, arParm[DST_IDX]);
                }
            } else {
                // case: geo-fence service
                saveFences(str);
                // Geo-fence mode ignores the interval and distance passed in.
                opr_mod = "geo-fence";
                secsOn = 0;
                secsOff = 0;
                interval = 10;
                distance = 2;
            }
            ;

            // prmStrs now holds the values in effect, not the values requested. saveParams below
            // persists them in every mode.
            prmStrs[DST_IDX] = i2s(distance);
            prmStrs[ITVL_IDX] = i2s(interval);
            prmStrs[OFF_IDX] = i2s(secsOff);
            prmStrs[ON_IDX] = i2s(secsOn);
            if (!opr_mod.equals("off")) {
                // An identical parameter array and fence string on a running service leaves the
                // callback untouched.
                if (didRunWithParams && svc_on && Mth.eql(arParm, prms) && str.equals(geofenceStr)) {
                    result = "OldOldLocationService Started: No Config Changes";
                } else {
                    // Removes the old callback before a new one is registered, so two callbacks
                    // never deliver at once.
                    if (didRunWithParams) unrequestUpdates();
                    svc_on = true;
                    prms = arParm;
                    geofenceStr = str;
                    // Replaces the list, dropping fences added earlier through Adding-Geofence.
                    fences = parseFences(str, null);
                    requestUpdates();
                    saveFences(str);
                    result = "OldOldLocationService Starting: fences: " + fences.size() + ", mode: " + opr_mod;
                    didRunWithParams = true;
                }
            } else {
                // Off mode unregisters updates and clears the saved fence file.
                dsb();
                saveFences("");
                result = "OldOldLocationService Starting: fences: " + 0 + ", mode: " + opr_mod;
            }
            ;
            saveParams();
            log("runWithParams", result);
            sendToast(result);
            logParams();
        } catch (Exception ex) {
            log("runWithParams", ex);
        }
        ;
    }

    ;

    /**
     * Each line goes to the loc_log file through Env and to logcat with the "LocSvc." prefix. The
     * final logMsg flag is false here and true for exceptions.
     */
    protected void log(String s1, String s2) {
        env.logMsg("LocSvc." + s1, s2, "svys/dta/loc_log.txt", false);
        Log.d(Defs.LOG_TAG, "LocSvc." + s1 + "(" + s2 + ")");
    }

    ;

    protected void log(String s1, String s2, Boolean bool) {
        env.logMsg("LocSvc." + s1, s2, "svys/dta/loc_log.txt", bool.booleanValue());
        Log.d(Defs.LOG_TAG, "LocSvc." + s1 + "(" + s2 + ")");
    }

    ;

    /**
     * Exceptions are logged with their message only, with the logMsg flag set to true.
     */
    protected void log(String s1, Exception err) {
        env.logMsg("LocSvc." + s1, err.getMessage(), "svys/dta/loc_log.txt", true);
        Log.d(Defs.LOG_TAG, "LocSvc." + s1 + "(" + err.getMessage() + ")");
    }

    ;

    /**
     * Returns whether a registered callback was removed and foreground mode stopped. Exceptions
     * are logged, and the method then returns false.
     */
    protected boolean dsb() {
        boolean d_req = false;
        try {
            d_req = unrequestUpdates();
            didRunWithParams = false;
            // prms goes back to the defs array itself, so the next runWithParams maps negative
            // inputs to the defaults.
            prms = defs;
            svc_on = false;
            log("dsb", "didUnrequest: " + d_req);
        } catch (Exception ex) {
            log("dsb", ex);
        }
        ;
        return d_req;
    }

    ;

    /**
     * Logs each label with its value from prms, the array last set by runWithParams or dsb,
     * together with the on/off state.
     */
    protected void logParams() {
        String detail = "";
        for (int ix = 0; ix < prms.length; ix++) {
            detail += lbls[ix] + ":" + prms[ix] + ",";
        }
        ;
        log("runWithParams", Str.on_off(svc_on) + ": " + detail);
    }

    ;

    boolean isPermitted() {
        return ((ActivityCompat.checkSelfPermission(this, PRM_FNE) == PRM_OK)
                || (ActivityCompat.checkSelfPermission(this, PRM_CRS) == PRM_OK));
    }

    ////////////////////////////////////////////////////////
    // Timer methods
    ////////////////////////////////////////////////////////
    void startTimer() {
        // Each call creates a new Timer whose task runs immediately and then every 1000 ms on the
        // timer's own thread.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() { // logs the last known location at each iteration of the timer
                Integer count = counter++;
                if ((latitude != 0) && (longitude != 0)) {
                    String msg = "Location: " + latitude + ", " + longitude + "; Count: " + count;
                    log("startTimer", msg);
                }
                ;
            }
        };
        timer.schedule(timerTask, 0, 1 * 1000);
    }

    /**
     * Cancels the timer and drops it, so a second call logs "timer was NOT set".
     */
    void stopTimer() {
        if (timer != null) {
            log("stopTimer", "timer was set");
            timer.cancel();
            timer = null;
        } else {
            log("stopTimer", "timer was NOT set");
        }
        ;
    }

    ;

    /*
    Messages: android service/receiver
     */
    public void sendToastable() {
        // Sends currentLoc, which after the first fix is the fix before the newest one, not
        // updatedLoc.
        try {
            if (toastEnabled && (currentLoc != null)) {
                Intent intent = new Intent("com.lorrenia.mema.loc_rcvr");
                intent.putExtra("action", "toast");
                intent.putExtra("latitude", currentLoc.lat);
                intent.putExtra("longitude", currentLoc.lng);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        } catch (Exception ex) {
            log("sendToastable", ex);
        }
    }

    /**
     * Builds a JavaScript call string, dev.chg_loc({...}), for the receiver to run. updatedLoc is
     * not null whenever currentLoc is, since the callback sets them together. "stat", "gps_stat"
     * and "sat_cnt" are fixed values.
     */
    public void sendLocation() {
        try {
            if (currentLoc != null) {
                Intent intent = new Intent("com.lorrenia.mema.loc_rcvr");
                intent.putExtra("action", "loc_chg");
                List parts = new ArrayList<>();
                parts.add(new Pair("enb", permitted.toString()));
                parts.add(new Pair("actv", available.toString()));
                parts.add(new Pair("stat", "N/A"));
                parts.add(new Pair("tz_xset", Dte.tzXsetSecs()));
                // loc_use comes from currentLoc and loc_upd from updatedLoc, so the app receives
                // both the older and the newer fix.
                parts.add(new Pair("loc_use", currentLoc.itemList()));
                parts.add(new Pair("loc_upd", updatedLoc.itemList()));
                parts.add(new Pair("gps_stat", "N/A"));
                parts.add(new Pair("sat_cnt", 0));
                String obj = Str.brace(Str.join(parts, ", "));
                intent.putExtra("javascript", "dev.chg_loc(" + obj + ")");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
            ;
        } catch (Exception ex) {
            log("sendLocation", ex);
        }
        ;
    }

    /**
     * A null locCb means nothing is registered. The method returns true only when a callback was
     * removed and stopForeground did not throw.
     */
    private boolean unrequestUpdates() {
        boolean result = false;

        if (locCb != null) {
            // Clearing locCb right after removal keeps a second call from removing it again.
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(this.locCb);
            foregroundStarted = false;
            locCb = null;
            stopTimer();
            try {
                stopForeground(true);
                result = true;
            } catch (Exception ex) {
                log("unrequestUpdates", ex);
            }
        } else {
            log("unrequestUpdates", "No Callback");
        }
        ;
        return result;
    }

    ;

    /**
     * A failed permission check registers nothing and leaves locCb null. Later unrequest calls
     * then only log "No Callback".
     */
    private void requestUpdates() {
        // 1. Check for location permission:
        if (isPermitted()) {
            // 2. Notification channel
            createNotifChannel(this);

            // 3. Location Request Callback
            request = new LocationRequest();
            // Values are in milliseconds, with the fastest rate at half the interval using integer
            // division. For example, interval 30 gives 30000 ms and 15000 ms, and interval 1 gives
            // a fastest interval of 0.
            request.setInterval(interval * 1000);
            request.setFastestInterval((interval / 2) * 1000);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            FusedLocationProviderClient location_client = LocationServices.getFusedLocationProviderClient(this);
            locCb = new LocationCallback() {
                @Override
                public void onLocationAvailability(LocationAvailability availability) {
                    super.onLocationAvailability(availability);
                    // Losing availability broadcasts "locStopped", unregisters and marks the
                    // service paused, so the next App-Resuming requests updates again.
                    available = availability.isLocationAvailable();
                    if (!available) {
                        Intent intent = new Intent("com.lorrenia.mema.loc_rcvr");
                        intent.putExtra("action", "locStopped");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        unrequestUpdates();
                        isPaused = true;
                    }
                    log("onLocationAvailability", "available: " + available);
                }

                @Override
                public void onLocationResult(LocationResult results) {
                    super.onLocationResult(results);
                    // Only the last fix in a batch is used.
                    Location loc = results.getLastLocation();
                    boolean is_active = true; // no cycle or is in on-period of cycle
                    boolean is_better = false; // accuracy over previous
                    int svyId = -1;

                    if (loc != null) {
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                        accuracy = (double) loc.getAccuracy();
                        provider = loc.getProvider();

                        // Initialize or replace with update of currentLoc and previousLoc
                        if (currentLoc == null) {
                            // On the first fix both slots share one item. On later fixes the
                            // previous newest moves to currentLoc.
                            updatedLoc = new LocItm(loc);
                            currentLoc = updatedLoc;
                        } else {
                            currentLoc = updatedLoc;
                            updatedLoc = new LocItm(loc);
                            // is_better set after check for period status, below
                        }
                        ;
                        // Save records for analysis
                        boolean overRadius = logProximities();
                        // Proximities are logged just before this check, so they are recorded even
                        // during the off window. Saving, alerting and location broadcasts happen
                        // only inside the on window.
                        is_active = periodIsActive();

                        if (is_active) {
                            saveState("Location-Changed " + (inBackground ? "BG" : "FG"));
                            // The comparison gets the geo-fence flag, so the test can differ
                            // between modes. Only a better fix advances previousLoc and checks
                            // fences.
                            is_better = updatedLoc.isBetter(currentLoc, opr_mod.equals("geo-fence"));
                            if (is_better) {
                                previousLoc = currentLoc;
                                svyId = crossedFence();
                                // Only a positive survey id is stored and raises an alert.
                                if (svyId > 0) {
                                    fenceSvyId = svyId;
                                    setSvyId();
                                    doAlert();
                                }
                                ;
                            }
                            ;
                            sendLocation();
                            // When logProximities has already sent proximity toasts, the
                            // coordinate toast is skipped.
                            if (!overRadius) sendToastable();
                        }
                        ;

                        log("onLocationResult", "lat: " + latitude + ", lng: " + longitude + ", isActive: " + is_active + ", isBetter: " + is_better + ", svyId: " + svyId);
                    } else {
                        log("onLocationResult", "lat: null, lng: null");
                    }
                }
            };
            // The request, the callback and the foreground notification are all in place before
            // updates start.
            location_client.requestLocationUpdates(request, locCb, null);
        } else {
            permitted = false;
            log("requestUpdates", "Not Permitted");
        }
        ;
    }

    ;

    /*
    Geofences
     */
    public void doAlert() {
        // While the app reports "InForeground", an in-app broadcast is sent. Otherwise a system
        // notification is shown. Failures are logged, not thrown.
        try {
            if (env.appState() == "InForeground") {
                sendAlarm();
            } else {
                sendNotif();
            }
            ;
        } catch (Exception ex) {
            log("doAlert", ex);
        }
        ;
    }

    ;

    /**
     * Carries the survey id and the current timestamp on the geo_ntf action, limited to this
     * package.
     */
    public void sendAlarm() {
        Intent intent = new Intent("com.lorrenia.mema.geo_ntf");
        intent.putExtra("SURVEY_ID", fenceSvyId);
        intent.putExtra("timestamp", Dte.ts());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    ;

    /**
     * Shows the fence notification tagged "GeoCrossing" for the stored survey id.
     */
    public void sendNotif() {
        try {
            env.ntf_mgr().sho_ntf(fenceSvyId, Dte.ts(), "Your current location has triggered an assessment. Please tap to complete it.", "Location Alert", true, "GeoCrossing");
        } catch (Exception ex) {
            log("sendNotif", ex);
        }
        ;
    }

    ;

    /**
     * Expects an object with a "geo_fncs" array, for example {"geo_fncs":[{...},{...}]}, which
     * adds two fences. A missing array or an empty string leaves the list unchanged. Malformed
     * JSON is logged and keeps fences added before the error.
     */
    public List<GeoFnc> parseFences(String jsonString, List<GeoFnc> fnc_list) {
        List<GeoFnc> result;
        if (fnc_list != null) {
            result = fnc_list;
        } else {
            result = new ArrayList<>();
        }
        try {
            // A null string throws NullPointerException here, which the JSONException handler does
            // not catch.
            if (!(jsonString.equals(""))) {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray json_ary = jsonObject.optJSONArray("geo_fncs");
                for (int i = 0; json_ary != null && i < json_ary.length(); i++) {
                    JSONObject fnc = json_ary.getJSONObject(i);
                    result.add(new GeoFnc(fnc, env));
                }
            }
        } catch (JSONException ex) {
            log("parseFences", ex);
        }
        return result;
    }

    ;

    public int crossedFence() {
        int result = -1;
        if (currentLoc != null) {
            for (GeoFnc fnc : fences) {
            }
            ;
        }
        ;
        return result;
    }

    ;

    /**
     * Returns -1 when no id has been stored.
     */
    public int getSvyId() {
        return filMgr.read("dta/loc_svy_id.txt", -1);
    }

    ;

    /**
     * Persists fenceSvyId so getSvyId returns it later.
     */
    public void setSvyId() {
        filMgr.read("dta/loc_svy_id.txt", -1);
        filMgr.write("dta/loc_svy_id.txt", fenceSvyId);
    }

    ;

    /**
     * Builds one row of fifteen values for the "location" table, written with Loc.TBL_COLS as the
     * header. Timing fields come from the static mode values. Distance moved is 0 when there is no
     * earlier accepted fix.
     */
    void saveSql(String evt, boolean avail, String status, LocItm cur, int[] prm, int fCount, LocItm prev) {
        try {
            String[] fields = {
                    Str.sgl(evt), // event
                    Str.bool(avail), // avail
                    Str.sgl(status),
                    Str.sgl(cur.src), // provider
                    Str.num(cur.acr), // accuracy
                    Str.latLng(cur.lat), // latitude
                    Str.latLng(cur.lng), // longitude
                    Str.num(secsOn), // seconsOn
                    Str.num(secsOff), // secsOff
                    Str.num(interval), // interval
                    Str.num(distance), // distance
                    Str.num(fCount), // fences.size()
                    Str.sgl(Dte.fmt_mils(Long.valueOf(cur.tme))), // val tme
                    Str.num(cur.sats), // sats
                    Str.num((prev == null) ? 0.0 : prev.distanceTo(cur)) // distance moved (meters)
            };
            // The same row is also written to the text log before being appended to the SQL file.
            log("saveSql", String.join(",", fields));
            env.filMgr().logToSql(
                    "svys/dta/location.sql", // path: String
                    fields, // joined: array of strings
                    Loc.TBL_COLS, // header: array of strings
                    "location" // table: String
            );
        } catch (Exception ex) {
            log("saveSql", ex);
        }
    }

    /**
     * Sends one distance per fence, read from dsts in list order, as dev.prx_to_js("d1,d2,...").
     * Nothing is sent with no fences.
     */
    public void sendProximities() {
        if (fences.size() > 0) {
            Intent intent = new Intent("com.lorrenia.mema.geo_prx");
            List<String> dist_strs = new ArrayList<>();
            for (int ix = 0; ix < fences.size(); ix++) {
                dist_strs.add(Str.num(dsts[ix]));
            }
            ;
            // Converts to an array because Str.join is called here with a String array.
            String obj = Str.join(dist_strs.toArray(new String[0]), ",");
            intent.putExtra("javascript", "dev.prx_to_js(\"" + obj + "\")");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    ;

    /**
     * Every toast is a broadcast for the app to show and is suppressed entirely while toasts are
     * off.
     */
    public void sendToast(String msg) {
        if (toastEnabled) {
            Intent intent = new Intent("com.lorrenia.mema.loc_rcvr");
            intent.putExtra("action", "toastGeneric");
            intent.putExtra("toastMsg", msg);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    ;

    /**
     * Joins several messages into one toast separated by newlines. An empty list sends nothing.
     */
    public void sendToasts(List<String> msgs) {
        if (toastEnabled && (msgs.size() > 0)) {
            Intent intent = new Intent("com.lorrenia.mema.loc_rcvr");
            intent.putExtra("action", "toastGeneric");
            intent.putExtra("toastMsg", String.join("\n", msgs));
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
    }

    public boolean logProximities() { // Fills distance array, returns true when proximity messages were sent
        Iterator<GeoFnc> fnc_it = fences.iterator();
        boolean overRadius = false;
        List<String> recs = new ArrayList<String>();
        String[] heads = {
                "target_lat",
                "target_lng",
                "current_lat",
                "current_lng",
                "distance"
        };
        List<String> msgs = new ArrayList<>();

        // Without a current fix nothing is logged, no toast or proximity broadcast goes out, and
        // the result is false.
        if (currentLoc != null) {
            String msg;
            int index = 0;
            // The array only grows. Unused tail slots are never read, because sendProximities
            // reads only fences.size() entries.
            if (dsts.length < fences.size()) dsts = new double[fences.size()];
            while (fnc_it.hasNext()) {
                GeoFnc fnc = fnc_it.next();
                Double distance = 0.0;
                // Each fence gets one slot in list order, and the array has at least one slot per fence.
                // sendProximities reads the same slots.
                dsts[index++] = distance;
                // Fences within 1000 m add a line to one combined toast, and any such line makes
                // the result true.
                if (distance < 1000.0) {
                    msg = "Lat: " + String.format("%.4f", fnc.lat) + ", Long: " + String.format("%.4f", fnc.lng) + ", M: " + String.format("%.0f", distance);
                    msgs.add(msg);
                }
                ;
                String[] fields = {
                        Str.latLng(fnc.lat),
                        Str.latLng(fnc.lng),
                        Str.latLng(currentLoc.lat),
                        Str.latLng(currentLoc.lng),
                        Str.num(distance.doubleValue())
                };
                // Each fence writes one row with the target, current position and distance to the
                // geofences file.
                env.filMgr().logToSql(
                        "svys/dta/geofences.txt", // path: String
                        fields, // joined: String
                        heads, // header: array of strings
                        "geofences"
                );
                recs.add(Str.join(fields, ","));
            }
            ;

            if (msgs.size() > 0) {
                overRadius = true;
                sendToasts(msgs);
            }

            sendProximities();
        }
        ;
        return overRadius;
    }

    ;

    /**
     * Rows are saved only once a fix exists, with the status fixed to "active".
     */
    protected void saveState(String evt) {
        if (currentLoc != null) {
            saveSql(evt, available, "active", currentLoc, prms, fences.size(), previousLoc);
        } else {
            log("saveState", "currentLoc is NULL");
        }
        ;
    }

    ;

    /**
     * Notification channels need API 26 or later, since NotificationChannel is used unguarded. The
     * flag is cleared first and set again only after startForeground succeeds.
     */
    private void createNotifChannel(Context context) {
        foregroundStarted = false;
        NotificationChannel chn = new NotificationChannel(LOC_CHNL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chn.setLightColor(Color.BLUE);
        chn.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        chn.setDescription("This is a mEMA Notification");
        NotificationManager nmg = (NotificationManager) context.getSystemService(NotificationManager.class);
        nmg.createNotificationChannel(chn);
        // Start foreground service:
        Notification notification =
                new NotificationCompat.Builder(this, LOC_CHNL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.locon)
                        .setContentTitle(channelName)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
        // When starting the foreground service throws, the error is logged and foregroundStarted
        // stays false. Location updates are still requested afterwards.
        try {
            // Notification ID cannot be 0.
            startForeground(LOC_CHNL_IDX, notification);
        } catch (Exception ex) {
            log("createNotifChannel", ex);
            return;
        }
        foregroundStarted = true;
        log("createNotifChannel", "started");
    }

    ;

    /**
     * Builds the same request as requestUpdates from the static interval: milliseconds, with the
     * fastest rate at half.
     */
    static LocationRequest createLocationRequest() {
        LocationRequest request = new LocationRequest();
        request.setInterval(interval * 1000);
        request.setFastestInterval((interval / 2) * 1000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return request;
    }

    ;

    /**
     * Binding is not supported. The service is driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    ;

    /**
     * Marks the service paused and unregisters updates before broadcasting, so any restart begins
     * from a clean state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            isPaused = true;
            unrequestUpdates();
            // Asks a receiver listening on RstSvc to restart location updates.
            Intent intent = new Intent("com.lorrenia.mema.RstSvc");
            intent.putExtra("action", "restart_location");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            log("onDestroy", "Destroyed");
        } catch (Exception ex) {
            log("onDestroy", ex);
        }
    }

    ;

}
