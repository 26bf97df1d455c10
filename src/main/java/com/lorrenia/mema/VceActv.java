package com.lorrenia.mema;

import java.util.Arrays;

/**
 * Detects voice activity by windowed autocorrelation, then marks activity and silence runs over
 * the samples.
 */
public class VceActv {
    Env env;
    private double min_lvl = 2.0e-02; // correlate() result min for vce act
    private double[] fde_in_fcts, fde_out_fcts;
    protected VceActv(Env env) { this.env = env; }

    public double get_min_lvl() { return min_lvl; }
    public void set_min_lvl(double d) { min_lvl = d; }
    public int min_vce_act_len(float frq) { return (int) frq * 1000 / 1000; } // 1s min act len default

    public int rmv_slnc(double[] sts, float frq) { // remove silence
	/* correlate consecutive windows
	   filling min activity period unlikely to contain vce data
	   fading array off out of silent periods unlikely to cause initial
	   and trailing clicks (hopefully) */

	int vce_acts = 0, wnd_sze, r_wnd_sze, sts_sze, bgn, end, mia, cts_sze;
	double[] tmp0, tmp1, out0; boolean[] stas;
	double this_cor, min_cor = min_lvl;

	// One window is a millisecond of samples, e.g. 44100 Hz gives 44; silence gaps under four
	// windows count as activity.
	wnd_sze = (int) frq / 1000;
	sts_sze = sts.length;
	r_wnd_sze = 4 * wnd_sze;
	mia = min_vce_act_len(frq);
	// Input shorter than the minimum activity length returns 0 with nothing marked.
	if (sts_sze < mia) return 0;
	tmp0 = new double[wnd_sze];
	tmp1 = new double[wnd_sze];
	stas = new boolean[sts_sze];
	bgn = 0;

	// The last window, partial or ending exactly at the array end, is never correlated, so its
	// flags stay false.
	while ((bgn + wnd_sze) < sts_sze) {
	    end = bgn + wnd_sze;
	    System.arraycopy(sts, bgn, tmp0, 0, wnd_sze);
	    this_cor = correlate(tmp0, tmp1);
	    if (this_cor > min_cor) vce_acts++;
	    Arrays.fill(stas, bgn, end, (this_cor > min_cor));
	    bgn = end;
	}

	// Short silences are filled first so that mrg_acts measures the joined activity runs.
	mrg_slncs(stas, r_wnd_sze);
	cts_sze = mrg_acts(stas, mia);
	env.logMsg("rmv_slnc", (int)(((double)cts_sze / (double)sts_sze) * 100) + "% removed");

	if (cts_sze > 0) {
	    int idx0 = 0, out_idx = 0, skp_cnt, fde_len = 2 * wnd_sze;
	    out0 = new double[sts.length - cts_sze];
	    ini_fde(fde_len);

	    for (int idx1 = 0; idx1 < sts_sze; idx1++) {
		if (stas[idx1]) {
		    // count the active run; the scan index also steps past the first silent entry
		    for (idx0 = idx1, skp_cnt = 0; idx0 < sts_sze; ) {
			if (!stas[idx0++]) break;
			skp_cnt++;
		    }
		    do_fde(sts, fde_len, idx1, idx1 + skp_cnt);
		    System.arraycopy(sts, idx1, out0, out_idx, skp_cnt);
		    out_idx += skp_cnt;
		    idx1 = idx0;
		}
	    }
	}
	return vce_acts;
    }

    /**
     * Ramps the first len samples of the run up and the last len samples down, in place in sts.
     */
    private void do_fde(double[] sts, int len,
			int bgn0, int end0) {
	int bgn1;

	bgn1 = end0 - len;
	for (int i = 0; i < len; i++) {
	    sts[bgn0+i] *= fde_in_fcts[i];
	    sts[bgn1+i] *= fde_out_fcts[i];
	}
    }

    /**
     * Clears activity runs shorter than mia and returns the total length of silent runs, cleared
     * ones included.
     */
    private int mrg_acts(boolean[] stas, int mia) {
	boolean sty;
	int sze, cts_sze = 0;

	for (int idx = 0; idx < stas.length; ) {
	    sty = stas[idx];
	    for (sze = 1; (idx+sze < stas.length) && stas[idx+sze] == sty; sze++);
	    if (sty && sze < mia) {
		Arrays.fill(stas, idx, idx+sze, false);
		cts_sze += sze;
	    }
	    if (!sty) cts_sze += sze;
	    idx += sze;
	}
	return cts_sze;
    }

    /**
     * Marks silent runs shorter than rws as active, including leading and trailing runs.
     */
    private void mrg_slncs(boolean[] stas, int rws) {
	boolean sty;
	int sze;

	for (int idx = 0; idx < stas.length; ) {
	    sty = stas[idx];
	    for (sze = 1; (idx+sze < stas.length) && stas[idx+sze] == sty; sze++);
	    if (sty == false && sze < rws)
		Arrays.fill(stas, idx, idx+sze, true);
	    idx += sze;
	}
    }

    /**
     * Linear ramps, e.g. len 4 gives in 0, .25, .5, .75 and out 1, .75, .5, .25.
     */
    private void ini_fde(int len) {
	fde_in_fcts = new double[len];
	fde_out_fcts = new double[len];
	for (int i = 0; i < len; i++) fde_in_fcts[i] = (1/(double)len) * i;
	for (int i = 0; i < len; i++) fde_out_fcts[i] = 1 - fde_in_fcts[i];
    }


    /**
     * Circular autocorrelation over every lag; its sum equals the squared sample sum, so the
     * result is that square divided by the window length.
     */
    private double correlate(double[] wnd_a0, double[] wnd_c0) {
	int acf_len, sze_wnd;
	double sum0 = 0;

	Arrays.fill(wnd_c0, 0);
	sze_wnd = wnd_a0.length;
	acf_len = sze_wnd;
	for (int i0 = 0; i0 < sze_wnd; i0++) {
	    for (int i1 = 0; i1 < sze_wnd; i1++) {
		int idx = (i1 + sze_wnd - i0) % sze_wnd;
		wnd_c0[i0] += wnd_a0[i1] * wnd_a0[idx];
	    }
	}
	for (int i = 0; i < acf_len; i++) sum0 += wnd_c0[i];
	return sum0 / wnd_c0.length; // return normalized ACF result
    }

}
