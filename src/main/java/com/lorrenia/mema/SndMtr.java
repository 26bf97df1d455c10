package com.lorrenia.mema;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Measures the microphone's level: one second of 16-bit samples, times the gain, whose RMS goes
 * to svys/dta/amp.txt.
 */
class SndMtr {
    static final int RATE = 16000;
    Env env;

    SndMtr(Env env) { this.env = env; }

    void start() { start(1); }
    void start(int gain) { start(gain, false); }
    void start(int gain, boolean vchan) {
        new Thread(() -> {
            try { env.logParam("svys/dta/amp.txt", Arr.rms(rec(gain, vchan))); }
            catch (Exception e) { env.loge(e); }
        }).start();
    }

    // one second from the microphone, or from the voice-recognition source when vchan is set
    static double[] rec(int gain, boolean vchan) {
        int sz = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE * 2);
        AudioRecord r = new AudioRecord(vchan ? MediaRecorder.AudioSource.VOICE_RECOGNITION : MediaRecorder.AudioSource.MIC,
                RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, sz);
        short[] buf = new short[RATE];
        int n = 0;
        try {
            r.startRecording();
            for (int k; n < buf.length && (k = r.read(buf, n, buf.length - n)) > 0; ) n += k;
            r.stop();
        } finally { r.release(); }
        double[] out = new double[n];
        for (int i = 0; i < n; i++) out[i] = buf[i] * gain / 32768.0;
        return out;
    }
}
