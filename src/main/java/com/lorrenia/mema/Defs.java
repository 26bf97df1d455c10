/*
 * Holds app-wide constants and a few mutable statics: build flags, relative data file paths under
 * svys/, broadcast action names, intent and notification keys, time intervals in milliseconds, and
 * permission request codes. The non-final MBL_COD and MBL_URN are changed at runtime by
 * DeeplinkHandler when an install link arrives, and LOG_TAG serves as the log tag there.
 */
package com.lorrenia.mema;

import android.content.Context;
import android.os.Build;

public class Defs
{
  // Bld versions.
  public final static float VRS = 8.1f;
  public final static int BLD = 1;
  /**
   * Read once, when Defs is first loaded.
   */
  public final static String OS_VRS = Build.VERSION.RELEASE;
  
  /**
   * These are compile-time constants, so any code guarded by them is fixed at build time.
   */
  public final static boolean DBG = true;
  public final static boolean DEV = true;
  
  public final static boolean TST = false;

  public final static boolean PUSH_ON = true;

  public final static int KITKAT = 19;
  public final static boolean IS_KIT_KAT = true;
  public final static int LOLLIPOP = 21;

  public final static String APP_DIR = "mema";
  public final static String ASTS_DIR = "Web";
  /**
   * Resolves to "/mema/backup/", which has a leading slash, unlike the svys/ paths.
   */
  public final static String BCKUP_DIR = "/" + APP_DIR + "/backup/";
  public final static String JS_STR = "javascript";
  
  public final static String DEV_NUL = "/dev/null";

  public static String LOG_TAG = "os_funcs";
  public static String ERR_TAG = "os_errors";
  public final static Integer MAX_INT = Integer.MAX_VALUE;
  public static final Boolean DBG_FIL_LOG = false;
  
  public final static String KEY_SVC = Context.KEYGUARD_SERVICE;
  public final static int NO_KIL_APP = 1;

  public static String TLD = "~";
  /**
   * These data paths are relative; the base directory they resolve against is decided by the code
   * that uses them, such as FilMgr.
   */
  public final static String IMG_DIR = "svys/imgs/";
  public final static String DTA_DIR = "svys/dta/";
  public final static String STE_FIL = "svys/dta/state.txt";
  public final static String LOC_LOG = "svys/dta/loc_log.txt";
  public final static String ACL_FIL = "svys/dta/accel.sql";
  public final static String LIN_ACL_FIL = "svys/dta/linear_accel.sql";
  public final static String GMN_FIL = "svys/dta/garmin.sql";
  public final static String GMN_VIEW = "svys/dta/garmin.txt";
  public final static String EVT_FIL = "svys/dta/events.txt";
  public final static String EVT_LOG = "svys/dta/events.log";
  public final static String VOX_SECS_OFF_FIL = "svys/dta/vox_secs_off";
  public final static String TRCE_SRC = "svys/dta/stack.txt";
  public final static String TRCE_FIL = "svys/dta/trace.txt";
  public final static String EVT_SQL = "svys/dta/sns_dta.sql";
  public final static String SCRN_FIL = "svys/dta/scrn.txt";
  public final static String USR_PRS_FIL = "svys/dta/usr_prs.txt";
  public final static String GME_TME = "svys/dta/gme_cpy_tme.txt";
  public final static String RCVR_STE_FIL = "svys/dta/rcvr_state.txt";
  public final static String EXP_FIL = "svys/dta/exceptions.txt";
  public final static String LOG_FIL = "svys/dta/log.txt";
  public final static String NTF_LOG = "svys/dta/ntf.log";
  /**
   * These are standard Android broadcast action names.
   */
  public final static String SCRN_OFF = "android.intent.action.SCREEN_OFF";
  public final static String SCRN_ON = "android.intent.action.SCREEN_ON";
  public final static String USR_PRS = "android.intent.action.USER_PRESENT";

  public final static String EVT_TBL = "sns_dta";
  public final static String ACL_TBL = "acceleration";
  public final static String LIN_ACL_TBL = "linear_acceleration";
  /**
   * This is 262144 bytes, a quarter of a mebibyte.
   */
  public final static long ACL_MAX_FIL_SZ = (1024 * 1024) / 4;
  public final static float ACL_MIN_CHG = (float) 2.0;
  
  /**
   * These are not final, so any class can reassign them. DeeplinkHandler treats MBL_COD as an
   * integer and replaces it only when it parses below 1, which holds for the initial "0000".
   */
  public static String MBL_URL = "https://survey.example";
  public static String MBL_LNG = "english";
  public static String MBL_COD = "0000";
  public static String MBL_URN = "";
  /**
   * Resolves to "svys/dta/deeplink.js".
   */
  public final static String DPL_FIL = DTA_DIR + "deeplink.js";
  
  public final static String DEF_IMG_URL = "https://survey.example/img_upl.php";

  public final static String NTFS_FIL = Defs.DTA_DIR + "ntfs.txt";
  public final static String RST_NTF = "restart_ntf";
  public final static String RST_NTF_BG = "restart_ntf_bg";
  public final static String RST_SNS = "restart_sensors";
  public final static String RST_AUD = "restart_audio";
  public final static String RST_LOC = "restart_location";
  public final static String RST_GMN = "restart_garmin";
  
  public final static String BOOTED_KEY = "BOOTED";
  public final static String ACT_KEY = "action";
  public final static String NTF_KEY = "NOTIFIED";
  public final static String NTF_APP_STATE_KEY = "NTF_APP_STATE";
  
  public final static String SVY_KEY = "SURVEY_ID"; // Intent key for the survey id.
  
  // Keys of notification fields.
  public final static String NTF_ID_KEY = "NTF_ID";
  public final static String NTF_TTL_KEY = "NTF_TTL";
  public final static String NTF_SRC_KEY = "NTF_SRC";
  public final static String NTF_MSG_KEY = "NTF_MSG";
  public static final String SVY_ID = "survey_id";
  public static final String SVY_TRG_TYP = "trigger_type";
  public static final String SVY_TS = "timestamp";
  public static final String SVY_IS_TRG = "is_trigger";
  public static final String ALM_IGN = "Alert Ignored";
  public static final String ALM_ACK = "Alert Acknowledged";
  public static final String SCD_ALM = "Scheduled Assessment";
  public static final String GEO_TRG = "Geo Fence Trigger";
  public final static String TRG_DTA = DTA_DIR + "trg_dta.txt"; // File for saving trigger survey data.
  
  // Notification types.
  public final static int NTF_ALM = 1;
  public final static int NTF_GEO = 2;
  public final static int NTF_GMN = 3;
  
  // Intervals in milliseconds.
  public final static long ITVL_MIN = 60000;
  
  public final static long ITVL_SEC = 1000;
  /**
   * ITVL_HR is 3,600,000 ms and ITVL_DAY is 86,400,000 ms, both well within a long.
   */
  public final static long ITVL_HR = ITVL_MIN * 60;
  public final static long ITVL_DAY = ITVL_HR * 24;

  public final static int LOC_ITVL = 1;
  public final static int LOC_DST = 1;
  
  public final static int ENB_CMP_ENB = 1;
  public final static int DSB_CMP_ENB = 2;

  public final static String PST_OK = "PASS: ";
  public final static String PST_ERR = "FAIL: ";

  public final static int HTP_OK = 200;
  
  /**
   * Each request code must be distinct so that a permission result can be matched to its request;
   * Capture passes REQ_CAM to Main.req_prm.
   */
  public final static int REQ_REC_AUD = 1;
  public final static int REQ_LOC_SVC = 2;
  public final static int REQ_SMS_LOG = 3;
  public final static int REQ_CAL_LOG = 4;
  public final static int REQ_WTE_EXT = 5;
  public final static int REQ_CAM = 6; // For Capture.java.
  public final static int REQ_READ_EXT = 7;
  public final static int REQ_ALL_PRMS = 124;

  public final static int WKE_UP = 0;
  
  // Milliseconds in one minute.
  public final static long MS_PER_MIN = 60000;
  public final static long NTF_SECS = 60;
  /**
   * Equal to MS_PER_MIN, which is 60000.
   */
  public final static long NTF_TCKS = MS_PER_MIN;
  public final static int ELPS_TME = 2;

  // Returns android.os.Build.VERSION.SDK_INT.
  public static int bld_vrs()
  {
    // Unlike OS_VRS, this is evaluated on every call rather than once at class load.
    return android.os.Build.VERSION.SDK_INT;
  }

  // Radius of earth in kilometers.
  public static final int EARTH_RADI = 6371;

}
