/*
 * Captures one sensor event, copying its values into vals and x, y, z. It offers the vector
 * magnitude, a timestamped CSV line, and the change from a prior event as the RMS of per-axis
 * differences.
 */
package com.lorrenia.mema;

import android.hardware.SensorEvent;

class AclEvt {
    float x, y, z;
    float[] vals = {0, 0, 0};
    Env env;
    SensorEvent src;

    AclEvt(SensorEvent evt, Env env_) {
        env = env_;
        int ix = 0;
        // Copies values in order into the three slots; if the event has fewer than three values,
        // the rest stay 0.
        for (float v : evt.values) vals[ix++] = v;
        x = vals[0];
        y = vals[1];
        z = vals[2];
        src = evt;
    }

    protected float root_sum_sqr() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }


    protected double dlt_prv(AclEvt prv) {
        return Arr.rms(Arr.dlt(vals, prv.vals));
    }

    protected String to_str() {
        return Dte.fmt_mils() + "," + Str.join(vals, ",");
    }
}
