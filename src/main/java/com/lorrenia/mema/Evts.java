/*
 * Holds one lazily created instance for the process; get builds it on the first call and returns
 * that same instance afterwards.
 */
package com.lorrenia.mema;

import android.os.Handler;

// only ONE instance per process

public class Evts {
    private static Evts that = null;
    private Handler tmr;
    private Runnable runr;

    private Evts()   {

    }

    public static Evts get() {
        if (that == null)
            that = new Evts();
        return(that);
    }
}
