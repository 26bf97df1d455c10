/*
 * A started service that reads an upload request from its intent extras and hands it to Upldr. A
 * file upload passes true as the extra flag, and a string upload omits it. snd_msg broadcasts the
 * completion script under Upl.MSG_CMP, using the "javascript" key that UplRcvr reads.
 */
package com.lorrenia.mema;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class UplSvc extends Service {

    Env env;

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        env = new Env(UplSvc.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system restart the service with a null intent, which this check
        // turns into a no-op.
        if(intent == null) {
            return START_STICKY;
        }
        try {
            getApplicationContext();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // These keys match the constants in Upl. An unknown action falls through the
                // switch, so nothing is uploaded.
                String action = get_arg(extras, "action", "none");
                String src = get_arg(extras, "source", null);
                String dst = get_arg(extras, "destination", null);
                String cb = get_arg(extras, "callback", null);
                String prms = get_arg(extras, "parameters", null);
                switch (action) {
                    case "fil_to_url":
                        // src is filename, dst is URL to upload to
                        new Upldr(this, src, dst, prms, cb, true, env).execute();
                        break;
                    case "str_to_url":
                        new Upldr(this, src, dst, prms, cb, env).execute();
                        break;
                }
            }
        } catch (Exception e) {
            env.loge(e);
        }

        return Service.START_STICKY;
    }

    public void snd_msg(String js) {
        Intent intent = new Intent(Upl.MSG_CMP);
        intent.putExtra("javascript", js);
        sendBroadcast(intent);
    }

    /**
     * An absent key gives def. A present key gives whatever Bundle.getString returns for it.
     */
    public static String get_arg(Bundle b, String key, String def) {
        return b.containsKey(key)
                ? b.getString(key)
                : def;
    }
}
