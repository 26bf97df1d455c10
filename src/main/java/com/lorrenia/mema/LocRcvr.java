/*
 * Handles broadcasts whose ACT_KEY extra picks one of four actions. It shows a toast with
 * coordinates, shows a message toast, resumes location through LocMgr after a stop, or passes a
 * location script to LocMgr when notifications are on. Both toasts follow the TST_ONOF_FIL flag
 * that LocMgr writes. Any other action is ignored.
 */
package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

class LocRcvr extends BroadcastReceiver {
    Env env;
    Main main;

    public LocRcvr( Env env, Main main ) {
        this.env = env;
        this.main = main;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String js = "";
        if (intent != null) {
            String a;
            Bundle b = intent.getExtras();
            // Expects extras holding a non-null ACT_KEY; a switch on a null string throws
            // NullPointerException.
            a = b.getString(Loc.ACT_KEY);
            switch (a) {
                case Loc.TST_UPD:
                    if (env.filMgr().read( Loc.TST_ONOF_FIL, "true" ).equals("true")) {
                        Double lat = Arg.get_arg(b, Loc.PRM_LAT, 0.0);
                        Double lng = Arg.get_arg(b, Loc.PRM_LNG, 0.0);
                        // String.format uses the default locale, so 51.50735 becomes "51.5074", or
                        // "51,5074" in a locale that uses a decimal comma.
                        Toast.makeText(context, "Lat: " + String.format("%.4f", lat) + ", Long: " + String.format("%.4f", lng), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Loc.TST_GEN:
                    if (env.filMgr().read( Loc.TST_ONOF_FIL, "true" ).equals("true")) {
                        String m = Arg.get_arg(b, Loc.TST_MSG, "");
                        if (!m.equals("")) {
                            Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case Loc.LOC_STP:
                    LocMgr loc = env.locMgr();
                    loc.resume();
                    break;
                case Loc.LOC_CHG:
                    if (env.ntfsEnabled()) {
                        js = Arg.get_arg(b, Loc.JS_STR, "");
                        env.locMgr().locToJs(js);
                    }
                    break;
                default:
            }
        }

    }
}
