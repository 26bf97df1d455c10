package com.lorrenia.mema;

/**
 * The page reports calls one by one; each is appended to svys/dta/calls.log as
 * thread~type~number~name|, the form of ntf.log.
 */
class Calls {
    static void log_info(int thrdId, int typ, String ntr, String name, Env env) {
        env.filMgr().write("svys/dta/calls.log", thrdId + "~" + typ + "~" + ntr + "~" + name + "|", true);
    }
}
