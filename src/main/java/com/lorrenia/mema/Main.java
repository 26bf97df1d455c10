/*
 * Hosts a WebView-based survey UI and decides which page to show each time the activity comes to
 * the front. onCreate records any deeplink, starts the location foreground service, installs a
 * crash handler and schedules an alarm. onStart builds the WebVu once, and that replaces the
 * shared static Env. onResume reads the intent extras into the static ntfState. A pending deeplink
 * is handled first; otherwise ntfState picks the page. onPause and onStop pause the managers and
 * unregister receivers. WvClient sends phone, mail and jump links to other apps.
 */
package com.lorrenia.mema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the permission-result callback so onRequestPermissionsResult receives answers to the
 * requests made in iniEnv and req_prm.
 */
public class Main extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Assigned only on a fresh onCreate, when there is no saved instance state.
     */
    static Main singleton;

    public String bck_dir_pth;
    public String bck_nwr_fil;
    public boolean bckup_all;
    public boolean dbg = true;
    public boolean dbg_flg = false;
    public String loc_mod = "off";

    /**
     * Static, so it outlives activity instances; checkDeeplinkIntent replaces it with
     * DeeplinkHandler.deeplink and resetDeeplink swaps in a blank one.
     */
    static Deeplink deeplink = new Deeplink();
    /**
     * Set by checkDeeplinkIntent and read in onResume, where a true value routes to
     * handleDeeplinkIntent before any notification state is considered.
     */
    private static boolean deepLinkIntent;

    /**
     * Ensures a notification intent opens its survey and writes its ntf.log record only once. It
     * is restored from saved state, cleared by onNewIntent and set true after onResume opens the
     * survey.
     */
    private boolean consumedIntent;
    private final String SAVED_INSTANCE_STATE_CONSUMED_INTENT = "SAVED_INSTANCE_STATE_CONSUMED_INTENT";

    boolean hasExtras = false;
    boolean wasSaved = false;
    boolean wasCreated = false;
    boolean wasNotified = false;
    boolean wasBooted = false;
    /**
     * This field and the notification fields below are filled by procExtras from a NOTIFIED
     * intent; -1 or an empty string means the extra was absent.
     */
    int ntfSvyTs = -1;
    int ntfSvyId = -1;
    boolean ntfIsTrg = false;
    String ntfTrgTyp = "";
    String ntfSource = "";
    String ntfId = "";
    String ntfTitle = "";
    String ntfMessage = "";
    String ntfAppState = "";
    WebVu webvu = null;
    Rcvrs rcvrs = null;
    /**
     * Survey id reported by the location manager; a value above 0 lets procExtras choose SVY_TME.
     */
    int locSvyId = -1;
    boolean isAvail = false;
    /**
     * Starts true; iniEnv sets it false when it builds a new WebVu, so the next onResume forces a
     * starting page, then resets it to true.
     */
    boolean hadWebView = true;
    boolean startedLocSvc = false;
    /**
     * Kept so startLocFgSvc starts the service at most once; it stays null if the start helper
     * returned null, letting a later call retry.
     */
    private Intent fgLocSvcIntent;

    /**
     * Expects _env to be set already by env() or iniEnv; with _env null this throws
     * NullPointerException.
     */
    public static Main shared(){
        return _env.main;
    }

    /**
     * Static shared environment: env() builds it lazily and iniEnv overwrites it with the WebVu's
     * own Env.
     */
    static Env _env;
    /**
     * Rebuilds Env when it or its main reference is missing, then hands over this activity's WebVu
     * if Env has none yet.
     */
    Env env() {if(_env == null || _env.main == null) { _env = new Env(this); } if(_env.webvu == null) { if(webvu != null) { _env.webvu = webvu; } } return _env;}
    FilMgr filMgr;
    private Env logEnv;
    private FirebaseAnalytics mFirebaseAnalytics;

    // app state
    protected static final int NO_STATE = 0;
    /**
     * Routing states for onResume. ntfState is static, is reset to NO_STATE by resetExtras on
     * every resume and is recomputed by procExtras.
     */
    protected static final int BOOTED = 1;
    protected static final int NOTIFIED = 2;
    protected static final int FENCED = 3;
    protected static final int SVY_TME = 4;
    protected static final int SVY_ACTV = 5;
    protected static int ntfState = NO_STATE;

    /**
     * Decremented in onDestroy.
     */
    public static AtomicInteger activitiesLaunched = new AtomicInteger(0);

    /**
     * Request code matched in onActivityResult; the result there is only logged.
     */
    private static final int REQUEST_ENABLE_BT = 64820238;
    private static final int PERMISSION_ALL = 0;

    // Activity overrides
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Any exception in setup is caught and logged under Defs.LOG_TAG, so creation itself does
        // not fail.
        try {
            // Env is obtained before super.onCreate so logging works from the start.
            logEnv = env();
            super.onCreate(savedInstanceState);
            logEnv.filMgr().sve_trce();
            wasCreated = false;
            wasSaved = savedInstanceState != null;

            // Obtain the FirebaseAnalytics instance.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // A recreated activity only restores consumedIntent. It skips the deeplink check,
            // service start, crash handler and alarm, which ran on the first creation.
            if (savedInstanceState != null) {
                consumedIntent = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT);
                logEnv.logMsg("onCreate", "savedInstanceState=NOT NULL");
            }
            else {
                checkDeeplinkIntent(getIntent());
                startLocFgSvc();
                singleton = this;
                // Crsh becomes the handler for uncaught exceptions on every thread.
                Thread.setDefaultUncaughtExceptionHandler(new Crsh(this));

                // FLAG_ACTIVITY_BROUGHT_TO_FRONT
                if(broughtToFront()) {
                    logEnv.logMsg("onCreate", "Brought to front: True");
                    // The early return leaves wasCreated false and schedules no alarm.
                    return;
                }

                // instantiate Environment, and set a timer for Scheduler
                env().scdAlm(this.getApplicationContext(), 20);

                // Only reached on a fresh, non-brought-to-front launch after the alarm is
                // scheduled.
                wasCreated = true;

                logState("onCreate");
                logFlgs();
            }
        } catch (Exception e) {
            Log.e(Defs.LOG_TAG, e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logState("onNewIntent");
        setIntent(intent); //must store the new intent unless getIntent() will return the old one
        super.onNewIntent(intent);
        // The new intent has not been acted on, so onResume may open its survey.
        consumedIntent = false;
        checkDeeplinkIntent(intent);
    }

    protected void checkDeeplinkIntent(Intent intent) {
        // Only intents carrying a true DEEPLINK_KEY extra adopt the deeplink parsed by
        // DeeplinkHandler; all others clear the flag.
        if(intent.getBooleanExtra("DEEPLINK_KEY", false)) {
            logState("deepLinkIntent = true");
            deepLinkIntent = true;
            deeplink = DeeplinkHandler.deeplink;
        } else {
            logState("deepLinkIntent = false");
            deepLinkIntent = false;
        }
    }

    public void startLocFgSvc() {
        if(fgLocSvcIntent == null) {
            // The helper may return null, for example if it starts nothing; only a non-null intent
            // is kept.
            Intent intent = Util.startFgServiceIfOff(LocationService.class, this);
            if(intent != null) {
                fgLocSvcIntent = intent;
            }
        }
    }

    public void stopLocFgSvc() {
        // Does nothing unless startLocFgSvc recorded an intent.
        if(fgLocSvcIntent != null) {
            Util.stopService(fgLocSvcIntent, this);
        }
    }

    private void handleDeeplinkIntent() {
        // Dispatches on the deeplink action. Every branch ends in resetDeeplink.
        switch (deeplink.action) {
            case "app_install":
                logEnv.logMsg("deeplink.action: ", deeplink.action);
                logEnv.logMsg("deeplink.mbl_cod: " , deeplink.mbl_cod);
                logEnv.logMsg("deeplink.mbl_urn: " , deeplink.mbl_urn);
                // The code and urn are first stored on WebVu. Then the JS call passes them, each
                // escaped by Deeplink.js_esc because it sits inside a single-quoted JS literal, or
                // the app navigates to cods.html.
                webvu.setMblCod(deeplink.mbl_cod, deeplink.mbl_urn);
                if(webvu.curPge == "cods.html") {
                    // process mbl_urn and mbl_cod
                    String js_str = "dev.setDeeplink('" + Deeplink.js_esc(deeplink.mbl_cod) + "','" + Deeplink.js_esc(deeplink.mbl_urn) +"');";
                    webvu.run_js(js_str);
                } else {
                    webvu.goto_pge("cods.html", -1);
                }
                deeplink.active = false; // done with deeplink action
                break;
            case "qrcode":
                logEnv.logMsg("deeplink.action: ", deeplink.action);
                // svy_id arrives as a string and is converted with Str.to_int before the survey is
                // opened.
                Integer svy_id = Str.to_int(deeplink.svy_id);
                webvu.goto_svy_deeplink("svys/index.html", svy_id);
                deeplink.active = false; // done with deeplink action
                break;
            default:
                logEnv.logMsg("DEEPLINK unknown page -- ", "url: " + deeplink.url + ", path: " + deeplink.path + ", params: " + deeplink.params);
                // Unknown actions are turned into a JS string by Deeplink.unknown and handed to
                // WebVu. cods.html is opened only when the WebVu was just built.
                String js_str = deeplink.unknown(deeplink.action);
                logEnv.logMsg("Deeplink JS", js_str);
                webvu.setUnknownDeeplink(js_str);
                if(!hadWebView) { logState("hadNoWebView"); webvu.goto_pge("cods.html", -1); }
                break;
        }
        // Clearing after handling stops the same deeplink from being processed again on the next
        // resume.
        resetDeeplink();
    }

    private void resetDeeplink() {
        // Both the local and the DeeplinkHandler copies are replaced, so neither still holds the
        // handled deeplink.
        deepLinkIntent = false;
        deeplink = new Deeplink();
        DeeplinkHandler.deeplink = new Deeplink();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logState("onSaveInstanceState");
        // Capture-manager and WebVu state go into the bundle. consumedIntent is stored too and
        // read back in onCreate.
        env().cap_mgr().sve_state(outState);
        if(webvu != null) { webvu.saveState(outState); }
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT, consumedIntent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        logState("onRestoreInstanceState");
        // Mirrors sve_state from onSaveInstanceState.
        env().cap_mgr().rst_state(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRestart(){
        logState("onRestart");
        super.onRestart();
    }

    @Override
    public void onStart() {
        logState("onStart");
        // The UI is built before super.onStart, so the WebVu exists when onResume runs.
        iniEnv();
        super.onStart();
    }

    /**
     * Builds the window, WebVu and permissions only once, while webvu is null; later starts do
     * nothing here.
     */
    protected void iniEnv() {
        getIntent();
        try {
            if (webvu == null) {
                // requestWindowFeature must come before setContentView, or Android rejects the
                // feature request.
                requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide title
                setContentView(R.layout.activity_main_web);
                logEnv.logMsg("iniEnv", "Creating WebVu");
                webvu = new WebVu();
                logEnv.logMsg("iniEnv, Defs.MBL_COD", Defs.MBL_COD);
                webvu.ini(this, new WvClient());
                // set environment
                _env = webvu.env;
                hadWebView = false;

                // Requests every permission in Perms.all at once with request code 0 if any is
                // missing.
                if (!UtilPermissions.hasPermissions(this, Perms.all)) {
                    ActivityCompat.requestPermissions(this, Perms.all, 0);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                env().filMgr().sve_trce();
            }
        } catch (Exception ex) {
            // On failure webvu can stay null; onResume guards its doResume call separately.
            env().loge(ex);
        }
    }

    void resumeMgrs() {
        // Resumes the location and audio managers and hides the notification; called at the end of
        // onResume.
        env().locMgr().resume();
        env().aud_mgr().resume();
        env().ntf_mgr().hide();
    }

    @Override
    protected void onResume() {
        try {
            // Order matters: clear old extras, parse the current intent, resume the WebVu, route,
            // then register receivers and resume managers.
            super.onResume();

            logState("onResume");
            resetExtras(true);
            procExtras();
            logExtras("onResume");
            // Receivers are created once and registered on each resume.
            if(rcvrs == null) { rcvrs = new Rcvrs(env()); }
            try {
                webvu.doResume();
            } catch (Exception ex) {
                logEnv.loge(ex);
            }

            // handle deeplink as top priority if there is one
            if(deepLinkIntent) {
                // force open cods.html if deeplink action is to set app linkage
                if(deeplink.action == "app_install" && webvu.curPge != "cods.html") {
                    // An app_install deeplink first forces cods.html before the action is handled.
                    webvu.goto_pge("cods.html", -1);
                }
                // Deeplinks take priority over any notification or boot state.
                handleDeeplinkIntent();
            } else {
              // ntfState was just computed by procExtras from the current intent.
              switch (ntfState) {
                case BOOTED:
                    logState("Booted");
                        // A boot launch opens the survey list and sends the task to the
                        // background; false means this only happens if this activity is the root
                        // of its task.
                        webvu.goto_svys("main.on_resume");
                        moveTaskToBack(false);
                    break;
                  case NOTIFIED:
                  case SVY_TME:
                  case FENCED: {
                      logState("wasNotified");

                      // Example: tapping a notification gives an intent without
                      // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and consumedIntent false, so the
                      // survey opens with ntfSvyId, ntfSvyTs and ntfIsTrg. A relaunch from recents
                      // or a second resume skips this.
                      final Intent mainIntent = getIntent();
                      boolean clicked = false;
                      if (mainIntent != null) {
                          final int flags = mainIntent.getFlags();
                          clicked = (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
                      }
                      if(!clicked && !consumedIntent) {
                          consumedIntent = true;
                          logEnv.logMsg("ON_RESUME.RUN_SVY", ntfSvyId + ", " + ntfSvyTs + ", " + ntfIsTrg + ", " + ntfTrgTyp + "))");
                          webvu.goto_pge("svys/index.html", ntfSvyId, ntfSvyTs, ntfIsTrg);
                      }
                  }
                  break;
                  case SVY_ACTV:
                      // An active survey is reopened only when the WebVu was just built.
                      if(!hadWebView) { webvu.goto_svys("DEV"); }
                      break;
                  case NO_STATE:
                  default:
                      if(!hadWebView) { logState("hadNoWebView"); webvu.goto_pge("cods.html", -1); }
                      break;
              }
            }
            // Later resumes keep whatever page the WebVu already shows.
            hadWebView = true;
            // Paired with unregAll in onPause.
            rcvrs.reg_all();
            resumeMgrs();
        } catch (Exception ex) {
            env().loge(ex);
        }
    }

    // Request Permission
    public boolean req_prm(String permission, int reqCode) {
        // Returns true only if the permission is already held. Otherwise it starts an asynchronous
        // request and returns false, and the grant arrives later in onRequestPermissionsResult.
        boolean hasPrm = true;
        if (!env().has_prm(permission)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                env().log("Requires Rationale");
            }
            hasPrm = false;
            ActivityCompat.requestPermissions(this, new String[] { permission }, reqCode);
        }
        return hasPrm;
    }

    // Handle Permission Request response
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] perms, int[] results)
    {
        // Pairs each permission with the result at the same index; Android supplies arrays of
        // equal length.
        super.onRequestPermissionsResult(reqCode, perms, results);
        Map<String, Integer> perm = new HashMap<String, Integer>();
        int i = 0;
        for (String permission : perms)
        {
            perm.put(permission, results[i++]);
        }
    }

    @Override
    protected void onPause() {
        try {
            // Each pause step has its own try, so one failing manager does not stop the others.
            super.onPause();
            logState("onPause");
            try {
                webvu.doPause();
            } catch (Exception ex) {
                logEnv.loge(ex);
            }
            try {
                env().locMgr().pause();
            } catch (Exception ex) {
                logEnv.loge(ex);
            }
            try {
                env().aud_mgr().pause();
            } catch (Exception ex) {
                logEnv.loge(ex);
            }
            try {
                // Calls Env's enbNtfs while the activity is leaving the front; resumeMgrs hides
                // the notification again on return.
                env().enbNtfs();
            } catch (Exception ex) {
                logEnv.loge(ex);
            }
            rcvrs.unregAll();
        } catch (Exception ex) {
            ex.getMessage();
            logEnv.loge(ex);
        }
    }

    @Override
    public void onStop() {
        try {
            logState("onStop");
            // Repeated here, so it still runs if the call in onPause threw.
            env().enbNtfs();
        } catch(Exception ex) {
            logEnv.loge(ex);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Balances the counter for this instance before teardown.
        activitiesLaunched.getAndDecrement();
        env().log("onDestroy");
        env().appState("onDestroy");
        // Stops the location service through the location manager, not through this class's
        // stopLocFgSvc.
        env().locMgr().stopLocFgSvc(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hndld = false;
        // WebVu gets the key first; if go_back reports it handled, the default handling is
        // skipped.
        if(webvu.go_back(keyCode)) {
            hndld = true;
        }
        return hndld || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        logState("onBackPressed");
        // allow default back button behavior
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imgIntent)
    {
        logState("onActivityResult");
        // Codes 1 and 2 are capture results, passed with their intent to the capture manager. The
        // Bluetooth code is only logged, and super runs for every code.
        switch(requestCode) {
            case REQUEST_ENABLE_BT: env().log("REQUEST_ENABLE_BT"); break;
            case 1: case 2: env().cap_mgr().proc_cap(resultCode, imgIntent, requestCode); break;
        }
        super.onActivityResult(requestCode, resultCode, imgIntent);
    }

    // Flag checks
    protected boolean chkFlg(int flag) { Intent intent = getIntent(); return intent != null && (intent.getFlags() & flag) != 0; }
    /**
     * Flag helpers read getIntent(), which onNewIntent replaces, so they reflect the newest
     * intent; with no intent they return false.
     */
    protected boolean broughtToFront() { return chkFlg(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT); }
    protected boolean clearedTop() { return chkFlg(Intent.FLAG_ACTIVITY_CLEAR_TOP); }
    protected boolean reordered() { return chkFlg(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); }
    protected boolean isNewActivity() { return chkFlg(Intent.FLAG_ACTIVITY_NEW_TASK); }

    // Activity state and help
    void logState(String msg) { logEnv.appState(msg); logEnv.log(msg); }
    /**
     * Called only from a fresh onCreate, to log how the launch intent was flagged.
     */
    void logFlgs() {
        logEnv.logMsg("onCreate", "FLAG_ACTIVITY_CLEAR_TOP: " + clearedTop() + ", FLAG_ACTIVITY_REORDER_TO_FRONT: " + reordered() + ", FLAG_ACTIVITY_BROUGHT_TO_FRONT: " + broughtToFront() + ", FLAG_ACTIVITY_NEW_TASK: " + isNewActivity());
    }

    /**
     * Derives ntfState from the current intent. BOOTED wins over NOTIFIED, and a bundle with
     * neither key falls back to the svy_active parameter.
     */
    protected void procExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            logEnv.logMsg("procExtras", intent.toString());
            // false keeps wasSaved and wasCreated, which onResume already cleared.
            resetExtras(false);
            Bundle extras = intent.getExtras();
            if (extras != null) {
                hasExtras = true;
                if (extras.containsKey("BOOTED")) {
                    ntfState = BOOTED;
                    wasBooted = true;
                } else if (extras.containsKey("NOTIFIED")) {
                    ntfState = NOTIFIED;
                    wasNotified = true;
                    if (extras.containsKey("NTF_SRC")) { ntfSource = extras.getString("NTF_SRC"); }
                    if (extras.containsKey("NTF_ID")) { ntfId = extras.getString("NTF_ID"); }
                    if (extras.containsKey("NTF_TTL")) { ntfTitle = extras.getString("NTF_TTL"); }
                    if (extras.containsKey("NTF_MSG")) { ntfMessage = extras.getString("NTF_MSG"); }
                    if (extras.containsKey("NTF_APP_STATE")) {
                        ntfAppState = extras.getString("NTF_APP_STATE");
                    }
                    if (extras.containsKey("SURVEY_ID")) { ntfSvyId = extras.getInt("SURVEY_ID"); }
                    if (extras.containsKey("timestamp")) { ntfSvyTs = extras.getInt("timestamp"); }
                    if (extras.containsKey("is_trigger")) { ntfIsTrg = extras.getBoolean("is_trigger"); }
                    if (extras.containsKey("trigger_type")) { ntfTrgTyp = extras.getString("trigger_type"); }
                    if(!consumedIntent) {
                        // Fields are joined with ~ and the record ends with |. For survey 7 and
                        // notification id n1 the record starts "7~n1~", then the timestamp,
                        // source, "open", message, title and app state. It is appended to ntf.log,
                        // and only for an unconsumed intent.
                        String mapDta = ntfSvyId + "~" + ntfId + "~" + Dte.ts() + "~" + ntfSource + "~open~" + ntfMessage + "~" + ntfTitle + "~" + ntfAppState + "|";
                        env().filMgr().write("svys/dta/ntf.log", mapDta, true);
                    }
                } else {
                    if(_env.getParam("svys/dta/svy_active", 0) == 1) {
                        ntfState = SVY_ACTV;
                    }
                }
                logExtras("procExtras");
            } else {
                logEnv.logMsg("procExtras", "No Bundle");
            }
            // Check whether the Location Service currently has a survey
            locSvyId = env().locMgr().svy_id();
        } else {
            logEnv.logMsg("procExtras", "No Source Intent");
        }
        // Fallback when nothing set a state. Example: ntfSvyId -1 with locSvyId 3 gives SVY_TME;
        // with no survey and nothing available, svy_active equal to 1 gives SVY_ACTV.
        isAvail = env().ntfs().is_avail();
        if (ntfState == NO_STATE) {
            if(isAvail || ntfSvyId > 0 || locSvyId > 0) {
                ntfState = SVY_TME;
            } else {
                if(_env.getParam("svys/dta/svy_active", 0) == 1) {
                    ntfState = SVY_ACTV;
                }
            }
        }
    }

    /**
     * Clears only the routing fields; ntfSource, ntfId, ntfTitle, ntfMessage and ntfAppState keep
     * their last values. clrSvd also clears the creation flags.
     */
    void resetExtras(boolean clrSvd) {
        ntfState = NO_STATE;
        hasExtras = false;
        wasBooted = false;
        wasNotified = false;
        isAvail = false;
        locSvyId = -1;
        ntfSvyId = -1;
        ntfSvyTs = -1;
        ntfIsTrg = false;
        ntfTrgTyp = "";
        if (clrSvd) {
            wasSaved = false;
            wasCreated = false;
        }
    }

    void logExtras(String fromMtd) {
        // Snapshot of routing fields, joined with commas for a single log line.
        String[] extras = { " ntfState: " + ntfState, " hasExtras: " + hasExtras, " wasBooted: " + wasBooted, " wasNotified: " + wasNotified, " ntfSvyId: " + ntfSvyId, " ntfSvyTs: " + ntfSvyTs, " ntfIsTrg: " + ntfIsTrg, " ntfTrgTyp: " + ntfTrgTyp, " wasSaved: " + wasSaved, " wasCreated: " + wasCreated };
        String msg = Str.join(extras, ",");
        logEnv.logMsg(fromMtd, msg);
    }

    /**
     * Decides which links leave the WebView for another app.
     */
    class WvClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // Lower-casing makes the scheme and host checks case-insensitive.
            String lwr_cse_url = urlStr.toLowerCase();
            // tel:, mailto: and the jump.php page under Defs.MBL_URL open through ACTION_VIEW with
            // the original URL, and returning true stops the WebView loading them.
            if (lwr_cse_url.startsWith("tel:") || lwr_cse_url.startsWith("mailto:") || lwr_cse_url.startsWith(Defs.MBL_URL.toLowerCase() + "/jump.php")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                startActivity(intent);
                return true;
            }
            // Any other URL falls through to WebViewClient's default decision.
            return super.shouldOverrideUrlLoading(view, lwr_cse_url);
        }
    }
}
