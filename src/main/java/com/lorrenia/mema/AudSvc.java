package com.lorrenia.mema;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Records the microphone to a WAV file through WavThread, from action "bgn_wav" (extra "path")
 * until action "end_wav".
 */
public class AudSvc extends Service {
    Env env;
    boolean wavRecOn = false;

    @Override
    public IBinder onBind(Intent i) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        env = new Env(this);
    }

    @Override
    public int onStartCommand(Intent i, int flg, int id) {
        super.onStartCommand(i, flg, id);
        String act = i == null ? "none" : Arg.get_arg(i.getExtras(), "action", "none");
        if (act.equals("bgn_wav") && !wavRecOn) {
            wavRecOn = true;
            new WavThread(this, env, env.filMgr().opn(Arg.get_arg(i.getExtras(), "path", "svys/dta/aud.wav")));
        } else if (act.equals("end_wav")) {
            wavRecOn = false;
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        wavRecOn = false;
        super.onDestroy();
    }
}
