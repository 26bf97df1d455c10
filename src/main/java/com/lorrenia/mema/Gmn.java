/*
 * Holds the shared constants and process-wide state for the Garmin feature. These are the Intent
 * extra keys and action names that GmnHndlr puts on requests for GmnSvc, the data file paths under
 * svys/dta, the sensor and value key names that GmnCums builds its counters from, and the
 * RealTimeDataType sets. Everything is static, so the mutable fields at the end are shared by
 * every class in the package that uses them.
 */
package com.lorrenia.mema;

import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.health.ConnectionState;

import java.util.HashMap;
import java.util.Map;

class Gmn {

    final static String GMN_RCVR = "com.lorrenia.mema.gmn_rcvr";
    /**
     * Key of the extra that names the requested action; PRM_ACT holds the same string, so both
     * constants address the same extra.
     */
    final static String ACT = "action";
    final static String IS_MAIN = "isMain";
    final static String TGT_DIV = "tgtDiv";


    // *** File ***

    final static String STATE_FIL = "svys/dta/garmin_state.txt";
    /**
     * Unlike the other paths, this one has no directory prefix. GmnHndlr writes it as a one-line
     * assignment of dev.is_gmn, and getEnb treats any content containing "true" as enabled.
     */
    final static String CODS_ENB_JS = "garmin_enb.js";

    final static String SQL_FIL = "svys/dta/garmin.sql";
    /**
     * Holds the statement svy.gmnCums={...}, which GmnCums.writeDailyCums writes and
     * GmnCums.iniCums strips and parses back into per-day rows.
     */
    final static String CUMS_FIL = "svys/dta/garmin_cums.js";

    final static String GMN_VIEW = "svys/dta/garmin.txt";
    final static String DEV_DSP_FIL = "svys/dta/garmin_devices.txt";

    final static String TRG_LOG = "svys/dta/gmn_trg_log.txt";
    /**
     * Holds a single semicolon-separated trigger line, which GmnHndlr.tstTrg overwrites and
     * GmnHndlr.clrTrg deletes.
     */
    final static String TRG_FIL = "svys/dta/gmn_trg_on.txt";

    /**
     * Script defining gmnAlert, written by GmnHndlr.tstTrg, writeBlankTriggerAlarm (through the
     * same literal path) and clrAlrt.
     */
    final static String ALRT_FIL = "svys/dta/gmn_alerts.js";


    // *** Trigger ***

    final static String ACT_SHO_TRGS = "shoTrgs";

    final static String ACT_FIRE_TRG = "genTrg";

    final static String ACT_SET_TRG = "setTrg";
    final static String ACT_UNSET_TRG = "unsetTrg";

    final static String ACT_UNSET_ALL_TRGS = "unsetAllTrgs";
    final static String ACT_INI_TRG = "iniTrg";


    // *** Dispatch ***


    final static String RUN_FUNC = "runFunc";
    final static String RUN_IN_UI = "runInUi";
    final static String PRM_ACT = "action";
    final static String FNC_NME = "fncNme";
    final static String PRM_JS = "prmJs";
    final static String FNC_PRM = "fncPrm";

    final static String ON_OFF = "on_off";
    final static String ENB_DSB = "enb_dsb";

    final static String SET_INR = "setInr";
    final static String INR_CON = "innerContent";

    final static String SET_ALM = "setAlm";


    final static String RUN_JS = "runJs";

    final static String ACT_TGL_SNS = "tglSns";
    final static String ACT_SHO_SNS_STATE = "showSnsState";
    final static String ACT_SHO_SNS_STATES = "showSnsStates";
    final static String ACT_SHO_DEVS = "showDevices";
    final static String ACT_LSTN_ON = "listenOn";
    final static String ACT_LSTN_TGL = "listenTgl";

    final static String ACT_PAIR = "pair";
    final static String ACT_FORGET = "forget";

    final static String ACT_BGN_DOWNLOAD = "bgnDownload";
    final static String ACT_END_DOWNLOAD = "endDownload";

    // *** PARAMS 1-9

    final static String PRM1 = "prm1";
    /**
     * PRM1 to PRM9 are positional argument keys: setTrg fills all nine in order, while the other
     * GmnHndlr actions send PRM1 or PRM1 and PRM2.
     */
    final static String PRM2 = "prm2";
    final static String PRM3 = "prm3";
    final static String PRM4 = "prm4";
    final static String PRM5 = "prm5";
    final static String PRM6 = "prm6";
    final static String PRM7 = "prm7";
    final static String PRM8 = "prm8";
    final static String PRM9 = "prm9";

    final static String ACT_POKE = "poke";

    final static String ACT_SHOW_STATE = "showState";


    final static String ACT_SET_STATE = "setState";
    final static String ACT_SET_ENB = "setEnb";
    final static String ACT_ALM = "alarm";
    final static String ACT_RUN_JS = "runJs";
    final static String ACT_SCAN_ON = "scanOn";
    final static String ACT_SCAN_OFF = "scanOff";
    final static String ACT_SCAN_IF = "scanIf";
    final static String ACT_PGE_LOAD = "pgeLoad";
    final static String ACT_DSB_TRGS = "dsbTrgs";

    // Subscriptions
    // Sensors incl Summaries
    static final String[] snsLst = {
        "hr", "stress", "ibi", "pulseOx", "intensityMinutes", "floorsClimbed", "calories", "steps", "acceleration"};

    /**
     * The order here fixes the order of values in GmnCums.cumsToRow, and GmnCums.iniDay zeroes
     * exactly these four keys for each sensor.
     */
    static final String[] valKys = {"val", "cnt", "avg", "ttl"};

    static final int SNS_TYP_ALL = -1;



    /**
     * These are the same strings as the entries of snsLst, so they can index the per-sensor maps
     * that GmnCums builds from that list.
     */
    static final String SNS_HR = "hr";
    static final String SNS_STR = "stress";
    static final String SNS_IBI = "ibi";
    static final String SNS_OX = "pulseOx";

    static final String SNS_INT = "intensityMinutes";
    static final String SNS_FLR = "floorsClimbed";
    static final String SNS_CAL = "calories";
    static final String SNS_STP = "steps";
    static final String SNS_ACL =  "acceleration";


    // *** State

    static final ConnectionState connecting = ConnectionState.CONNECTING;
    static final ConnectionState connected = ConnectionState.CONNECTED;
    static final ConnectionState disconnected = ConnectionState.DISCONNECTED;

    public static boolean isRealTimeDataListenerSet = false;
    public static boolean gmnSvcKilledWithRealTimeDataListenerSet = false;

    /**
     * Same eight types as the first eight of allDtaTyps; only ACCELEROMETER is left out.
     */
    static final RealTimeDataType[] defDtaTyps = {
        RealTimeDataType.STEPS,
        RealTimeDataType.HEART_RATE_VARIABILITY,
        RealTimeDataType.CALORIES,
        RealTimeDataType.ASCENT,
        RealTimeDataType.INTENSITY_MINUTES,
        RealTimeDataType.HEART_RATE,
        RealTimeDataType.STRESS,
        RealTimeDataType.SPO2
    };

    static final RealTimeDataType[] allDtaTyps = {
        RealTimeDataType.STEPS,
        RealTimeDataType.HEART_RATE_VARIABILITY,
        RealTimeDataType.CALORIES,
        RealTimeDataType.ASCENT,
        RealTimeDataType.INTENSITY_MINUTES,
        RealTimeDataType.HEART_RATE,
        RealTimeDataType.STRESS,
        RealTimeDataType.SPO2, RealTimeDataType.ACCELEROMETER};

    /**
     * Nine codes, 1 through 9, the same count as allDtaTyps and snsLst.
     */
    static final int[] defDtaCods = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Both lookup maps start empty and nothing in this class fills them, so lookups return null
     * until entries are put.
     */
    static Map<Integer,RealTimeDataType> codToTyp = new HashMap<>();
    static Map<RealTimeDataType,Integer> typToCod = new HashMap<>();
    static boolean pause = false;

}
