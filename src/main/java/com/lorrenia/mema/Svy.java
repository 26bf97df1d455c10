/*
 * Holds an Env, its FilMgr and three Integer ids, each starting at -1.
 */
package com.lorrenia.mema;

@SuppressWarnings("unused")
public class Svy {

    Env env;
    FilMgr filMgr;

    Integer svyId = -1;
    Integer pgeIdx = -1;
    Integer qusId = -1;

    public Svy(Env env) {
        this.env = env;
        this.filMgr = env.filMgr();
    }

}
