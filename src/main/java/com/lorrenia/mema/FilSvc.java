/*
 * Runs file backups as a started service. onStartCommand reads the action and its source,
 * directory, code and callback from the intent extras. For the backup action it hands them to
 * FilMgr.backup_all along with this service. snd_msg broadcasts a JavaScript string restricted to
 * this app's package, which a registered FilRcvr runs in the web view. Env and FilMgr are built in
 * onCreate, before any start command arrives.
 */
package com.lorrenia.mema;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FilSvc extends Service {
    Env env;
    FilMgr filMgr;

    @Override
    public IBinder onBind(Intent i) {
        return(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        env = new Env(this);
        filMgr = new FilMgr(env);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void snd_msg(String s) {
        Intent i = new Intent(FilUtl.MSG_CMP);
        i.setPackage(getPackageName());
        i.putExtra("javascript", s);
        sendBroadcast(i);
    }

    @Override
    public int onStartCommand(Intent i, int flg, int id) {
        super.onStartCommand(i, flg, id);
        if (i != null) {
            try {
                Bundle b = i.getExtras();
                if (b != null) {
                    String a = Arg.get_arg(b, FilUtl.ACT_KEY, FilUtl.ACT_NON);
                    String src = Arg.get_arg(b, FilUtl.SRC_KEY, null);
                    String dir = Arg.get_arg(b, FilUtl.DIR_KEY, null);
                    String cde = Arg.get_arg(b, FilUtl.COD_KEY, null);
                    String cb = Arg.get_arg(b, FilUtl.CB_KEY, null);
                    // Any action other than backup, including the none default, falls through and
                    // does nothing.
                    switch (a) {
                        case FilUtl.ACT_BCKUP  :
                            filMgr.backup_all(this, dir, src, cde, cb);
                            break;
                        default :
                            break;
                    }
                }
            } catch (Exception e) {
                env.loge(e);
            }
        }
        // With START_STICKY the system may restart the service with a null intent, which the null
        // check above tolerates.
        return(START_STICKY);
    }
}
