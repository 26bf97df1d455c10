/*
 * Handles the delete intent that NtfMgr.sho_ntf attaches to each local notification. It appends a
 * "dismiss" record to svys/dta/ntf.log in the same tilde-separated, pipe-terminated layout that
 * sho_ntf uses for its show records. Any missing extras keep their defaults: -1 for the survey and
 * empty strings for the rest.
 */
package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NtfLocalDismissReceiver extends BroadcastReceiver {
    Env env;

  @Override
  public void onReceive(Context context, Intent intent) {
      env = new Env(context);

      env.logMsg("ntfLocalDismissReceiver", "Called");

      // App state is taken at dismiss time, because the dismiss intent carries no NTF_APP_STATE
      // extra.
      String app_state = env.appInBg() ? "background" : "foreground";

      String a_id = "";
      String a_msg = "";
      String a_title = "";
      int survey_id = -1;

      // A null intent or null extras leaves every field at its default, and a record is still
      // written.
      if ( intent != null ) {
          Bundle extras = intent.getExtras();
          if ( extras != null ) {
              if ( extras.containsKey("SURVEY_ID") ) survey_id = extras.getInt("SURVEY_ID");
              if ( extras.containsKey("NTF_ID") ) a_id = extras.getString("NTF_ID");
              if ( extras.containsKey("NTF_MSG") ) a_msg = extras.getString("NTF_MSG");
              if ( extras.containsKey("NTF_TTL") ) a_title = extras.getString("NTF_TTL");
          }
      }

      // For example, survey 3 with id "1700" gives
      // "3~1700~<ts>~local~dismiss~<msg>~<title>~background|".
      String log_entry = "" + survey_id + "~" + a_id + "~" + Dte.ts() + "~local" + "~" +
        "dismiss" + "~" + a_msg + "~" + a_title + "~" + app_state + "|";

      env.filMgr().write("svys/dta/ntf.log", log_entry, true);
  }
}
