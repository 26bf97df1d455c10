package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by SnsSvc for screen on, screen off and user present. It keeps the screen state in
 * svys/dta/scrn.txt and counts unlocks in svys/dta/usr_prs.txt, which SnsSvc resets.
 */
class ScrnRcvr extends BroadcastReceiver {
    Env env;

    ScrnRcvr(Env env, SnsSvc svc) { this.env = env; }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            String a = intent.getAction();
            if (Defs.USR_PRS.equals(a))
                env.filMgr().write(Defs.USR_PRS_FIL, env.filMgr().read(Defs.USR_PRS_FIL, 0) + 1);
            else if (Defs.SCRN_ON.equals(a) || Defs.SCRN_OFF.equals(a))
                env.filMgr().write(Defs.SCRN_FIL, Str.on_off(Defs.SCRN_ON.equals(a)), false);
        } catch (Exception e) { env.loge(e); }
    }
}
