package com.lorrenia.mema;

import android.content.Context;
import android.content.Intent;

class Util {
    // starts the service in the foreground unless it runs; returns its intent, or null when not started
    static Intent startFgServiceIfOff(Class<?> cls, Context ctx) {
        Env env = new Env(ctx);
        return env.startFgServiceIfOff(cls) ? env.svc_int(cls) : null;
    }

    static void stopService(Intent i, Context ctx) { ctx.stopService(i); }
}
