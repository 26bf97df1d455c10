package com.lorrenia.mema;

import android.content.BroadcastReceiver;

/**
 * Registers the app's receivers for the actions their senders broadcast while Main is resumed,
 * and unregisters them when it pauses.
 */
class Rcvrs {
    Env env;
    BroadcastReceiver[] rcvrs = null;
    static final String[] acts = {
        Gmn.GMN_RCVR, Ntf.MSG, Loc.LOC_RCVR, Loc.GEO_NTF, Loc.GEO_PRX, Loc.GEO_STAT,
        Upl.MSG_CMP, FilUtl.MSG_CMP, Sns.SNS_CHG
    };

    Rcvrs(Env env) { this.env = env; }

    void reg_all() {
        unregAll();
        Main m = env.main;
        rcvrs = new BroadcastReceiver[] {
            new GmnRcvr(env, m), new NtfRcvr(env, m), new LocRcvr(env, m), new GeoRcvr(env, m), new GeoPrxRcvr(env, m),
            new GeoStatRcvr(env, m), new UplRcvr(env, m), new FilRcvr(env, m), new SnsChgRcvr(env, m)
        };
        for (int i = 0; i < rcvrs.length; i++)
            env.reg_rcvr(rcvrs[i], acts[i]);
        env.rcvrsOn();
    }

    void unregAll() {
        if (rcvrs == null) return;
        for (BroadcastReceiver r : rcvrs)
            env.unreg_rcvr(r);
        rcvrs = null;
        env.rcvrsOff();
    }
}
