/*
 * Receives broadcast intents whose extras carry an action name and its parameters. It turns each
 * action into a call on the web view held by the Env given at construction, or into a dialog for
 * setAlm. Unknown actions are only logged.
 */
package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class GmnRcvr extends BroadcastReceiver {
    Env env;
    Main main;
    public GmnRcvr(Env env, Main main) {
        this.env = env;
        this.main = main;
    }




    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents and intents without extras are ignored.
        if (intent != null) {
            try {
                intent.getAction();
                Bundle b = intent.getExtras();
                if (b != null) {
                    String receivedAction = b.getString("action");


                    // A bundle without an action string makes the switch throw on null. That
                    // exception, and any failure in the web view calls, is caught and logged below
                    // instead of propagating.
                    switch (receivedAction) {
                        case "runJs":
                            String prmJsStr = b.getString("prmJs");
                            env.webvu.run_js_nl(prmJsStr);
                            break;
                        case "runInUi":
                            // prmJsStr is declared in the runJs case; this case only assigns it,
                            // which the shared switch scope allows.
                            prmJsStr = b.getString("prmJs");
                            env.webvu.run_in_ui_nl(prmJsStr, false);
                            break;
                        case "runFunc":
                            String fncNme = b.getString("fncNme");
                            String fncPrm = b.getString("fncPrm");
                            env.webvu.run_func_nl(fncNme, fncPrm);
                            break;
                        case "setInr":
                            String tgtDiv = b.getString("tgtDiv");
                            String innerContent = b.getString("innerContent");
                            env.webvu.set_inr_nl(tgtDiv, innerContent);
                            break;
                        case "setAlm":
                            Dlg dlg = new Dlg(env);
                            dlg.sho_dlg(1, -1, -1, false);
                            break;
                        default:
                            env.log("GMN_RCVR(UNREWCOGNIZED ACTION: " + receivedAction + ")");
                            break;
                    }
                }
            } catch (Exception e) {
                env.loge(e);
            }
        }
    }
}
