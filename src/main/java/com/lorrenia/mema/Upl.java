/*
 * Packages upload requests as intents for UplSvc. The action and extra keys here are the strings
 * that UplSvc.onStartCommand reads. When there is nothing to upload, the JavaScript callback runs
 * directly in the web view, so the page is still notified. MSG_CMP is the broadcast action UplSvc
 * uses to report completion.
 */
package com.lorrenia.mema;

import android.content.Intent;

public class Upl {

    protected static final String ACT_KEY       = "action";
    protected static final String ACT_FRM_FIL   = "fil_to_url";
    protected static final String ACT_FRM_STR   = "str_to_url";
    protected static final String ACT_NON       = "none";
    protected static final String CB_KEY        = "callback";
    protected static final String COD_KEY       = "mobile_code";
    protected static final String DST_KEY       = "destination";
    protected static final String MSG_CMP       = "upload_completed";
    protected static final String PRMS_KEY      = "parameters";
    protected static final String SRC_KEY       = "source";

    /**
     * An empty or null src skips the service. The callback then runs only if it is non-empty and
     * does not contain "undefined". Any exception is logged through env.loge instead of being
     * thrown.
     */
    protected static void str_to_url(String src, String dst, String prms, String cb, Env env) {
        try {
            if (src != null && src.length() > 0) {
                Intent upldIntent = env.svc_int(UplSvc.class);
                upldIntent.putExtra(ACT_KEY, ACT_FRM_STR);
                upldIntent.putExtra(SRC_KEY, src);
                upldIntent.putExtra(DST_KEY, dst);
                upldIntent.putExtra(PRMS_KEY, prms);
                upldIntent.putExtra(CB_KEY, cb);

                env.bgn_svc(upldIntent);
            } else if (cb != null && !cb.equals("") && !cb.matches(".*undefined.*")) {
                env.webvu.run_in_ui(cb, false);
            }
        } catch (Exception e) {
            env.loge(e);
        }
    }

    /**
     * The upload is queued only when FilMgr reports a size above zero for src. Otherwise the same
     * callback rule as str_to_url applies.
     */
    protected static void fil_to_url(String src, String dst, String prms, String cb, Env env) {
        try {
            FilMgr fmgr = env.filMgr();
            if (fmgr.sz(src) > 0) {
                Intent upldIntent = env.svc_int(UplSvc.class);
                upldIntent.putExtra(ACT_KEY, ACT_FRM_FIL);
                upldIntent.putExtra(SRC_KEY, src);
                upldIntent.putExtra(DST_KEY, dst);
                upldIntent.putExtra(PRMS_KEY, prms);
                upldIntent.putExtra(CB_KEY, cb);
                env.bgn_svc(upldIntent);
            } else if (cb != null && !cb.equals("") && !cb.matches(".*undefined.*")) {
                env.webvu.run_in_ui(cb, false);
            }
        } catch (Exception e) {
            env.loge(e);
        }
    }
}
