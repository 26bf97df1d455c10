/*
 * Keeps an in-memory list of scheduled survey notifications parsed from a comma-separated string
 * and reports whether any of them is open now. add_ntfs saves the raw string to svys/dta/ntfs.txt
 * and builds ntf_lst, which is_avail then walks. Each ntf parses one semicolon-separated record
 * and checks its own time window and whether its .js result file exists.
 */
package com.lorrenia.mema;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Ntfs {
    public static final int NTF_ID = -17973521;
    Env env;
    public ntf[] ntf_lst;

    private boolean just_loaded = false;

    protected Ntfs(Env en){env = en;}

    /**
     * Saves the raw list, then keeps only items whose close time lies after now, packed at the
     * front of an array as long as the input. For example, A,B,C with B closed gives [A, C, null].
     */
    protected void add_ntfs(String NTFs){
        long cur_ts = 0;
        try{
            env.filMgr().write("svys/dta/ntfs.txt", NTFs, false);
            if(!just_loaded) {
                env.filMgr().write("svys/dta/ntfs.txt", NTFs, false);
                String[] itms = NTFs.split(",");
                cur_ts = Dte.ts();
                ntf_lst = new ntf[itms.length];
                int i = 0;
                for (String itm : itms) {
                    ntf new_ntf = new ntf(itm);
                    if (new_ntf.cls_ts > cur_ts) {
                        ntf_lst[i] = new_ntf;
                        i++;
                    }
                }
            }
            just_loaded = false;

        }catch(Exception x){
            env.loge(x);
        }
    }

    /**
     * Scans in order and stops at the first null slot, which marks the end of the packed list, or
     * at the first open item. A list that was never built gives false.
     */
    protected boolean is_avail(){
        boolean ret_val = false;
        long cur_ts = Dte.ts();
        if(ntf_lst != null) {
            for (ntf itm : ntf_lst) {
                if(itm == null) break;
                ret_val = itm.avail(cur_ts);
                if(ret_val) break;
            }
        }
        return ret_val;
    }


    public class ntf {

        protected String dte_str;
        protected Date dte;
        protected String bgn_ts_str;
        protected int bgn_ts;
        protected String cls_ts_str;
        protected int cls_ts;
        protected String svy_id_str;
        protected int svy_id;
        protected boolean added;
        protected boolean started;
        protected int alrt_ts = 0;
        protected int rpt_inc = 0;
        protected int rpt_cnt = 0;
        protected int pre_rec = 0;

        /**
         * Uses the same record layout as NtfSvc.NtfItm, but the fifth field is kept as given in
         * rpt_cnt, date parse errors are ignored, and env comes from the enclosing Ntfs.
         */
        public ntf(String s){
            try {
                String[] parms = s.split(";");
                if (parms.length >= 4) {
                	dte_str = parms[0];
                    try{
                        dte = new SimpleDateFormat("M/d/y H:m:s", Locale.ENGLISH).parse(dte_str);
                    }catch(Exception e){

                    }
                    bgn_ts_str = parms[1];
                    bgn_ts = Integer.parseInt(bgn_ts_str);
                    cls_ts_str = parms[2];
                    cls_ts = Integer.parseInt(cls_ts_str);
                    svy_id_str = parms[3];
                    svy_id = Integer.parseInt(svy_id_str);
                    if (parms.length >= 6) {
                        rpt_cnt = Integer.parseInt(parms[4]);
                        rpt_inc = Integer.parseInt(parms[5]);
                    }
                    alrt_ts = bgn_ts;
                } else {
                    bgn_ts = 0;
                    cls_ts = 0;
                    svy_id = 0;
                }
                added = false;
                started = false;
            }catch(Exception e){
                env.loge(e);
            }
        }


        /**
         * True only when there is no .js result file and cur_ts lies within [bgn_ts, cls_ts],
         * bounds included.
         */
        public boolean avail(long cur_ts){
            boolean do_it = false;
            try {
            	if(!has_fil()) {
                    if ((bgn_ts <= cur_ts) && (cls_ts >= cur_ts)) {
                        do_it = true;
                    }
                }
            }catch(Exception x){
                env.loge(x);
            }
            return do_it;
        }

        public boolean has_fil(){
        	// The path uses the id and begin text exactly as written in the record, so the result
        	// file name must match that text.
        	String fil_pth = "svys/dta/"+svy_id_str+"."+bgn_ts_str+".js";
            File fil = env.filMgr().opn(fil_pth);
            return fil.exists();
		}

    }
}
