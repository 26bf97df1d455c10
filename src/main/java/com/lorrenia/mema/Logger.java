/*
 * Routes the app's log messages to both Android logcat and a log file through the Env's FilMgr.
 * The log overloads add the calling method's name for errors and exceptions, then all paths end in
 * the four-argument logMsg, which formats the text, writes it to logcat and appends it to a file.
 * Failures during logging are caught and reported to logcat, so callers never see an exception
 * from here.
 */
package com.lorrenia.mema;

import android.util.Log;

import java.io.IOException;

public class Logger
{
    final FilMgr filMgr;
    final Env env;
    final String logTag;
    final Boolean isEnb;

    protected Logger(Env env, String logTag) {
        this.env = env;
        this.logTag = logTag;
        this.filMgr = env.filMgr();
        this.isEnb = true;
    }

    protected Logger(Env env, String logTag, boolean isEnb) {
        this.env = env;
        this.logTag = logTag;
        this.filMgr = env.filMgr();
        this.isEnb = isEnb;
    }

    protected void log(String msg) {
        try {
            logMsg("", msg);
        } catch (Exception ex) {
            Log.e(Defs.LOG_TAG, ex.getMessage());
        }
    }

    /**
     * The stack frame at index 3 is taken as the method that called log, past the frames for stack
     * walking and log itself; its name becomes the message prefix and the message is marked as an
     * error.
     */
    protected void log(Error err) {
        try {
            String invMtd = Thread.currentThread().getStackTrace()[3].getMethodName();
            logMsg(invMtd, err.getMessage(), true);
        } catch (Exception ex) {
            Log.e(Defs.LOG_TAG, ex.getMessage());
        }
    }

    protected void log(Exception err) {
        try {
            String invMtd = Thread.currentThread().getStackTrace()[3].getMethodName();
            logMsg(invMtd, err.getMessage(), true);
        } catch (Exception ex) {
            Log.e(Defs.LOG_TAG, ex.getMessage());
        }
    }

    protected void log(IOException err) {
        try {
            String invMtd = Thread.currentThread().getStackTrace()[3].getMethodName();
            logMsg(invMtd, err.getMessage(), true);
        } catch (Exception ex) {
            Log.e(Defs.LOG_TAG, ex.getMessage());
        }
    }

    protected void logMsg(String mtd, String msg) {
        try {
            logMsg(mtd, msg, "", false);
        } catch (Exception ex) {
            Log.e(Defs.LOG_TAG, ex.getMessage());
        }
    }

    protected void logMsg(String mtd, String msg, String fil) {
        logMsg(mtd, msg, fil, false);
    }

    protected void logMsg(String mtd, String msg, boolean isErr) {
        logMsg(mtd, msg, "", isErr);
    }

    /**
     * A non-empty mtd wraps msg: for mtd "save", msg "disk full" and isErr true the text becomes
     * "ERROR: SAVE (disk full)", or "save (disk full)" when isErr is false.
     */
    protected void logMsg(String mtd, String msg, String fil, boolean isErr) {
        try {
            if (!mtd.equals("")) {
                if (isErr) {
                    msg = "ERROR: " + mtd.toUpperCase() + " (" + msg + ")";
                } else {
                    msg = mtd + " (" + msg + ")";
                }
            }
            // With no target file the message always reaches logcat; with a named file it reaches
            // logcat only when Defs.DBG_FIL_LOG is set.
            if (fil.equals("")) {
                Log.d(logTag, msg);
            } else {
                if (Defs.DBG_FIL_LOG) { Log.d(logTag, fil + ": " + msg); }
            }
            try {
                String logFil = fil;
                // An empty fil falls back to the shared log file, so every message is written to
                // some file.
                if (fil.equals("")) { logFil = "svys/dta/log.txt"; }
                filMgr.logToFil(logFil, msg);
            }
            catch (Exception ex) {
                Log.e(logTag, ex.getMessage());
            }
        }
        catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
        }
    }
}
