/*
 * One timestamped reading: json() feeds the display queue, and asStr() gives the persisted 'ts:
 * val' form.
 */
package com.lorrenia.mema;

class GmnTrgDtm {
    String tme;
    int ts;
    float val;
    GmnTrgDtm(int _ts, float _val) {
        ts = _ts;
        val = _val;
        tme = Dte.tme(ts);
    }
    String json() {
        return "{ 'tme': '" + tme + "', 'val': " + val + "}";
    }
    String asStr() {
        return ts + ": " + val;
    }
}
