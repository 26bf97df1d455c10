package com.lorrenia.mema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of Env.scdAlm's repeating alarm: each firing hands the work to NtfSvc.
 */
public class Rcvr extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        NtfSvc.enqueueWork(ctx, intent);
    }
}
