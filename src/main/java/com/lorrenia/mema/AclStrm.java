/*
 * Smooths three-axis readings with one rolling average per axis. A reading counts as a significant
 * change when the magnitude of the smoothed vector exceeds min_chg; cur keeps the last such
 * magnitude.
 */
package com.lorrenia.mema;

class AclStrm {

    RolAvg x;
    RolAvg y;
    RolAvg z;

    float min_chg = 0.2f;
    protected float cur = 0;
    protected boolean sig_chg = false;


    AclStrm(int sz, float mn_sig) {
        x = new RolAvg(sz);
        y = new RolAvg(sz);
        z = new RolAvg(sz);
        min_chg = mn_sig;
        cur=0;
    }

    protected float add(float[] vals) {
        float sum = 0, xc=0, yc=0, zc=0;
        if (vals != null && vals.length >= 3) {
            xc = x.add(vals[0]);
            yc = y.add(vals[1]);
            zc = z.add(vals[2]);
            sum = Mth.rt_sum_sqr(xc,yc,zc);
        }
        // Reset on every call, so sig_chg describes only the latest add; null or short input
        // leaves sum at 0.
        sig_chg = false;
        if (Math.abs(sum) > min_chg) {
            sig_chg = true;
            cur = sum;
        }
        return sum;
    }

    protected float[] vals() {
        return new float[]{ x.val(), y.val(), z.val() };
    }
}
