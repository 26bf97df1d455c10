/*
 * Shares intent keys and action names between backup requesters and FilSvc. A caller can stage
 * backup parameters with prep and send them later with backup(env). The staged values are static,
 * so they are shared across the whole process.
 */
package com.lorrenia.mema;

import android.content.Intent;

class FilUtl {
    protected static final String ACT_KEY = "action";
    protected static final String SRC_KEY = "source";
    protected static final String COD_KEY = "mobile_code";
    protected static final String DIR_KEY = "directory";
    protected static final String CB_KEY  = "callback";

    protected static String _src;
    protected static String _mbl_cod;
    protected static String _dir_pth;
    protected static String _cb;

    protected static final String ACT_BCKUP = "backup";
    protected static final String ACT_NON   = "none";

    protected static final String MSG_CMP = "backup_completed";

    protected static void prep(String dp, String src, String cde, String cb) {
        _dir_pth = dp;
        _src = src;
        _mbl_cod = cde;
        _cb = cb;
    }

    protected static void backup(Env env) {
        // Sends only if prep supplied a directory, then clears it, so one prep yields at most one
        // request.
        if (_dir_pth != null)
            backup(_dir_pth, _src, _mbl_cod, _cb, env);
        _dir_pth = null;
    }

    protected static void backup(String dp, String src, String cde, String cb, Env env) {
        // Any exception while building or sending the intent is dropped without logging.
        try {
            Intent i = env.svc_int(FilSvc.class);
            i.putExtra(ACT_KEY, ACT_BCKUP);
            i.putExtra(SRC_KEY, src);
            i.putExtra(COD_KEY, cde);
            i.putExtra(DIR_KEY, dp);
            i.putExtra(CB_KEY, cb);
            env.bgn_svc(i);
        } catch (Exception e) {

        }
    }

}
