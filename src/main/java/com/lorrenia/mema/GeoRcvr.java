/*
 * When env.ntfsEnabled(), reads the SURVEY_ID extra, defaulting to -1, and opens a dialog through
 * Dlg.sho_dlg(2, survey_id, -1).
 */
package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class GeoRcvr extends BroadcastReceiver {
    Env env;
    Main main;

    public GeoRcvr(Env env, Main main) {
        this.env = env;
        this.main = main;
    }

    @Override
    public void onReceive(Context sub, Intent intent) {
        try {
            if (env.ntfsEnabled()) {
                int survey_id = -1;

                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.containsKey("SURVEY_ID"))
                        survey_id = extras.getInt("SURVEY_ID");
                }

                this.env.log("onReceive(GEO_NTF)");
                Dlg dlg = new Dlg(env);
                dlg.sho_dlg(2, survey_id, -1);
            }
        } catch(Exception ex) {
            env.loge(ex);
        }
    }
}
