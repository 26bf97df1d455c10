/*
 * Receiver built with an Env and a Main. On a broadcast whose action is Ntf.MSG, and only while
 * env reports notifications enabled, it builds a Dlg and calls sho_dlg with type 1. When the
 * broadcast carries a message under Ntf.MSG_KEY it uses the overload that takes the message, and
 * otherwise the one with only the survey, id and trigger flag. Any absent extras keep their
 * defaults: -1 for the survey and id, null for the texts, and false for the trigger flag.
 */
package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Posts received Ntf. (in foreground) messages on screen
 */
class NtfRcvr extends BroadcastReceiver {
    Env env;
    Main main;

    public NtfRcvr(Env env, Main main) {
        this.env = env;
        this.main = main;

        env.logMsg("NtfRcvr", "Initialized");
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // A null intent is ignored without logging.
        if ( intent != null ) {
            try {
                // A null action makes the equals check below throw; the catch logs it and no
                // dialog is shown.
                final String action = intent.getAction();
                final Bundle extras = intent.getExtras();
                int survey_id = -1;
                int ntf_id = -1;
                String ntf_msg = null;
                String ntf_ttl= null;
                boolean is_trigger= false;

                if ( extras != null ) {
                    if ( extras.containsKey("SURVEY_ID") ) survey_id = extras.getInt("SURVEY_ID");
                    // The "timestamp" extra doubles as the notification id, matching sho_ntf,
                    // which posts under that same number.
                    if ( extras.containsKey("timestamp") ) ntf_id = extras.getInt("timestamp");
                    if ( extras.containsKey("is_trigger") ) is_trigger = extras.getBoolean("is_trigger");

                    if ( extras.containsKey(Ntf.MSG_KEY) ) ntf_msg = extras.getString(Ntf.MSG_KEY);
                    if ( extras.containsKey(Ntf.TTL_KEY) ) ntf_ttl = extras.getString(Ntf.TTL_KEY);
                }

                // The action is compared first, so ntfsEnabled() is only queried for Ntf.MSG
                // broadcasts.
                if ( action.equals(Ntf.MSG) && env.ntfsEnabled() ) {
                    // Get notifications if active
                    Dlg srv_ntf = new Dlg(env);

                    // The message is passed through only when one was sent.
                    if ( ntf_msg != null ) {
                        env.log("NtfRcvr.onReceive(" + ntf_msg + "," + survey_id + "," + ntf_id + ")");
                        srv_ntf.sho_dlg(1, ntf_msg, survey_id, ntf_id, is_trigger);
                    } else {
                        env.log("NtfRcvr.onReceive(" + survey_id + "," + ntf_id + ")");
                        srv_ntf.sho_dlg(1, survey_id, ntf_id, is_trigger);
                    }
                }
            } catch ( Exception exc ) {
                // Failures in Dlg or in reading extras are logged, and the broadcast is otherwise
                // dropped.
                env.loge(exc);
            }
        }
    }
}
