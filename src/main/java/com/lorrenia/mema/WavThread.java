package com.lorrenia.mema;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

class WavThread extends Thread {

    private static int SAMPLE_RATE = 44100;
    private static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private static int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
    private static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_MASK, ENCODING) * 2;

    private static AudSvc audSvc;
    private static NtfSvc ntfSvc;
    Env _env;
    File wavFil;
    long startTs= 0, endTs=0, maxSz=(long) (30*1024*1024);  // 30 Meg
    int secCnt;

    protected WavThread(AudSvc srv, Env env, File wavFil) {
        audSvc = srv;
        _env = env;
        this.wavFil = wavFil;
        readPrms();
        start();
    }
    protected WavThread(NtfSvc srv, Env env, File wavFil, int secCnt) {
        ntfSvc = srv;
        _env = env;
        this.wavFil = wavFil;
        this.secCnt = secCnt;
        this.endTs = ts() + secCnt;
        readPrms();
        env.log("Recording for "+secCnt+" seconds");
        start();
    }
    protected void readPrms() {
        try {
            String prms = _env.getParam("svys/dta/wav_prms", "{ \"rate\": 44100, \"chan\": 1, \"dur\": 300, \"src\": \"mic\", \"enc\": \"pcm16\", \"mode\": \"none\" }");
            JSONObject pj = new JSONObject(prms);

            SAMPLE_RATE = pj.getInt("rate");
            AUDIO_SOURCE = Aud.mapSrc(pj.getString("src"));
            ENCODING = Aud.mapEnc(pj.getString("enc"));
            CHANNEL_MASK = Aud.mapChans(pj.getInt("chan"));

            _env.log("sample rate: " + SAMPLE_RATE + ", source: " + AUDIO_SOURCE + ", encoding: " + ENCODING + ", channels: " + CHANNEL_MASK);

            BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_MASK, ENCODING) * 2;
        } catch (JSONException je) {
            _env.loge(je);
        }
    }
    public long  ts() { return Double.valueOf(System.currentTimeMillis()/1000.0).longValue(); }
    public long  now() { return System.currentTimeMillis(); }

    boolean isAudSvc() { return audSvc!=null; }
    boolean isNtfSvc() { return ntfSvc!=null; }

    @Override
    public void run() {
        AudioRecord recorder = null;
        FileOutputStream os = null;

        try {
            _env.log("File: "+ wavFil.getAbsolutePath());
            recorder = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, BUFFER_SIZE);

            os = new FileOutputStream(wavFil);
            writeWavHeader(os, CHANNEL_MASK, SAMPLE_RATE, ENCODING);

            int bufSize = BUFFER_SIZE;
            byte[] audioData = new byte[bufSize];

            SystemClock.elapsedRealtime();
            recorder.startRecording();
            boolean running = true; int bytesRead;
            long sz = (long) 0;
            while (running) {
                bytesRead = recorder.read(audioData, 0, bufSize);
                if(isAudSvc()) {
                    sz += bytesRead;
                    if(sz > maxSz || !audSvc.wavRecOn) {
                        for (int i = 0; i < bytesRead; i++) { os.write(audioData[i]); sz++; }
                        running = false;
                    } else { os.write(audioData, 0, bytesRead); }
                } else if(isNtfSvc()) {
                    sz += bytesRead;
                    if(sz > maxSz || ts()>=endTs) {
                        for (int i = 0; i < bytesRead; i++) { os.write(audioData[i]); sz++; }
                        running = false;
                    } else { os.write(audioData, 0, bytesRead); }
                }
            }
        } catch(IOException io) {
            _env.loge(io);
        } finally {
            if(recorder!=null) {
                try {
                    if(recorder.getRecordingState()==AudioRecord.RECORDSTATE_RECORDING) {
                        recorder.stop();
                        SystemClock.elapsedRealtime();
                    }
                } catch(IllegalStateException is) { _env.loge(is); }
                if(recorder.getState() == AudioRecord.STATE_INITIALIZED) recorder.release();
            }
            if(os!=null) {
                try {
                    _env.log("Closing output buffer");
                    os.close();
                } catch (IOException ie) { _env.loge(ie); }
            }
        }

        try { updateWavHeader(wavFil); } catch (IOException i) { _env.loge(i); }
    }
    private void writeWavHeader(OutputStream out, int channelMask, int sampleRate, int encoding) throws IOException {
        short channels;
        switch(channelMask) {
            case AudioFormat.CHANNEL_IN_MONO:
                channels = 1;
                break;
            case AudioFormat.CHANNEL_IN_STEREO:
                channels = 2;
                break;
            default:
                throw new IllegalArgumentException("Unacceptable channel mask");
        }

        short bitDepth;
        switch(encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                bitDepth = 8;
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                bitDepth = 16;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                bitDepth = 32;
                break;
            default:
                throw new IllegalArgumentException("Unacceptable encoding");
        }

        writeWavHeader(out, channels, sampleRate, bitDepth);
    }
    private void writeWavHeader(OutputStream out, short channels, int sampleRate, short bitDepth) throws IOException {
        byte[] littleBytes = ByteBuffer
                .allocate(14)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort(channels)
                .putInt(sampleRate)
                .putInt(sampleRate * channels * (bitDepth / 8))
                .putShort((short) (channels * (bitDepth / 8)))
                .putShort(bitDepth)
                .array();
        out.write(new byte[] {
                'R', 'I', 'F', 'F',
                0, 0, 0, 0,
                'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ',
                16, 0, 0, 0,
                1, 0,
                littleBytes[0], littleBytes[1],
                littleBytes[2], littleBytes[3],
                littleBytes[4], littleBytes[5],
                littleBytes[6], littleBytes[7],
                littleBytes[8], littleBytes[9],
                littleBytes[10], littleBytes[11],
                littleBytes[12], littleBytes[13],
                'd', 'a', 't', 'a',
                0, 0, 0, 0
        });
    }
    public static void writeToOutput(OutputStream output, String data) throws IOException {
        for (int i=0; i<data.length(); i++) {
            output.write(data.charAt(i));
        }
    }
    public static void writeToOutput(OutputStream output, int data) throws IOException {
        output.write(data >> 0);
        output.write(data >> 8);
        output.write(data >> 16);
        output.write(data >> 24);
    }
    public static void writeToOutput(OutputStream output, short data) throws IOException {
        output.write(data >> 0);
        output.write(data >> 8);
    }
    private void updateWavHeader(File wav) throws IOException {
        byte[] sizes = ByteBuffer
                .allocate(8)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int)(wav.length() - 8))
                .putInt((int)(wav.length() - 44))
                .array();
        RandomAccessFile accessWave = null;
        try {
            accessWave = new RandomAccessFile(wav, "rw");
            accessWave.seek(4);
            accessWave.write(sizes, 0, 4);

            accessWave.seek(40);
            accessWave.write(sizes, 4, 4);
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (accessWave != null) {
                try { accessWave.close(); } catch (IOException ex) { _env.loge(ex); }
            }
        }
    }

}
