/*
 * Started-only service that logs its lifecycle and returns START_STICKY. When it is destroyed it
 * broadcasts a restart request that carries action=restart_ntf_bg.
 */
package com.lorrenia.mema;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NtfBgSvc extends Service {
    Env env;

    @Override
    public void onCreate() {
        super.onCreate();

        // env is created here, so onStartCommand and onDestroy can only log after onCreate has
        // run.
        env = new Env(this);
        env.log("NTF_BG_SVC.ON_CREATE()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        env.log("NTF_BG_SVC.ON_START_COMMAND()");

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            env.log("NTF_BG_SVC.ON_DESTROY()");

            // Ask for the service to be restarted
            Intent intent = new Intent("com.lorrenia.mema.RstSvc");

            intent.putExtra("action", "restart_ntf_bg");
            sendBroadcast(intent);
        } catch ( Exception exc ) {
            // Failures while logging or broadcasting are logged and not rethrown, so destruction
            // still completes.
            env.loge(exc);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only ever started.
        return null;
    }
}
