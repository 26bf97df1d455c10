/*
 * Collects the app's sensor constants, action strings and CSV column names, and wraps Android's
 * SensorManager for three jobs: sending enable/disable commands to SnsSvc, rendering the device's
 * sensor list as an HTML table, and saving that list to a file. Both listing methods go through
 * lst_sns, which fetches every sensor through snsMgr and the Env, so they see the same set.
 * Commands are not carried out here; enbDsb packs the action and a minimum change into an Intent
 * that Env starts as a service. Each helper logs its failures through Env and swallows them,
 * leaving an empty result or no write.
 */
package com.lorrenia.mema;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

class Sns {
    static final String TAG = "com.lorrenia.mema.sns_tag";
    static final String SVC = Context.SENSOR_SERVICE;

    // --- app
    static final String MAIN_ACT = "com.lorrenia.sns_svc.action.main";
    // --- fg
    static final int FG_SVC = 221;
    // --- sensor types
    static final int MGN = Sensor.TYPE_MAGNETIC_FIELD;
    static final int ORI = -2;     // orientation
    static final int GYR = Sensor.TYPE_GYROSCOPE;
    static final int LUX = Sensor.TYPE_LIGHT;
    static final int PRS = Sensor.TYPE_PRESSURE;
    static final int PRX = Sensor.TYPE_PROXIMITY;
    static final int GRV = Sensor.TYPE_GRAVITY;
    static final int ACL = Sensor.TYPE_ACCELEROMETER;   // accelerometer
    static final int LIN_ACL = Sensor.TYPE_LINEAR_ACCELERATION;
    static final int ROT = Sensor.TYPE_ROTATION_VECTOR; // 11
    static final int HUM = 12;
    static final int TMP = 13;
    static final float MIN_CHG = 2;           // min accel chg

    static final int ALL = -1;         // TYPE_ALL

    static final float GRV_EARTH = SensorManager.GRAVITY_EARTH;
    static final float LIN_FCTR = 4;

    static final int SIG_MTN = Sensor.TYPE_SIGNIFICANT_MOTION;              // 17
    static final int GME_ROT = Sensor.TYPE_GAME_ROTATION_VECTOR;            // 15
    static final int STP_DET = Sensor.TYPE_STEP_DETECTOR;                   // 18
    static final int STP_CNT = Sensor.TYPE_STEP_COUNTER;                    // 19

    // --- delays
    static final int DLY_FST = SensorManager.SENSOR_DELAY_FASTEST;
    static final int DLY_GME = SensorManager.SENSOR_DELAY_GAME;
    static final int DLY_UI = SensorManager.SENSOR_DELAY_UI;
    static final int DLY_NRM = SensorManager.SENSOR_DELAY_NORMAL;

    /**
     * Column names for one sensor-detail CSV row, seventeen in all, joined with commas and no
     * trailing newline; a row matching it needs seventeen fields in this order.
     */
    static String dta_hdr () {    // data header for sensor detail
        return Str.join ( new String[]{
            "ts", "timezone_offset", "dte_tme",
            "prx", "acl", "amb_lgt", "lckd", "scr_on", "app_vis",
            "smp_cnt", "stp_cnt", "stp_det",  // stps
            "humid", "temp",  "air_prs",   // env
            "lin_acl",                      // move
            "motion"
        }, ",");
    }

    static final String RST_ALL = "restart_sns";

    /**
     * Shorthand for actions that need no threshold; it sends a minimum change of 0.
     */
    static void enbDsb (String act, Env env) {
        enbDsb (act, 0, env);
    }
    static final String SCRN_BRT = "screen_brightness";

    static final String SCRN_ON = "android.intent.action.SCREEN_ON";
    static final String SCRN_OFF = "android.intent.action.SCREEN_OFF";
    static final String USR_PRS = "android.intent.action.USER_PRESENT";
    static final String ENB_SNS = "enb_sns";
    static final String DSB_SNS = "dsb_sns";
    static final String ENB_ACL = "enb_acl";
    static final String DSB_ACL = "dsb_acl";
    static final String ENB_ORI = "enb_ori";
    static final String DSB_ORI = "dsb_ori";
    static final String ACT_KEY = "action";
    static final String ACT_NON = "none";
    static final String CHG_KEY = "min_chg";
    static final String SNS_CHG = "sns_ntf";
    static final String JS_STR = "javascript";

    /**
     * Every action, ENB_ACL included, gets the same two extras: ACT_KEY set to act and CHG_KEY set
     * to min_chg, so a command always carries both keys.
     */
    static void enbDsb (String act, float min_chg, Env env) {  // intent, service, command
        try {
            Intent i = env.svc_int (SnsSvc.class);

            switch (act) {
                case ENB_ACL:
                    i.putExtra (ACT_KEY, ENB_ACL);
                    i.putExtra (CHG_KEY, min_chg);
                    break;
                default:
                    i.putExtra (ACT_KEY, act);
                    i.putExtra (CHG_KEY, min_chg);
            }
            env.bgn_svc (i);
        } catch (Exception ex) {
            // Errors from building or starting the service intent are only logged, so the caller
            // gets no sign that the command failed.
            env.loge (ex);
        }
    }

    /**
     * Casts whatever Env returns for Context.SENSOR_SERVICE, so Env must hand back the platform
     * SensorManager for that key.
     */
    protected static SensorManager snsMgr (Env env) {
        return (SensorManager) env.get_svc (SVC);
    }

    protected static List<Sensor> lst_sns (Env env) {
        // Returns every sensor on the device and is queried again on each call; both listing
        // methods build on this.
        return snsMgr (env).getSensorList (Sensor.TYPE_ALL);
    }

    static String sho_sns (Env env) {
        String ret = "";

//-- List all Sensors
        try {
            List<Sensor> dev = lst_sns (env);
            List<String> lst = new ArrayList<> ();
            // Builds one table row per sensor, each cell holding eight labelled lines separated by
            // <br />.
            lst.add ("<table class='grid' cellspacing='0' cellpadding='0'>");
            for (Sensor s : dev) {
                List<String> l = new ArrayList<>();
                l.add (Str.bld (s.getName()));
                l.add ("Type: " + s.getStringType ());
                l.add ("Vendor:  " + s.getVendor ());
                l.add ("Version: " + Str.num (s.getVersion ()));
                l.add ("Min Delay: " + Str.num (s.getMinDelay ()));
                l.add ("Max Delay: " + Str.num (s.getMaxDelay ()));
                l.add ("Power: " + Str.num (s.getPower ()));
                l.add ("Resolution: " + Str.num (s.getResolution ()));
                lst.add ("<tr><td>" + Str.join (l, "<br />") + "</td></tr>");
            }
            lst.add ("</table>");

            // The replacements run over the whole HTML, so a type such as
            // android.sensor.magnetic_field shows as "magnetic field", and underscores in names or
            // vendors also become spaces.
            ret = Str.join (lst, "\n").replace ("android.sensor.", "").replace ("_", " ");
        } catch (Exception ex) {
            // On failure the caller gets an empty string rather than a partial table.
            env.loge (ex);
        }
        return ret;
    }

    /**
     * Column header for the saved sensor list, made of ten comma-separated names.
     */
    protected static String lst_dta_hdr () {
        return Str.join (new String[]{ "ts", "timezone_offset", "name", "sensor_type", "vendor", "version", "min_delay", "max_delay", "power", "resolution"}, ",");
    }

    protected static void sve_sns_lst (String pth, String sep, Env env) {
        try {
            List<Sensor> dev = lst_sns (env);
            String sb = "";
            for (Sensor sns : dev) {
                String name = sns.getName();
                String stringType = sns.getStringType();
                String maxDelay = Str.num (sns.getMaxDelay());
                String vendor = sns.getVendor();
                String version = Str.num (sns.getVersion());
                String minDelay = Str.num (sns.getMinDelay());
                String power = Str.num (sns.getPower());
                String resolution = Str.num (sns.getResolution());
                // Each sensor becomes one comma-separated record starting with Dte.fil_ts(), and
                // records end with "|" rather than a newline, so all sensors land on a single
                // line.
                sb +=
                        Dte.fil_ts() + "," +
                                name + "," +
                                stringType + "," +
                                vendor + "," +
                                version + "," +
                                minDelay + "," +
                                maxDelay + "," +
                                power + "," +
                                resolution + "|";
            }
            // All records are written in one call after the loop, so an exception while reading
            // any sensor means nothing is written.
            env.filMgr().write (pth, sb, false);
        } catch (Exception ex) {
            env.loge (ex);
        }
    }
}
