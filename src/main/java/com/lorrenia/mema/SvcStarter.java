/*
 * Restarts the app's background services when it receives a broadcast carrying an "action" extra.
 * Each known action maps to one service class. Most cases build an intent that one startService
 * call at the end sends. Location is started directly as a foreground service. The Garmin service
 * starts only when Env reports it enabled. An intent with no extras or an unknown action does
 * nothing.
 */
package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SvcStarter extends BroadcastReceiver {
    public SvcStarter() {
    }

    @Override
    public void onReceive(Context thisCxt, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing action becomes "none", which matches no case.
                String action = Arg.get_arg(extras, "action", "none");
                String debugStr = "SvcStarter";
                debugStr += ".onReceive(" + action + ")";
                Log.d(Defs.LOG_TAG, debugStr);

                Intent intent2 = null;

                switch (action) {
                    case "restart_audio":
                        intent2 = new Intent(thisCxt, AudSvc.class);
                        break;

                    case "restart_garmin":
                        // A fresh Env is built from the receiver's context, so the enabled flag is
                        // read from whatever Env loads there.
                        Env env = new Env(thisCxt);
                        if (env.gmnHndlr().getEnb()) {
                            intent2 = new Intent(thisCxt, GmnSvc.class);
                        }
                        break;

                    case "restart_location":
                        // This case starts its service itself and leaves intent2 null, so the
                        // startService call at the end skips it.
                        Intent restartIntent = new Intent(thisCxt, LocationService.class);
                        thisCxt.startForegroundService(restartIntent);
                        break;

                    case "restart_ntf":
                        intent2 = new Intent(thisCxt, NtfSvc.class);
                        break;

                    case "restart_ntf_bg":
                        intent2 = new Intent(thisCxt, NtfBgSvc.class);
                        break;

                    case "restart_sensors":
                        intent2 = new Intent(thisCxt, SnsSvc.class);
                        // get parameter for sensors to restart
                        float mnChg     = Arg.get_arg(extras, "min_chg", 2.0f);
                        boolean enbSns  = Arg.get_arg(extras, "enb_sns", false);
                        boolean enbAcl  = Arg.get_arg(extras, "enb_acl", false);
                        // pass to intent
                        intent2.putExtra("action",      "restart_sensors");
                        intent2.putExtra("min_chg",     mnChg);
                        intent2.putExtra("enb_sns",     enbSns);
                        intent2.putExtra("enb_acl",     enbAcl);
                        break;
                }

                if (null != intent2) {
                    thisCxt.startService(intent2);
                }
            }
        }
    }
}
