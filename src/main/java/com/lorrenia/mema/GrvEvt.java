/*
 * Copies the first three values of a sensor event, along with the event itself, so they can be
 * compared with a previous event and written out as a timestamped CSV line.
 */
package com.lorrenia.mema;

import android.hardware.SensorEvent;

class GrvEvt {
    float[] vals = { 0, 0, 0 };
    float[] rnds = { 0, 0, 0 };
    SensorEvent src;

    GrvEvt( SensorEvent e ) {
        int i = 0;
        // The arrays hold exactly three entries, so an event with more values would overflow them.
        for (float v : e.values) {
            vals[i] = v;
            rnds[i] = v * 100000.0f / 100000.0f;
            i++;
        }
        src = e;
    }

    protected double dlt_prv( MgnEvt prv ) {
        double[] d = Arr.cpy_to_dbl(Arr.dlt(vals, prv.vals));
        return Arr.rms( d );
    }

    protected String to_str() {
        return Dte.fmt_mils() + "," + Str.join( rnds, "," );
    }
};
