package com.lorrenia.mema;

/**
 * Rolling mean over the last sz values added.
 */
class RolAvg {
    private final float[] vals;
    private int cnt = 0, idx = 0;
    private float sum = 0;

    RolAvg(int sz) { vals = new float[sz]; }

    // adds v, dropping the oldest value once sz are held, and returns the new mean
    float add(float v) {
        if (cnt == vals.length) sum -= vals[idx];
        else cnt++;
        vals[idx] = v;
        sum += v;
        idx = (idx + 1) % vals.length;
        return val();
    }

    float val() { return cnt == 0 ? 0 : sum / cnt; }
}
