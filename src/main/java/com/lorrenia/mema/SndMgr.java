package com.lorrenia.mema;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

/**
 * Records the microphone to a file (AAC in MPEG-4) and plays a sound file, calling the page's
 * callback with the path when playback ends.
 */
class SndMgr {
    Env env;
    MediaRecorder rec = null;
    MediaPlayer ply = null;

    SndMgr(Env env) { this.env = env; }

    void bgn_rec(String fil) throws Exception {
        end_rec();
        rec = new MediaRecorder();
        rec.setAudioSource(MediaRecorder.AudioSource.MIC);
        rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        rec.setOutputFile(env.filMgr().opn(fil).getAbsolutePath());
        rec.prepare();
        rec.start();
    }

    void end_rec() {
        if (rec == null) return;
        try { rec.stop(); } catch (RuntimeException e) { env.loge(e); }
        rec.release();
        rec = null;
    }

    void bgn_ply(String pth, String cb) throws Exception {
        end_ply();
        ply = new MediaPlayer();
        ply.setDataSource(env.filMgr().opn(pth).getAbsolutePath());
        ply.setOnCompletionListener(p -> { end_ply(); if (cb != null) env.webvu.run_func(cb, pth); });
        ply.prepare();
        ply.start();
    }

    void end_ply() {
        if (ply == null) return;
        if (ply.isPlaying()) ply.stop();
        ply.release();
        ply = null;
    }
}
