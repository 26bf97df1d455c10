/*
 * Dispatches commands sent to the Garmin service as a Bundle. procArgs stores the bundle in the
 * static _args field, reads its action, and calls the matching GmnSvc or GmnUtil method with
 * parameters read through get_arg. The enabled flag lives in garmin_enb.js: getEnb loads it, and
 * setEnb writes it before starting or stopping listening, scanning and the service.
 */
package com.lorrenia.mema;

import android.os.Bundle;

import com.garmin.health.Device;

import java.util.Calendar;

class GmnStartSvc {
    static Bundle _args;
    static void procArgs(Bundle args, GmnSvc gmn) {
        // _args must be set before any get_arg call, since every overload reads it; a null bundle
        // is stored and then nothing runs.
        _args = args;
        if (args == null) return;
        // A missing action becomes none and falls through to the unrecognized log.
        String action = get_arg("action", "none");
            switch (action) {
                case "poke":
                    poke(gmn);
                    break;
                case "pgeLoad":
                    pgeLoad(get_arg("prm1", ""), gmn);
                    break;
                case "showState":
                    showState(gmn);
                    break;
                case "setState":
                    // Each get_arg overload is chosen by the type of its default, so prm1 is read
                    // as an int here and as a boolean for setEnb; absent keys yield the default.
                    setState(get_arg("prm1", 0), gmn);
                    break;
                case "setEnb":
                    setEnb(get_arg("prm1", false), gmn);
                    break;
                case "showDevices":
                    GmnUtil.showDevices(gmn);
                    break;
                case "bgnDownload":    //Download Started
                    bgnDownload(gmn);
                    break;
                case "endDownload":    //Download Ended
                    endDownload(gmn);
                    break;
                case "showSnsStates":
                    GmnUtil.shoSnsStates(gmn);
                    break;
                case "alarm":
                    GmnUtil.sndAlm(gmn);
                    break;
                case "forget":
                    gmn.forget((int) get_arg("prm1", (int) -1));
                    break;
                case "pair":
                    gmn.pair((int) get_arg("prm1", (int) -1));
                    break;
                case "tglSns":
                    gmn.tglSns((int) get_arg("prm1", (int) -1));
                    break;
                case "showSnsState":
                    GmnUtil.shoSnsState((int) get_arg("prm1", (int) -1), gmn);
                    break;
                case "listenTgl":
                    gmn.listenTgl((int) get_arg("prm1", (int) -1));
                    break;
                case "scanOn":
                    gmn.scanOn(get_arg("prm1", false));
                    break;
                case "scanOff":
                    gmn.scanOff(get_arg("prm1", false));
                    break;
                case "scanIf":
                    gmn.scanIf();
                    break;
                case "setTrg":    //Set a trigger
                    // Missing trigger parameters default to an empty key, the string 0.0, zeros
                    // for prm3 to prm8, and ">" for prm9.
                    gmn.setTrg(get_arg("prm1", ""), get_arg("prm2", "0.0"), get_arg("prm3", 0), get_arg("prm4", 0), get_arg("prm5", 0), get_arg("prm6", 0), get_arg("prm7", 0), get_arg("prm8", 0), get_arg("prm9", ">"));
                    break;
                case "unsetAllTrgs":
                    gmn.unsetAllTrgs();
                    break;
                case "unsetTrg":
                    gmn.unsetTrg(get_arg("prm1", ""));
                    break;
                case "dsbTrgs":    //Disable all Trigger
                    gmn.dsbTrgs();
                    break;
                case "shoTrgs":
                    gmn.shoTrgs(get_arg("prm1", ""), get_arg("prm2", ""));
                    break;
                case "genTrg":
                    gmn.fireTrg(get_arg("prm1", "stress"));
                    break;
                default:
                    gmn.log("onStartCommand", "unrecognized: " + action);
                    break;
            }
    }


    // Just listen again
    private static void poke(GmnSvc gmn){
        // Restarts listening only when a device is present, the service is enabled, it is not
        // already listening and more than 60 seconds have passed since the last reading; e.g.
        // lastLog 100.0 and now 170.5 give 70.5, so listenOn runs.
        double now = nowMs();
        Device dev = gmn.srcDev();
        double dly = (now - gmn.lastLog);
        if(dev != null && gmn.isEnb && !gmn.isListening && dly > 60) {
            gmn.log("poke", "Calling listenOn");
            gmn.listenOn(-1);
        }
    }

    private static int get_arg(String k, int d){
        return _args.containsKey(k) ? _args.getInt(k) : d;
    }
    private static String get_arg(String k, String d){
        return _args.containsKey(k) ? _args.getString(k) : d;
    }
    static float get_arg(String k, float d){
        return _args.containsKey(k) ? _args.getFloat(k) : d;
    }
    private static boolean get_arg(String k, boolean d){
        return _args.containsKey(k) ? _args.getBoolean(k) : d;
    }
    static double get_arg(String k, double d){
        return _args.containsKey(k) ? _args.getDouble(k) : d;
    }

    private static double nowMs(){
        Calendar cal =  Calendar.getInstance();
        long t = cal.getTimeInMillis();
        return (double) t/1000;
    }

    static void setState(int state, GmnSvc gmn){
        gmn.state = state;
        showState(gmn);
    }

    private static void showState(GmnSvc gmn) {
        // Seconds since sveDev last ran, sent to the page's dev.gmnSetState together with the
        // state.
        double dly = nowMs() - gmn.lastUpdate;
        gmn.log("showState", "lastUpdate=" + dly);
        String js = "dev.gmnSetState(" + gmn.state + ", " + dly + ")";
        gmn.runInUi(js);
    }

    private static void bgnDownload(GmnSvc gmn) {
        // Listening stops for the download, so each bgnDownload needs a later endDownload to
        // resume it.
        gmn.listenOff(-1);
        gmn.showDevices();
    }

    private static void endDownload(GmnSvc gmn) {
        gmn.listenOn(-1);
    }

    private static void pgeLoad(String msg, GmnSvc gmn) {
        // Loads isEnb from the file first, because the page call and the device display below
        // depend on it; msg runs last and only if it is non-empty.
        getEnb(gmn);
        gmn.log("pgeLoad", gmn.isEnb ? "Enabled" : "Disabled");
        GmnUtil.runFunc("dev.gmnSho", gmn.isEnb ? "true" : "false", gmn);
        //Manage display
        if(gmn.isEnb) {
            gmn.showDevices(); // showAll devices
            GmnUtil.shoSnsStates(gmn);
        }
        if (!msg.equals("")) GmnUtil.runInUi(msg, gmn);
    }

    static FilMgr filMgr(GmnSvc gmn){
        return gmn.env.filMgr();
    }
    static void writeEnb(boolean isEnb, GmnSvc gmn){
        // The file holds a JS statement such as dev.is_gmn=true; and getEnb reads it back by
        // searching for true.
        String js = "dev.is_gmn=" + Boolean.toString(isEnb) + ";";
        filMgr(gmn).write("garmin_enb.js", js, false);
    }

    static boolean hasEnbFil(GmnSvc gmn){
        return filMgr(gmn).opn("garmin_enb.js").exists();
    }

    static void getEnb(GmnSvc gmn){
        // A missing file is created as disabled, so a first run reads false; hasEnb is then set.
        if(!hasEnbFil(gmn)){
            writeEnb(false, gmn);
        }
        gmn.isEnb = filMgr(gmn).read("garmin_enb.js").contains("true");
        gmn.hasEnb = true;
    }

    private static void setEnb(Boolean isEnb, GmnSvc gmn){
        try {
            // Logs the previous flag before it is replaced.
            gmn.log("SET_ENB", gmn.isEnb.toString());
            gmn.isEnb = isEnb;
            writeEnb(isEnb, gmn);
            // Disabling stops listening and scanning before stopping the service; enabling starts
            // up, then listens to a paired device or scans when none is paired.
            if (!gmn.isEnb) { // Now disabled
                gmn.listenOff(-1);
                gmn.scanOff(true);
                gmn.stopSelf();
            } else { // Now enabled
                gmn.startUp();
                if (gmn.getPaired() != null) {
                    gmn.listenOn(-1);
                } else{
                    gmn.scanOn(false);
                }
            }
            // The device list is refreshed in both cases.
            GmnUtil.showDevices(gmn);
        } catch (Exception e) {
            gmn.env.loge(e);
        }
    }

}
