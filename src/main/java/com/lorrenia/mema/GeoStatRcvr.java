/*
 * When env.ntfsEnabled(), runs the broadcast's "javascript" extra in env.webvu. A missing extra is
 * treated as "".
 */
package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class GeoStatRcvr extends BroadcastReceiver {
    Env env;
    Main main;

    public GeoStatRcvr(Env env, Main main) {
        this.env = env;
        this.main = main;
    }

    @Override
    public void onReceive(Context sub, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();

            // The check happens after the extras are read, so nothing is run while notifications
            // are off.
            if (env.ntfsEnabled()) {
                String js = Arg.get_arg(extras, "javascript", "");
                env.webvu.run_js(js);
            }
        }
    }
}
