/*
 * Receives upload results and runs the script from the "javascript" extra, which UplSvc.snd_msg
 * sets, in the app's web view.
 */
package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class UplRcvr extends BroadcastReceiver {

    Env env;
    Main main;

    public UplRcvr(Env env, Main main) {
        this.env = env;
        this.main = main;
    }

    @Override
    public void onReceive(Context cxt, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // A missing script defaults to "", which is still passed to run_js.
            String js = Arg.get_arg(extras, "javascript", "");

            env.webvu.run_js(js);
        }
    }
}
