/*
 * Handles backup-completion broadcasts by running the JavaScript string from their javascript
 * extra in the Env's web view wrapper.
 */
package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class FilRcvr extends BroadcastReceiver {
    Env env;
    Main main;

    public FilRcvr(Env e, Main m) {
        env = e;
        main = m;
    }

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        if (intent != null) {
            Bundle b = intent.getExtras();
            // A missing extra becomes an empty script. env.webvu must be set, which only the
            // Main-plus-WebVu Env constructor does.
            String script = Arg.get_arg(b, "javascript", "");
            env.webvu.run_js(script);
        }
    }
}
