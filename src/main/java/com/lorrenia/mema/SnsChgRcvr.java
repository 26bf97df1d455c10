/*
 * Relays JavaScript carried in a broadcast's "javascript" extra to the app's web view while
 * notifications are enabled.
 */
package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class SnsChgRcvr extends BroadcastReceiver {
    Env env;
    Main main;

    public SnsChgRcvr (Env env, Main main) {
        this.env = env;
        this.main = main;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras ();
            // With notifications off the script is dropped, and a missing extra yields an empty
            // string.
            if (env.ntfsEnabled()) {
                String js = Arg.get_arg (extras, Sns.JS_STR, "");

                env.webvu.run_js_nl (js);
            }
        }
    }
}
