package com.lorrenia.mema;

import android.content.Intent;

/**
 * Starts and stops the WAV capture that AudSvc runs. Capture goes on in the service while Main
 * is paused.
 */
class AudMgr {
    Env env;
    String cb = null, pth = null;

    AudMgr(Env env) { this.env = env; }

    private void snd(String act) {
        Intent i = env.svc_int(AudSvc.class);
        i.putExtra("action", act);
        i.putExtra("path", pth);
        env.bgn_svc(i);
    }

    // records to svys/dta/aud.<ts>.wav; the callback gets that path when the capture ends
    void bgnWavCap(String c) {
        cb = c;
        pth = "svys/dta/aud." + Dte.ts() + ".wav";
        snd("bgn_wav");
    }

    void endWavCap() {
        snd("end_wav");
        if (cb != null && env.webvu != null) env.webvu.run_func(cb, pth);
        cb = null;
    }

    void enb_aud(int rmll, int stt) { env.log("AudMgr.enb_aud(" + rmll + ", " + stt + ")"); bgnWavCap(null); }
    void dsb_aud() { endWavCap(); }

    // voice-operated capture: the delay is kept in svys/dta/vox_secs_off
    void enb_vox(int lvl, int dly, boolean gst) {
        env.logParam(Defs.VOX_SECS_OFF_FIL, dly);
        env.log("AudMgr.enb_vox(" + lvl + ", " + dly + ", " + gst + ")");
        bgnWavCap(null);
    }
    void dsb_vox() { endWavCap(); }

    void resume() { }
    void pause() { }
}
