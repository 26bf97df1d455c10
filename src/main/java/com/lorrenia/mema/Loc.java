/*
 * Gathers the constants the location code shares: intent action names and extra keys sent to
 * LocationService, action strings that LocRcvr switches on, relative paths of setting and log
 * files, setting defaults, and limits for comparing fixes. It also maps a provider name to an
 * array index and builds the header row for location data. Several groups are read by position,
 * such as GPS_LBLS with the GPS_* codes and stat_lbls with stat_bools and the STAT_* codes, so
 * their order must not change.
 */
package com.lorrenia.mema;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class Loc {
    /**
     * LocItm.isBetter rejects outright any fix whose accuracy value is above this, but only when
     * filterBad is set.
     */
    public static final int REQ_ACR = 50;
    public static final int GPS_BGN = 1;
    public static final int GPS_END = 2;
    public static final int GPS_FIX = 3;
    public static final int GPS_UPD = 4;
    /**
     * Indexed by the GPS_* codes, so GPS_NON 0 gives "None" and GPS_UPD 4 gives "Active"; a new
     * code needs a label at the matching position.
     */
    public static final String[] GPS_LBLS = { "None", "Started", "Stopped", "First Fix", "Active" };
    public static final int GPS_NON = 0;
    /**
     * LocMgr sets these as the intent action and also under ACT_KEY when it sends a request to
     * LocationService.
     */
    public static final String ENB = "Enabling-Services";
    public static final String ACT_NON = "";
    public static final String DSB = "Disabling-Services";
    public static final String PAUSE = "App-Pausing";
    public static final String RESUME = "App-Resuming";
    public static final String DEL_GEO_FNC = "Deleting-Geofence";
    public static final String ADD_GEO_FNC = "Adding-Geofence";
    public static final String RESTART = "Restart";
    public static final String ENB_DSB = "enable-disable";
    public static final String ENB_TST = "enableToast";
    public static final String FNC_LOG = "svys/dta/geofences.txt";
    public static final String GEO_STAT = "com.lorrenia.mema.geo_stat";
    public static final String GEO_PRX = "com.lorrenia.mema.geo_prx";
    public static final String GEO_NTF = "com.lorrenia.mema.geo_ntf";
    public static final String PRX_NTF = "com.lorrenia.mema.prx_alrt";
    public static final String LOC_RCVR = "com.lorrenia.mema.loc_rcvr";
    public static final String GEO_PRX_INT = "com.lorrenia.mema.prx_ntf";
    public static final String ENABLED = "enabled";
    public static final String FNCS_KEY = "geo_fncs";
    /**
     * These are ACT_KEY values that LocRcvr switches on: TST_UPD and TST_GEN show toasts, LOC_STP
     * resumes location, and LOC_CHG forwards a script.
     */
    public static final String TST_UPD = "toast";
    public static final String TST_MSG = "toastMsg";
    public static final String TST_GEN = "toastGeneric";
    public static final String LOC_STP = "locStopped";
    public static final String LOC_CHG = "loc_chg";
    public static final long GPS_TMR_ITVL = 3000;
    public static final String TOAST_DEFAULT_STRING = "false";
    public static final Boolean TOAST_DEFAULT = false;
    public static final String[] SRCS = { "gps", "network" };
    /**
     * Extra key that carries the action string in the intents LocMgr builds and in the broadcasts
     * LocRcvr reads.
     */
    protected static final String ACT_KEY = "action";
    public static final String SVC = "location";
    public static final String GPS = "gps";
    static final String[] SVCS = { GPS, "network" };
    public static final String NET = "network";
    public static final boolean IS_ACTV = true;
    static final String MOD_FIL = "svys/dta/locMode.txt";
    public static final int PRD_ITVL = 1;
    public static final int PRD_DST = 2;
    public static final String MOD_PRD = "periodic";
    public static final String MOD_OFF = "off";
    public static final String MOD_FG = "foreground-only";
    public static final String MOD_ALWAYS = "always";
    public static final String MOD_FNC = "geo-fence";
    protected static final String LOC_PRVDR = "POINT_LOCATION";
    public static final String JS_STR = "javascript";
    /**
     * Indexed by STAT_NO_SVC 0 through STAT_NA 3; stat_bools marks only index 2, which is
     * STAT_AVL, as usable.
     */
    static final String[] stat_lbls = { "Out of Service", "Temporarily Unavailable", "Available", "Unknown" };
    static final boolean[] stat_bools = { false, false, true, false };
    public static final int STAT_OUT = 1;
    public static final int STAT_AVL = 2;
    public static final int STAT_NA = 3;

    public static final String FNC_FIL = "dta/fences.txt";
    public static final String FNC_LST = "svys/dta/geofences.lst";
    public static final String FNC_SQL = "svys/dta/geofences.sql";

    public static final String STAT_FIL = "svys/dta/gps_status.txt";
    public static final int STAT_NO_SVC = 0;
    /**
     * Limits used by LocItm: an accuracy gap in metres and a time gap in milliseconds, since fix
     * times come from Location.getTime, so 120000 is two minutes.
     */
    public static final int MAX_ACR_DLT = 200;
    public static final int MAX_TME_DLT = 120000;

    static final int GPS_IDX = 0;
    static final int NET_IDX = 1;
    /**
     * Returns NET_IDX 1 only for "network"; any other name, "gps" included, gives GPS_IDX 0. A
     * null name throws NullPointerException because equals is called on it.
     */
    protected static int prvdr_idx(String prvdr) {
        int ret = 0;
        if (prvdr.equals(NET)) { ret = NET_IDX; }
        return ret;
    }

    /**
     * Each setting has its own file, index, key, label and default. The indices are DST 0, ITVL 1,
     * OFF 2 and ON 3. ITVL_DEF_STR has to be kept equal to ITVL_DEF by hand, while the other
     * default strings come from Integer.toString.
     */
    static final String ITVL_FIL = "svys/dta/locInterval.txt";
    public static final int ITVL_IDX = 1;
    static final String ITVL_KEY = "interval";
    public static final String ITVL_LBL = "Interval (s)";
    static final int ITVL_DEF = 30;
    static final String ITVL_DEF_STR = "30";

    static final String DST_FIL = "svys/dta/locDistance.txt";
    public static final int DST_IDX = 0;
    public static final String DST_KEY = "distance";
    public static final String DST_LBL = "Minimum Distance (m)";
    static final int DST_DEF = 10;
    static final String DST_DEF_STR = Integer.toString(DST_DEF);

    static final String FNC_DST_FIL = "svys/dta/geofenceDistance.txt";
    static final int FNC_DST = 2;

    static final String FNC_ITVL_FIL = "svys/dta/geofenceIterval.txt";
    static final int FNC_ITVL = 10;

    static final String OFF_FIL = "svys/dta/locSecondsOff.txt";
    public static final int OFF_IDX = 2;
    static final String OFF_KEY = "secs_off";
    static final String OFF_LBL = "Seconds Off";
    public static final int OFF_DEF = 0;
    public static final String OFF_DEF_STR = Integer.toString(OFF_DEF);

    static final String ON_FIL = "svys/dta/locSecondsOn.txt";
    public static final int ON_IDX = 3;
    static final String ON_KEY = "secs_on";
    static final String ON_LBL = "Seconds On";
    public static final int ON_DEF = 0;
    public static final String ON_DEF_STR = Integer.toString(ON_DEF);
    public static final String ON_ENT = "entering";

    static final String TST_ONOF_FIL = "svys/dta/locToastOnOff.txt";

    public static final String STOP = "Stop";

    protected static final long MIN_RDI = 1;
    protected static final long MAX_RDI = 100;
    protected static final double MAX_DST = 400.0;
    protected static final long MIN_DST = 1;
    protected static final long MIN_TICS = 1000;
    protected static final String LAT_KEY = "lat";
    protected static final String LNG_KEY = "lng";
    protected static final long DEF_EXPR = -1;
    protected static final String RDI_KEY = "rdi";
    protected static final String SVY_KEY = "svy_id";
    protected static final String MOD_KEY = "mod";
    /**
     * Prints at most eight decimal places. DecimalFormat is not synchronized, so this shared
     * static instance must not be used by two threads at once.
     */
    protected static final NumberFormat nf = new DecimalFormat("##.########");

    protected static final String TBL_NME = "location";
    public static final String SVY_ID_FIL = "dta/loc_svy_id.txt";
    public static final String PRM_FIL = "dta/locParams.txt";
    public static final String PRM_ACT = "action";
    public static final String PRM_LAT = "latitude";
    public static final String PRM_LNG = "longitude";
    static final String SQL_FIL = "svys/dta/location.sql";

    /**
     * Points to the same path as SQL_FIL.
     */
    static final String LOG = SQL_FIL;

    /**
     * dta_hdr repeats these fifteen names after ts and timezone_offset, so a column added here
     * must also be added there to keep the header aligned with the rows.
     */
    protected static final String[] TBL_COLS = {
            "event",
            "enabled",
            "event_type",
            "source",
            "accuracy",
            "latitude",
            "longitude",
            "seconds_on",
            "seconds_off",
            "time_interval",
            "distance",
            "geofence_count",
            "recorded",
            "satellite_count",
            "distance_change"
    };

    /**
     * Builds a seventeen-field header line joined with commas, starting
     * "ts,timezone_offset,event,enabled,...".
     */
    protected static String dta_hdr() {
        return Str.join( new String[]  {
            "ts",
            "timezone_offset",
            "event",
            "enabled",
            "event_type",
            "source",
            "accuracy",
            "latitude",
            "longitude",
            "seconds_on",
            "seconds_off",
            "time_interval",
            "distance",
            "geofence_count",
            "recorded",
            "satellite_count",
            "distance_change"
        }, "," );
    }

};
