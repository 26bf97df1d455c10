/*
 * Holds a snapshot of up to three magnetometer readings and measures change between snapshots as
 * the RMS of their element-wise differences.
 */
package com.lorrenia.mema;

import android.hardware.SensorEvent;

// Magnetometer event
class MgnEvt
{
    float[] vals = { 0, 0, 0 };
    SensorEvent src;

    MgnEvt(SensorEvent evt) {
        int i = 0;
        for (float f : evt.values) {
            vals[i] = f;
            i++;
        }
        src = evt;
    }

    protected double dlt_prv(MgnEvt cur_evt) {
        return Arr.rms(Arr.dlt(vals, cur_evt.vals));
    }

    protected String to_str() {
        return Dte.fmt_mils() + "," + Str.join(vals, ",");
    }
}
