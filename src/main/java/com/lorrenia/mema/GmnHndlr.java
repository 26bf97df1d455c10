/*
 * Turns UI requests into actions for the Garmin service. Most methods call setSvc to build an
 * Intent for GmnSvc, put the action name under Gmn.ACT and any arguments under Gmn.PRM1 to PRM9,
 * then start the service, which does the work. setSvc must run before putExtra, because gmnSvc is
 * reassigned on each request. A few methods instead work directly on files: getEnb and writeEnb
 * handle the enable flag script, and tstTrg, writeBlankTriggerAlarm, clrTrg and clrAlrt handle the
 * trigger and alert files.
 */
package com.lorrenia.mema;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Passes actions on to GmnSvc
class GmnHndlr {

    /**
     * Static, so every constructor call replaces the Env that all instances use.
     */
    static Env env;

    private Logger logger;

    /**
     * Intent of the request being built; setSvc overwrites it on each action.
     */
    private Intent gmnSvc;
    private Boolean isEnb = false;

    static Map<String, Map<String, Integer>> snsCums = new HashMap<>();

    private static HashMap<String, GmnTrg> trgLst = new HashMap<>();

    interface CallBack {
        void show(String msg);
    }


    GmnHndlr(Env envt) {

        env = envt;
        logger = new Logger(env, "GmnSvc");
    }

    private FilMgr filMgr() {
        return env.filMgr();
    }

    /**
     * Creates the flag file as false if it is missing, then reads it. Any content containing
     * "true", such as dev.is_gmn=true;, counts as enabled and is cached in isEnb.
     */
    boolean getEnb() {
        String statePath = Gmn.CODS_ENB_JS;
        if (!hasEnbFil())
            writeEnb(false);
        String isEnbFil = filMgr().read(statePath);
        isEnb = isEnbFil.contains("true");
        return isEnb;
    }

    /**
     * The string given to bgnSvc is only a log label; the service reads the ACT extra, here
     * "alarm".
     */
    void setAlm() {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_ALM);
        bgnSvc(Gmn.SET_ALM);
    }

    void endDownload() {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_END_DOWNLOAD);
        bgnSvc(Gmn.ACT_END_DOWNLOAD);
    }

    void bgnDownload() {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_BGN_DOWNLOAD);
        bgnSvc(Gmn.ACT_BGN_DOWNLOAD);
    }


    /**
     * Starts through env.bgn_svc with whatever intent setSvc last built, and adds no action extra
     * itself.
     */
    void bgnSvc() { // Start wo action
        logger.logMsg("GARMIN.bgnSvc","None");
        env.bgn_svc(gmnSvc);

    }

    /**
     * Starts the service directly; a failure is logged with the label and not rethrown, so callers
     * cannot tell the request was dropped.
     */
    private void bgnSvc(String act) {
        try {
            logger.logMsg("GARMIN.bgnSvc",act);
            env.context.startService(gmnSvc);
        } catch (Exception e) {
            logger.logMsg("GARMIN.bgnSvc",act + ":" + e.getMessage());
        }

    }

    private void setSvc() {
        gmnSvc = env.svc_int(GmnSvc.class);
    }

    void setEnb(Boolean enb) {
        if (Build.VERSION.SDK_INT >= 31) {
            try {
                // On API 31 and later both Bluetooth runtime permissions must be granted; the
                // request (code 2) is made only when enabling with one of them missing.
                boolean p = ContextCompat.checkSelfPermission(
                                    env.activity,
                                    "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(
                                    env.activity,
                                    "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED;
                if (!p && enb)
                    ActivityCompat.requestPermissions(
                            env.activity
                            , new String[]{

                                Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.BLUETOOTH_SCAN

                            }, 2);
            } catch (Exception e) {
                env.loge(e);
            }
        }
        // requestPermissions returns before the user answers, so the flag is written and the
        // action sent whatever the dialog's outcome.
        writeEnb(enb);
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SET_ENB);
        gmnSvc.putExtra(Gmn.PRM1, enb);
        bgnSvc(Gmn.ACT_SET_ENB);
        isEnb = enb;
    }

    void setState(int state) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SET_STATE);
        gmnSvc.putExtra(Gmn.PRM1, state);
        bgnSvc(Gmn.ACT_SET_STATE);
    }

    void showState() {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SHOW_STATE);
        bgnSvc(Gmn.ACT_SHOW_STATE);
    }

    void scanIf() {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SCAN_IF);
        bgnSvc(Gmn.ACT_SCAN_IF);
    }


    void fireTrg(String trgId) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_FIRE_TRG);
        gmnSvc.putExtra(Gmn.PRM1, trgId);
        bgnSvc("fireTrg");
    }

    /**
     * Writes a test trigger and alert for a survey, then pushes the same alert into the page.
     */
    void tstTrg(int svyId) {
        String fil = "svys/js/svys_advanced.js";
        String swiTst = "(?m)^svy.svys.*$";
        // Reads the lines of svys_advanced.js that start with svy.svys. The first line that still
        // has digits after stripping everything else sets svyId, so "svy.svys = [4, 7];" gives 47.
        // With no such line the passed svyId stays.
        List<String> trgLnes = env.grep(swiTst, fil);
        try {
            for (int i = 0; i < trgLnes.size(); i++) {
                String ln = trgLnes.get(i);
                logger.log(ln);
                ln = ln.replaceAll("[^\\d]", ""); // non number chars
                logger.log(ln);
                if (Str.is_num(ln)) {
                    svyId = Str.to_int(ln);
                    break;
                }
            }
        } catch (Exception e) {
            env.loge(e);
        }

        // Dte.ts values are used as seconds here: with ts 1000 the window runs from 1020 to 1620.
        long tmNw = Dte.ts()+20;
        // expires 10 min later

        long expires = tmNw + 600;
        // Trigger line layout: date-time;start;end;survey;5;0, and it overwrites TRG_FIL.
        String ln = "" + Dte.dteTme() + ';' + tmNw + ';' + expires + ';' +
                svyId + ';' + "5" + ';' + "0";
        env.logMsg("GmnTrg.writeTrgFil", ln);
        FilMgr fm=env.filMgr();
        fm.write(Gmn.TRG_FIL, ln, false);
        // The stored script declares gmnAlert with var; the copy run below only assigns it,
        // updating the variable in the already loaded page.
        String js = "var gmnAlert = { 'dte_tme': '" + Dte.dteTme() + "'," +
                " 'bgn_ts': " + tmNw + ", 'end_ts': " + expires + "," +
                " 'svy_id': " + svyId + ", 'rpt_cnt': 5, 'rpt_itvl': 60 };";
        fm.write(Gmn.ALRT_FIL, js, false);
        // run js
        js = "gmnAlert = { 'dte_tme': '" + Dte.dteTme() + "'," +
                " 'bgn_ts': " + tmNw + ", 'end_ts': " + expires + "," +
                " 'svy_id': " + svyId + ", 'rpt_cnt': 5, 'rpt_itvl': 60 };";

        env.webvu.run_js(js);
    }

    /**
     * With no activity, as when called from the service, it reports true. Otherwise >=
     * PERMISSION_GRANTED passes only the granted value 0, since denied is -1. A failed check is
     * logged and the earlier value returned.
     */
    private boolean hasLocPrm() {
        boolean hasPrm = true;
        try {
            if (env.activity == null)
                return hasPrm; // from svc
            else
                hasPrm = ContextCompat.checkSelfPermission(
                                env.activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION)

                        >= PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            env.loge(e);
        }
        return hasPrm;
    }

    void scanOn(boolean enb) {

        String msg = "";
        // Without coarse location permission no intent is sent; msg only gates the request and is
        // never shown.
        if (!hasLocPrm())
            msg = "mEMA has no permission to use course location services";

        if (msg == "") {
            setSvc();
            gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SCAN_ON);
            gmnSvc.putExtra(Gmn.PRM1, enb);
            bgnSvc(Gmn.ACT_SCAN_ON);
        }
    }

    boolean hasEnbFil() {
        String path = Gmn.CODS_ENB_JS;
        return filMgr().opn(path).exists();
    }

    /**
     * Writes, for example, dev.is_gmn=false;, the form getEnb reads back.
     */
    void writeEnb(boolean enb) {
        String js = "dev.is_gmn="+enb+";";
        filMgr().write(Gmn.CODS_ENB_JS,js, false);
    }

    void iniEnb() {
        // An existing choice is never overwritten.
        if (!hasEnbFil())
            writeEnb(false); // only on initial load
    }

    /**
     * Writes a placeholder alert with -1 start, end and survey id, only when the alert file is
     * missing, so it never replaces a real alert.
     */
    void writeBlankTriggerAlarm() {
        String path = "svys/dta/gmn_alerts.js";
        FilMgr fm=env.filMgr();
        if (fm.opn(path).exists() == false) {
            String alertVars = "gmnAlert = { 'dte_tme': '" + Dte.dteTme() + "'," +
                    " 'bgn_ts': -1, 'end_ts': -1," +
                    " 'svy_id': -1, 'rpt_cnt': 5, 'rpt_itvl': 60 };";
            fm.write(path, alertVars, false);
        }
    }

    void pgeLoad(String isMain) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_PGE_LOAD);
        gmnSvc.putExtra(Gmn.PRM1, isMain);
        bgnSvc(Gmn.ACT_PGE_LOAD);
    }

    void scanOff(Boolean enb) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SCAN_OFF);
        gmnSvc.putExtra(Gmn.PRM1, enb);
        bgnSvc(Gmn.ACT_PGE_LOAD);
    }

    void listenTgl(int devNum) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_LSTN_TGL);
        gmnSvc.putExtra(Gmn.PRM1, devNum);
        bgnSvc(Gmn.ACT_LSTN_TGL);
    }

    void tglSns(int sns) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_TGL_SNS);
        gmnSvc.putExtra(Gmn.PRM1, sns);
        bgnSvc(Gmn.ACT_TGL_SNS);
    }

    void shoSnsStates() {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SHO_SNS_STATES);
        bgnSvc("shoSnsStates");
    }

    void shoSnsState(int sns) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SHO_SNS_STATE);
        gmnSvc.putExtra(Gmn.PRM1, sns);
        bgnSvc("shoSnsState");
    }

    void showDevices() {
        // The request is sent only while inFg reports true.
        if (inFg()) {
            setSvc();
            gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SHO_DEVS);
            bgnSvc("shoSnsState");
        }
    }

    void pair(int devNum) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_PAIR);
        gmnSvc.putExtra(Gmn.PRM1, devNum);
        bgnSvc("pair");
    }

    void forget(int devNum) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_FORGET);
        gmnSvc.putExtra(Gmn.PRM1, devNum);
        bgnSvc(Gmn.ACT_FORGET);
    }

    void clrTrg() {
        // Removes the stored trigger line; clrAlrt clears the alert file separately.
        env.filMgr().rm(Gmn.TRG_FIL);
    }


    void clrAlrt() {
        // Replaces the alert script with an empty gmnAlert object rather than deleting the file.
        env.filMgr().write(Gmn.ALRT_FIL,"gmnAlert = {};");
    }

    void iniTrg() {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_INI_TRG);
        bgnSvc(Gmn.ACT_INI_TRG);
    }

    /**
     * The arguments go to PRM1 through PRM9 in declaration order, mixing String and int extras, so
     * the service must read each key with the matching type.
     */
    void setTrg(String trgKy,String trgNme, int trgTyp, int trgTesVal, int trgTrgVal,
                int trgRplyCnt,int trgQuSz,int trgQuTmt,String trgMsg) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SET_TRG);
        gmnSvc.putExtra(Gmn.PRM1, trgKy);
        gmnSvc.putExtra(Gmn.PRM2, trgNme);
        gmnSvc.putExtra(Gmn.PRM3,trgTyp);
        gmnSvc.putExtra(Gmn.PRM4,trgTesVal);
        gmnSvc.putExtra(Gmn.PRM5,trgTrgVal);

        gmnSvc.putExtra(Gmn.PRM6, trgRplyCnt);
        gmnSvc.putExtra(Gmn.PRM7, trgQuSz);
        gmnSvc.putExtra(Gmn.PRM8, trgQuTmt);
        gmnSvc.putExtra(Gmn.PRM9, trgMsg);

        bgnSvc(Gmn.ACT_SET_TRG);
    }

    void unsetTrg(String trgKy) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_UNSET_TRG);
        gmnSvc.putExtra(Gmn.PRM1, trgKy);
        bgnSvc(Gmn.ACT_UNSET_TRG);
    }

    void unsetAllTrgs() {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_UNSET_ALL_TRGS);
        bgnSvc(Gmn.ACT_UNSET_ALL_TRGS);
    }

    /**
     * Sort key and direction travel as strings in PRM1 and PRM2.
     */
    void shoTrgs(String sortKy,String dir) {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_SHO_TRGS);
        gmnSvc.putExtra(Gmn.PRM1, sortKy);
        gmnSvc.putExtra(Gmn.PRM2,dir);
        bgnSvc(Gmn.ACT_SHO_TRGS);
    }

    /**
     * Sends the dsbTrgs action; the label hdeTrgs is only logged.
     */
    void hdeTrgs() {
        setSvc();
        gmnSvc.putExtra(Gmn.ACT, Gmn.ACT_DSB_TRGS);
        bgnSvc("hdeTrgs");
    }

    boolean inFg() {
        return true;
    }


}
