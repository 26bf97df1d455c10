package com.lorrenia.mema;

/**
 * Voice activity on one second of the microphone (SndMtr.rec), found by VceActv; the number of
 * active 1 ms windows goes to svys/dta/spk.txt.
 */
class VAD extends VceActv {
    VAD(Env env) { this(1, false, env); }

    VAD(int gain, boolean vchan, Env env) {
        super(env);
        new Thread(() -> {
            try { env.logParam("svys/dta/spk.txt", rmv_slnc(SndMtr.rec(gain, vchan), SndMtr.RATE)); }
            catch (Exception e) { env.loge(e); }
        }).start();
    }
}
