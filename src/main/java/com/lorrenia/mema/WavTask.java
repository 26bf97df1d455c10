package com.lorrenia.mema;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records microphone PCM into wavFil until about maxSz bytes of audio, then patches the WAV header
 * sizes.
 */
class WavTask extends AsyncTask<File, Void, Object[]> {
    private static AudSvc audSvc = null;
    File wavFil;
    Env _env;
    long maxSz = 1024 * 1024;

    private final static int SAMPLE_RATE = 44100;
    private final static int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    private final static int CHANNEL_MASK = AudioFormat.CHANNEL_IN_MONO;
    private final static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Twice the platform minimum, used both as the recorder buffer and as each read size.
     */
    private final static int BUFFER_SIZE =
	AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_MASK, ENCODING) * 2;

    protected WavTask(AudSvc svc, Env env, File wavFil) {
	// audSvc is static, so each new task replaces it for every instance.
	this.audSvc = svc; this._env = env;
	this.wavFil = wavFil;
    }

    @Override
    protected Object[] doInBackground(File... fil) {
	AudioRecord rcdr = null;

	int min, rtn, mda;
	long bgn, end, ttl, sze;
	byte[] buf;
	FileOutputStream wvo = null;

	min = BUFFER_SIZE;
	ttl = 0; bgn = 0; end = 0;

	try {
	    _env.log("File: " + wavFil.getAbsolutePath());
	    rcdr = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_MASK, ENCODING, min);
	    wvo = new FileOutputStream(wavFil);
	    // Size fields are written as zero here and patched once the stream is closed.
	    writeWavHeader(wvo, CHANNEL_MASK, SAMPLE_RATE, ENCODING);
	    buf = new byte[min];
	    bgn = SystemClock.elapsedRealtime();
	    rcdr.startRecording();
	    for (mda = 1; mda != 0;) {
		rtn = rcdr.read(buf, 0, min);
		sze = rtn + ttl;
		// 1 MiB at 44100 Hz, 16-bit mono (88200 bytes per second) is about 11.9 seconds of audio.
		if (sze <= maxSz) {
		    ttl = sze;
		    wvo.write(buf, 0, rtn);
		} else {
		    // last buffer is written out whole, then recording ends
		    for (int i = 0; i < rtn; i++) {
			wvo.write(buf[i]);
			ttl++;
		    }
		    mda = 0;
		}
	    }
	} catch (IOException e) { _env.loge(e);
	} catch (IllegalStateException e) { _env.loge(e);
	} finally {
	    if (rcdr != null) {
		try {
		    // 3 is AudioRecord.RECORDSTATE_RECORDING; 1 below is STATE_INITIALIZED.
		    if (rcdr.getRecordingState() == 3) {
			rcdr.stop();
			// If stop never runs, end stays 0, so the reported duration is -bgn, or 0 when
			// recording never began.
			end = SystemClock.elapsedRealtime();
		    }
		} catch (IllegalStateException e) { _env.loge(e); }
		if (rcdr.getState() == 1) rcdr.release();
	    }
	    if (wvo != null) {
		try { _env.log("Closing output buffer");
		    wvo.close();
		} catch (IOException e) { _env.loge(e); }
	    }
	}

	try {
	    // Runs after the stream is closed so the file length covers every written byte; fil[0]
	    // must name the same file as wavFil.
	    updateWavHeader(fil[0]);
	} catch (IOException e) { return new Object[] { e };
	}

	// File length in bytes, then milliseconds between start and stop.
	return new Object[] { fil[0].length(), end - bgn };
    }

    /*
     * All numbers in RIFF WAV files are stored in little-endian byte order.
     *
     * Positions are in (start, length) format.
     *
     * The canonical WAVE format starts with the RIFF header:
     *
     * 0: 'RIFF'
     * 4: 36 + Subchunk2Size (in bytes)
     * 8: 'WAVE'
     *
     * The "WAVE" format consists of two subchunks: "fmt " and "data":
     * The "fmt " subchunk describes the sound data's format:
     * 12: 'fmt '
     * 16: Subchunk1Size                                                         -> int: 16
     * 20: 1 (denotes PCM)                                                       -> short: 1
     * 22: NumChannels (M = MO, S = ST)                                          -> short: 1
     * 24: SampleRate (8000, 44100, etc.)                                        -> int
     * 28: ByteRate                    [ i.e.: SampleRate * NumChannels * (BitsPerSample/8) ]   -> int
     * 32: BlockAlign                  [ i.e.: NumChannels * (BitsPerSample/8) ] -> short
     * 34: BitsPerSample (ENCODING, #bits per sample)               -> short
     *
     * The "data" subchunk contains the size of the data and the actual sound:
     * 36: 'data'
     * 40: Subchunk2Size (sample data length in bytes)
     * 44: sample data
     *
     */

    private void writeWavHeader(OutputStream out, int chnl_mask,
                                int sample_rate, int ec)
        throws IOException {
        short chnls, bits;
        switch (chnl_mask) {
        case AudioFormat.CHANNEL_IN_MONO:
            chnls = 1;
            break;
        case AudioFormat.CHANNEL_IN_STEREO:
            chnls = 2;
            break;
        default:
            throw new IllegalArgumentException("Unacceptable channel mask");
        }
        switch (ec) {
        case AudioFormat.ENCODING_PCM_8BIT:
            bits = 8;
            break;
        case AudioFormat.ENCODING_PCM_16BIT:
            bits = 16;
            break;
        case AudioFormat.ENCODING_PCM_FLOAT:
            bits = 32;
            break;
        default:
            throw new IllegalArgumentException("Unacceptable encoding");
        }
        writeWavHeader(out, chnls, sample_rate, bits);
    }
    private void writeWavHeader(OutputStream out, short chnls,
                                int sample_rate, short bits)
            throws IOException {
        // The 14 bytes from offset 22: channels, sample rate, byte rate, block align, bits; 44100
        // Hz mono 16-bit gives byte rate 88200 and block align 2.
        byte[] wvh = ByteBuffer.allocate(14)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putShort(chnls)
            .putInt(sample_rate)
            .putInt(sample_rate * chnls * (bits / 8))
            .putShort((short) (chnls * (bits / 8)))
            .putShort(bits)
            .array();
        // Size fields at offsets 4 and 40 stay zero until updateWavHeader.
        out.write(new byte[]{ // wav header
            // RIFF/WAVE header
            'R', 'I', 'F', 'F',
            0, 0, 0, 0,
            'W', 'A', 'V', 'E',

            // 'fmt ' chunk
            'f', 'm', 't', ' ',
            16, 0, 0, 0, // 16 bytes
            1, 0,
            wvh[0], wvh[1], wvh[2], wvh[3],
            wvh[4], wvh[5], wvh[6], wvh[7],
            wvh[8], wvh[9], wvh[10], wvh[11],
            wvh[12], wvh[13],

            // 'data' chunk
            'd', 'a', 't', 'a',
            0, 0, 0, 0
        });
    }

    private void updateWavHeader(File wav) throws IOException {
        RandomAccessFile wavRaf = null;
        // The RIFF size excludes the 8-byte RIFF header and the data size excludes the whole
        // 44-byte header; both are cast to int.
        byte[] sizes = ByteBuffer
            .allocate(8)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt((int)(wav.length() - 8)) // ChunkSize
            .putInt((int)(wav.length() - 44)) // Subchunk2Size
            .array();

        try {
            wavRaf = new RandomAccessFile(wav, "rw");
            wavRaf.seek(4);
            wavRaf.write(sizes, 0, 4);
            wavRaf.seek(40);
            wavRaf.write(sizes, 4, 4);
        } catch (IOException e) {
            // Rethrown only after finally closes the file; close failures are just logged.
            throw e;
        } finally {
            if (wavRaf != null) {
                try { wavRaf.close();
                } catch (IOException e) { _env.loge(e);
                }
            }
        }
    }

    /**
     * A cancelled task reports its result through the same path as a finished one.
     */
    @Override
    protected void onCancelled(Object[] rslt) { onPostExecute(rslt); }

    @Override
    protected void onPostExecute(Object[] rslt) {
	// Only an error result is acted on; a successful result is ignored here.
	if (rslt != null && rslt[0] instanceof Throwable) {
	    Log.e("WavTask", ((Throwable) rslt[0]).getMessage(), (Throwable) rslt[0]);
	}
    }

}
