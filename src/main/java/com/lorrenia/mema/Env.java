/*
 * Wraps an Android context so the rest of the app reaches system services, files, permissions,
 * logging and its helper managers through one object. The constructor chosen decides which of
 * main, activity, svc and webvu are set. The service and bare-context forms leave the activity
 * fields null, so activity-bound calls such as fnd_vu and bgn_act_for_res do nothing, and the
 * explanation dialog cannot be built. Helper managers are created on demand and receive this Env,
 * so they share its context. All logging funnels into the four-argument logMsg, which writes to
 * logcat and appends to a file through the FilMgr.
 */
package com.lorrenia.mema;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Env {
    /**
     * Each constructor assigns env and context from the same source; the methods below read env.
     */
    Context env;
    Context context;
    Application app;
    Activity activity;
    Service svc;
    Main main;
    WebVu webvu;
    NtfSvc ntfSvc;

    /**
     * CSV header lines for event and state records, each row starting with a timestamp and its
     * timezone offset.
     */
    protected String hdr_str() { return "ts,timezone_offset,event"; }
    protected String ste_hdr() { return  "ts,timezone_offset,state";}

    private SndMgr 	_snd_mgr;
    private Capture _cap_mgr;
    private AudMgr 	_aud_mgr;
    private LocMgr 	_locMgr;
    private Ntfs 	_ntfs;
    private NtfMgr 	_ntf_mgr;
    private SndMtr _snd_mtr;
    private GmnHndlr _gmnHndlr;
    private FilMgr _fil_mgr;

    /**
     * Only this constructor sets webvu, which FilRcvr dereferences to run scripts.
     */
    protected Env(Main m, WebVu wv) {
        main = m;
        svc = null;
        env = m.getApplicationContext();
        context = m.getApplicationContext();
        app = m.getApplication();
        webvu = wv;
        activity = m;
        logMsg("Env", "has MAIN plus WebVu");
    }
    protected Env(Main m) {
        main = m;
        svc = null;
        env = m.getApplicationContext();
        context = m.getApplicationContext();
        app = m.getApplication();
        webvu = null;
        activity = m;
        logMsg("Env", "MAIN");
    }
    /**
     * Service form: main, activity and webvu stay null, so fnd_vu returns null and bgn_act_for_res
     * is skipped.
     */
    protected Env(Service s) {
        main = null;
        svc = s;
        env = s.getApplicationContext();
        context = s.getApplicationContext();
        app = s.getApplication();
        webvu = null;
        activity = null;
        logMsg("Env", "SERVICE");
    }
    /**
     * Bare-context form: app is null as well, so callers needing the Application object cannot use
     * this Env.
     */
    protected Env(Context ac) {
        main = null;
        svc = null;
        env = ac;
        context = ac;
        app = null;
        webvu = null;
        activity = null;
        logMsg("Env", "no MAIN");
    }

    String app_vrs() { return("9.5.8"); }

    /**
     * Below API level M there are no runtime permissions, so true is returned; from M on, the live
     * grant state decides. permitted performs the identical test.
     */
    public boolean has_prm(String p) { return((Defs.bld_vrs() < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(env, p) == PackageManager.PERMISSION_GRANTED)); }
    public boolean permitted(String p) { return ((Defs.bld_vrs() < Build.VERSION_CODES.M) || (ContextCompat.checkSelfPermission(env, p) == PackageManager.PERMISSION_GRANTED)); }

    // retrieve the version code from the package manager
    protected int vrs_cod() {
        // Stays 0 when the package lookup throws NameNotFoundException.
        int p_vrs_cod = 0;
        String pn = env.getPackageName();
        try {  p_vrs_cod = pkg_mgr().getPackageInfo(pn, 0).versionCode; }
        catch (PackageManager.NameNotFoundException e) { }
        return(p_vrs_cod);
    }

    String osVrs() {
        // Scans the public constants of Build.VERSION_CODES for one equal to the running SDK level
        // and returns that field's toString text, the full field declaration rather than the bare
        // name. If several constants share the value, the last one scanned wins; UNKNOWN is
        // returned when none match.
        Field[]fields=Build.VERSION_CODES.class.getFields();
        String codeName="UNKNOWN";
        for(Field field:fields){
            try{
                if(field.getInt(Build.VERSION_CODES.class)==Build.VERSION.SDK_INT){
                    codeName=field.toString();
                }
            }catch(IllegalAccessException e){
                e.printStackTrace();
            }
        }
        return codeName;
    }

    int api() {
        return(Build.VERSION.SDK_INT);
    }

    // return the build number from the app version name
    String app_bld() {
        // Splitting "9.5.8" on literal dots gives [9, 5, 8], so this returns "8"; the version text
        // needs at least three dot-separated parts or the index fails.
        String[] a = app_vrs().split("\\.");
        return a[2];
    }

    String vrs_nme() {
        // The same split keeps the first two parts joined by a dot, giving "9.5".
        String[] a = app_vrs().split("\\.");
        return a[0] + "." + a[1];
    }

    protected String get_prms() {
        // Builds an object-literal style string of permission flags, such as "{ rec_aud:
        // true,loc_crs: false,...}". Each flag comes from has_prm, so every flag reads true below
        // API level M.
        return (
            "{ " +
            "rec_aud: " + (has_prm("android.permission.RECORD_AUDIO")  ? "true" : "false") + "," +
            "loc_crs: " + (has_prm("android.permission.ACCESS_COARSE_LOCATION")  ? "true" : "false") + "," +
            "loc_fne: " + (has_prm("android.permission.ACCESS_FINE_LOCATION")  ? "true" : "false") + "," +
            "cam: " + (has_prm(Prm.CAM) ? "true" : "false") + "," +
            "read_ext: " + (has_prm("android.permission.READ_EXTERNAL_STORAGE") ? "true" : "false") + "," +
            "wte_ext: " + (has_prm("android.permission.WRITE_EXTERNAL_STORAGE") ? "true" : "false") +
            "}"
        );
    }

    Object get_svc(String s) { return(env.getSystemService(s)); }
    void bgn_act(Intent i)   { env.startActivity(i); }
    Intent reg_rcvr(BroadcastReceiver b, IntentFilter f)  {
        // FilRcvr is registered as not exported, so it only receives broadcasts from this app,
        // such as FilSvc's package-scoped backup_completed message. Other receivers use the plain
        // registration.
        if (b instanceof FilRcvr)
            return(ContextCompat.registerReceiver(env, b, f, ContextCompat.RECEIVER_NOT_EXPORTED));
        return(env.registerReceiver(b, f));
    }

    void bgn_act_for_res(Intent i, int rc) {
        // Without main the intent is dropped, so results only arrive when Env was built from an
        // activity.
        if (main != null)
            main.startActivityForResult(i, rc);
    }

    Intent reg_rcvr(BroadcastReceiver b, String s) {
        IntentFilter f = new IntentFilter(s);
        return(reg_rcvr(b, f));
    }

    BroadcastReceiver unreg_rcvr(BroadcastReceiver r) {
        // WARNING: must check if receiver is null before unregistration, or
        // else the system will raise an IllegalArgumentException.
        if (r != null)
            env.unregisterReceiver(r);
        // Returning null lets a caller clear its reference in one step, as r = unreg_rcvr(r).
        return(null);
    }

    public Intent cls_intent(Class<?> c) {
        return(new Intent(env, c));
    }

    public Intent svc_int(Class<?> c) {
        return(new Intent(env, c));
    }

    private File fils_dir() {
        Environment.getDataDirectory();
        return(env.getApplicationContext().getFilesDir());
    }

    public boolean isServiceRunning(Class<?> c) {
        ActivityManager am = (ActivityManager) env.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against the running-service list. On recent
        // Android versions that list contains only this app's own services.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (c.getName().equals(info.service.getClassName()))
                return(true);
        }
        return(false);
    }

    String fils_pth() {
        String fls_pth = fils_dir().getAbsolutePath();
        // The canonical path is preferred; if resolving it throws, the absolute path computed
        // first is kept and the error is logged.
        try { fls_pth = fils_dir().getCanonicalPath(); }
        catch (IOException e) { Log.e(Defs.LOG_TAG, "ERROR: FILS_PTH (" + e.getMessage() + ")"); }
        return(fls_pth);
    }

    Resources get_res() { return(env.getResources()); }
    String    get_res(int i) { return(env.getResources().getString(i)); }
    AssetManager ast_mgr() { return(get_res().getAssets()); }

    protected String[] ast_lst(String s) {
        String[] a = null;
        // On IOException the result stays null rather than an empty array.
        try  { a = ast_mgr().list(s); }
        catch (IOException e) { loge(e); }
        return(a);
    }

    protected boolean has_ast(String s) {
        // Only names directly under the asset root are checked, because the listing is of the
        // empty path.
        return(Arrays.asList(ast_lst("")).contains(s));
    }

    protected File cshDir() { return(env.getCacheDir()); }

    protected File ext_dir(String s) { return(env.getExternalFilesDir(s)); }

    protected View fnd_vu(int i) {
        return(main != null ? main.findViewById(i) : null);
    }

    public Boolean startFgServiceIfOff(Class<?> cls){
        // Returns true only when the service was not found running and a foreground start was
        // requested. Android then expects the started service to call startForeground within a
        // short time.
        Boolean isStarted=false;
        if(!isServiceRunning(cls)){

            Intent svcIntent=new Intent(env, cls);

            ContextCompat.startForegroundService(env, svcIntent);

            isStarted=true;
        }

        return  isStarted;
    }

    public void bgn_svc(Intent i) {
        // Any exception from startService, such as a refused background start, is logged through
        // loge instead of propagating to the caller.
        try {
            i.getStringExtra("action");
            env.startService(i);
        } catch (Exception e) {
            loge(e);
        }
    }

    public FilMgr filMgr() {
        // Created once per Env; every logMsg call goes through it, so the first log line builds
        // the FilMgr.
        if (_fil_mgr == null)
            _fil_mgr = new FilMgr(this);
        return(_fil_mgr);
    }

    public GmnHndlr gmnHndlr() {
        // Unlike the other getters, this builds a new GmnHndlr on every call and overwrites the
        // stored one.
        _gmnHndlr = new GmnHndlr(this);
        return(_gmnHndlr);
    }

    public SndMgr snd_mgr() {
        // The getters from here on create their manager on first use with this Env and return that
        // same instance afterwards.
        if (_snd_mgr == null) _snd_mgr = new SndMgr(this);
        return(_snd_mgr);
    }

    public Capture cap_mgr() {
        if (_cap_mgr == null) _cap_mgr = new Capture(this);
        return(_cap_mgr);
    }

    public AudMgr aud_mgr() {
        if (_aud_mgr == null) _aud_mgr = new AudMgr(this);
        return(_aud_mgr);
    }

    public LocMgr locMgr() {
        if (_locMgr == null) _locMgr = new LocMgr(this);
        return(_locMgr);
    }

    public Ntfs ntfs() {
        if (_ntfs == null) _ntfs = new Ntfs(this);
        return(_ntfs);
    }

    public NtfMgr ntf_mgr() {
        if (_ntf_mgr == null) _ntf_mgr = new NtfMgr(this);
        return(_ntf_mgr);
    }

    // the notification state is kept in a file
    public void dsbNtfs() {
        // Any Env whose FilMgr resolves these relative paths the same way sees the same flag,
        // whether it was built from the activity or from a service.
        log("dsbNtfs()");
        filMgr().write("svys/dta/ntf_state.txt", false);
    }

    public void enbNtfs() {
        log("enbNtfs()");
        filMgr().write("svys/dta/ntf_state.txt", true);
    }

    public boolean ntfsEnabled() { return(filMgr().writeRead("svys/dta/ntf_state.txt", false)); }

    // return the state of the receivers
    protected boolean rcvrs_are_on()       { return(filMgr().read("svys/dta/rcvr_state.txt", false)); }

    protected void    rcvrsOn()          { filMgr().write("svys/dta/rcvr_state.txt", true); }
    protected void    rcvrsOff()         { filMgr().write("svys/dta/rcvr_state.txt", false); }

    protected void snd_msg(Intent msg) { env.sendBroadcast(msg); }

    public ContentResolver con_res()  { return(env.getContentResolver()); }
    /**
     * Request code 0 means an equal intent yields the same PendingIntent on repeated calls;
     * FLAG_IMMUTABLE keeps its extras fixed.
     */
    public PendingIntent pnd_int(Intent i) { return(PendingIntent.getBroadcast(env, 0, i, PendingIntent.FLAG_IMMUTABLE)); }
    protected PackageManager pkg_mgr()                  { return(env.getPackageManager()); }
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    public SharedPreferences prefs(String s)          { return(env.getSharedPreferences(s, 0)); }

    public String pkg_nm()            { return(env.getPackageName()); }

    SharedPreferences.Editor pref_edtr(String s) { return(prefs(s).edit()); }

    protected SndMtr snd_mtr() {
        if (_snd_mtr == null) _snd_mtr = new SndMtr(this);
        return (_snd_mtr);
    }

    ActivityManager act_mgr() { return((ActivityManager)get_svc(Context.ACTIVITY_SERVICE)); }
    SensorManager snsMgr() { return((SensorManager)env.getSystemService(Context.SENSOR_SERVICE)); }

    void scdAlm(Context cont, int intSec) {
        // Because the request code is 0 and the target is always Rcvr, a later call replaces the
        // previous repeating alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(cont, 0, new Intent(cont, Rcvr.class), PendingIntent.FLAG_IMMUTABLE);

        long triggerTime = (System.currentTimeMillis() + 5000);
        AlarmManager alarm = (AlarmManager)get_svc(Context.ALARM_SERVICE);
        // The first fire is 5000 ms from now, then every intSec seconds; for intSec 60 the
        // interval is 60000 ms. The multiplication is int arithmetic, so intSec above 2147483
        // overflows before it is widened to long.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, (intSec*1000), pendingIntent);
    }

    /**
     * log and dbg both send the message without a prefix to the default log file through logMsg.
     */
    protected void log(String m)  {
        try { logMsg("", m); }
        catch (Exception e) { Log.e(Defs.ERR_TAG, e.getMessage()); }
    }
    protected void logMsg(String m1, String m2) {
        logMsg(m1, m2, "", false);
    }
    protected void logMsg(String m1, String m2, String fil) {
        logMsg(m1, m2, fil, false);
    }

    String getParam(String param, String dfl) {
        // param is used as the FilMgr file path, as the state files above are, and dfl is returned
        // when no value can be read.
        return filMgr().read(param, dfl);
    }
    int getParam(String param, int dfl) {
        return filMgr().read(param, dfl);
    }

    /**
     * Each overload writes its value as text to the file named by param; numbers are converted
     * with Str.num first.
     */
    void logParam(String param, String msg) {
        filMgr().write(param, msg, false);
    }
    void logParam(String param, int msg) {
        filMgr().write(param, Str.num(msg), false);
    }
    void logParam(String param, float msg) {
        filMgr().write(param, Str.num(msg), false);
    }
    void logParam(String param, double msg) {
        filMgr().write(param, Str.num(msg), false);
    }

    protected void logMsg(String m1, String m2, boolean err) {
        logMsg(m1, m2, "", err);
    }

    protected void logMsg(String m1, String m2, String fil, boolean err) {
        try {
            String m = m2;
            // With m1 "Env" and m2 "MAIN" the line is "Env (MAIN)"; with err set it becomes
            // "ERROR: ENV (MAIN)". An empty m1 leaves m2 unchanged.
            if (!m1.equals("")) {
                if (err)     m = "ERROR: " + m1.toUpperCase() + " (" + m2 + ")";
                else         m = m1 + " (" + m2 + ")";
            }
            // Logcat gets the line when no file is given. With a file it gets the line prefixed by
            // the file name, but only when Defs.DBG_FIL_LOG is on.
            if (fil.equals(""))
                     Log.d((err ? Defs.ERR_TAG : Defs.LOG_TAG), m);
            else if (Defs.DBG_FIL_LOG)
                     Log.d((err ? Defs.ERR_TAG : Defs.LOG_TAG), (fil + ": " + m));
            // The file append has its own catch, so a write failure is reported under ERR_TAG
            // without disturbing the logcat output already made. An empty fil goes to
            // svys/dta/log.txt.
            try {
                if (fil.equals("")) fil = "svys/dta/log.txt";
                filMgr().logToFil(fil, m);
            } catch (Exception e) { Log.e(Defs.ERR_TAG, e.getMessage()); }
        } catch (Exception e) {
            Log.e(Defs.ERR_TAG, e.getMessage());
        }
    }

    /**
     * Formats, logs and appends exactly as the four-argument logMsg does.
     */
    protected void logSpecial(String m1, String m2, String fil, boolean err) {
        try {
            String m = m2;
            if (!m1.equals("")) {
                if (err)     m = "ERROR: " + m1.toUpperCase() + " (" + m2 + ")";
                else         m = m1 + " (" + m2 + ")";
            }
            if (fil.equals(""))
                Log.d((err ? Defs.ERR_TAG : Defs.LOG_TAG), m);
            else if (Defs.DBG_FIL_LOG)
                Log.d((err ? Defs.ERR_TAG : Defs.LOG_TAG), (fil + ": " + m));
            try {
                if (fil.equals("")) fil = "svys/dta/log.txt";
                filMgr().logToFil(fil, m);
            } catch (Exception e) { Log.e(Defs.ERR_TAG, e.getMessage()); }
        } catch (Exception e) {
            Log.e(Defs.ERR_TAG, e.getMessage());
        }
    }

    protected void dbg(String m)  {
        try { logMsg("", m); }
        catch (Exception e) { Log.e(Defs.LOG_TAG, e.getMessage()); }
    }

    protected void loge(Error e) {
        try {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            // The method name from frame 3 of the current thread's stack trace becomes the label,
            // so logMsg prints it upper-cased after ERROR:; a null exception message is printed as
            // null.
            String m1 = elements[3].getMethodName();
            logMsg(m1, e.getMessage(), true);
        } catch (Exception ex) { Log.e(Defs.LOG_TAG, ex.getMessage()); }
    }

    protected void loge(Exception e) {
        try {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String m1 = elements[3].getMethodName();
            logMsg(m1, e.getMessage(), true);
        } catch (Exception ex) { Log.e(Defs.LOG_TAG, ex.getMessage()); }
    }

    /**
     * Java picks this overload for IOException arguments over the Exception one; it behaves
     * identically.
     */
    protected void loge(IOException e) {
        try {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String m1 = elements[3].getMethodName();
            logMsg(m1, e.getMessage(), true);
        } catch (Exception ex) { Log.e(Defs.LOG_TAG, ex.getMessage()); }
    }

    protected void logToFil(String f, String m) {
        // f names the target file; an empty f falls back to the default log.
        try { logMsg("", m, f); }
        catch (Exception e) { Log.e(Defs.LOG_TAG, e.getMessage()); }
    }

    protected void logEvt(String m) {
        // Events go to svys/dta/events.log, separate from the general log.
        logMsg("", m, "svys/dta/events.log");
    }

    public static String devMdl() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already begins with the manufacturer, only the model is used so the name
        // is not repeated. Manufacturer "maker" with model "maker m1" gives "Maker M1", and with
        // model "M1" also gives "Maker M1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /// BEGIN functions for checking if the app is currently in the background.

    boolean appInBg()
    {
        // Starts as background and flips only when a process with foreground importance lists this
        // package, so an empty process list reports background.
        boolean in_bg = true;
        ActivityManager am = (ActivityManager) env.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : procs)
            if (process.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String[] pkgs = process.pkgList; // package names
                for (String pkg : pkgs)
                    if (pkg.equals(env.getPackageName()))
                        in_bg = false;
            }
        return(in_bg);
    }

    public String appState()    {
        String source = "Unknown";
        try {
            // Any read failure is swallowed and Unknown returned; the setter below writes the same
            // file.
            source = filMgr().read("svys/dta/app_state", source);
        } catch (Exception e) {
        }
        return(source);
    }

    protected void appState(String s)    { filMgr().write("svys/dta/app_state", s, false); }

    /**
     * Runs the regex over the whole file text as one string, so matches can span lines, and
     * returns every match in order. The list is empty when the file is missing or when reading or
     * compiling throws; the exception is logged through loge. For example, pattern \d+ on "a12 b3"
     * yields 12 and 3.
     */
    List<String> grep(String pattern, String targetFilePath) {
        List<String> matchingStrings = new ArrayList<>();

        try {
            // Open the target file
            File opn = filMgr().opn(targetFilePath);
            if(opn.exists()) {
                String clp_cnt = filMgr().read(targetFilePath);
                // Create a Pattern object for the regular expression
                Pattern compiledPattern = Pattern.compile(pattern);

                // Create a Matcher object and apply it to the file content
                Matcher matcher = compiledPattern.matcher(clp_cnt);

                // Find all matches and add them to the list
                while (matcher.find()) {
                    matchingStrings.add(matcher.group());
                }
            }

        } catch (Exception e) {
            loge(e);
        }

        return matchingStrings;
    }

    private void showExplanation(
        String title, String message, final String permission, final int permissionRequestCode
    ) {
        // Needs a non-null activity, which only the Main-based constructors provide. Tapping OK
        // requests the single permission, and the activity receives the result under
        // permissionRequestCode.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(activity,
                            new String[]{permission}, permissionRequestCode);
                    }
                }
            );
        builder.create().show();
    }

    private static String capitalize(String s) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // Upper-cases the first letter at the start and after each whitespace. Non-letters do
            // not clear the flag, so "1st gen" becomes "1St Gen".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }
}
