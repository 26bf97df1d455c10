package com.lorrenia.mema;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * Maps the page's audio parameters (svys/dta/wav_prms) to Android's constants.
 */
class Aud {
    static int mapSrc(String src) {
        switch (src) {
            case "camcorder":           return MediaRecorder.AudioSource.CAMCORDER;
            case "voice_recognition":   return MediaRecorder.AudioSource.VOICE_RECOGNITION;
            case "voice_communication": return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            case "unprocessed":         return MediaRecorder.AudioSource.UNPROCESSED;
            default:                    return MediaRecorder.AudioSource.MIC;
        }
    }

    static int mapEnc(String enc) {
        switch (enc) {
            case "pcm8":  return AudioFormat.ENCODING_PCM_8BIT;
            case "float": return AudioFormat.ENCODING_PCM_FLOAT;
            default:      return AudioFormat.ENCODING_PCM_16BIT;
        }
    }

    static int mapChans(int chan) { return chan == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO; }
}
