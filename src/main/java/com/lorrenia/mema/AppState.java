/*
 * Holds string labels naming activity lifecycle callbacks, foreground and background state, and
 * instance save and restore, plus the relative path FIL, so code that records app state can share
 * one set of values.
 */
package com.lorrenia.mema;

public class AppState {

    public static final String FIL = "svys/dta/app_state";
    public static final String BGN = "onStart";
    public static final String RES = "onResume";
    public static final String STP = "onStop";
    public static final String PAU = "onPause";
    public static final String RST = "onRestart";
    public static final String NEW_INT = "onNewIntent";
    public static final String DST = "onDestroy";
    public static final String CRT = "onCreate";
    public static final String IN_FG = "InForeground";
    public static final String IN_BG = "InBackground";
    public static final String UNK = "Unknown";
    public static final String RST_INST = "Instance Restored";
    public static final String SVE_INST = "Instance Saved";

}
