package com.lorrenia.mema;

/**
 * The page reports text messages one by one; each is appended to svys/dta/sms.log as
 * thread~type~address~text|, the form of ntf.log.
 */
class Sms {
    static void log_info(int thr, int frm, String adr, String txt, Env env) {
        env.filMgr().write("svys/dta/sms.log", thr + "~" + frm + "~" + adr + "~" + txt + "|", true);
    }
}
