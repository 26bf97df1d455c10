/*
 * Decides, each time the job runs, whether a survey prompt should be raised, and raises it.
 * onHandleIntent builds a fresh Env and Logger, pokes GmnSvc when the Garmin handler is enabled,
 * and calls runIfAvailable only if the stored notification state is on. runIfAvailable first
 * handles a pending Garmin trigger read from svys/dta/gmn_trg_on.txt. Only if no trigger alert
 * fired does it walk the scheduled list in svys/dta/ntfs.txt, alerting on the first due item or
 * starting audio pre-recording for the first future one. NtfItm parses one semicolon-separated
 * record and keeps its repeat count and next alert time in a per-survey file under svys/alms, so
 * repeats carry across runs. Alerts go out as a notification through the Env's manager or as the
 * sndMsg broadcast, depending on whether the app is in the background and notifications are on.
 */
package com.lorrenia.mema;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import androidx.core.app.JobIntentService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * JobIntentService hands each enqueued intent to a background worker thread one at a time, and
 * every field below is reset at the start of onHandleIntent.
 */
public class NtfSvc extends JobIntentService {

    Env env;
    Logger logger;
    public NtfItm[] ntf_lst;
    /**
     * Fixed job id; JobIntentService requires every enqueueWork call for this class to use the
     * same id.
     */
    static final int SERVICE_JOB_ID = 50;

    Intent gmnSvc;
    Intent _intent;

    AlarmManager alm_mgr;

    /**
     * Set to false at the start of each run and again by NtfItm.mkeNtf.
     */
    Boolean wait;

    public static void enqueueWork(Context ctx, Intent intent) {
        enqueueWork(ctx, NtfSvc.class, SERVICE_JOB_ID, intent);
    }


    FilMgr filMgr(){
        return env.filMgr();
    }

    /**
     * Called by JobIntentService on its worker thread; all handling is kept in onHandleIntent.
     */
    @Override protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }



    protected void onHandleIntent(Intent intent) {
        try {
            // Env and Logger are rebuilt for every work item, and env.ntfSvc points at this
            // instance before any other step runs.
            env = new Env(this);
            logger = new Logger(env, "NtfSvc");
            env.ntfSvc = this;
            alm_mgr = (AlarmManager)getSystemService(ALARM_SERVICE);
            _intent = intent;
            wait = false;
            // The enabled flag comes from svys/dta/ntf_state.txt through writeRead, with false as
            // its second argument.
            boolean enabled = filMgr().writeRead("svys/dta/ntf_state.txt", false);
            logger.logMsg("NTF_SVC.ON_HANDLE_INTENT","Enabled="+enabled);
            // GmnSvc is poked before the enabled check, so it is poked even when scheduled
            // notifications are off.
            pokeGmn();
            if(enabled){
                runIfAvailable();
            }
        }catch(Exception x){
            env.loge(x);
        }
    }
    /**
     * Broadcasts an intent with the action "com.lorrenia.mema.app". Only trigger alerts carry a
     * message and title. Plain alerts send just the survey id, begin time and flag.
     */
    public void sndMsg(int survey_id, int timestamp, boolean is_trigger){
        try {
            // mkeAlm passes the item's bgn_ts as timestamp, so receivers get the survey's begin
            // time in epoch seconds.
            Intent intent = new Intent("com.lorrenia.mema.app");
            intent.putExtra("SURVEY_ID", survey_id);
            intent.putExtra("timestamp", timestamp);
            intent.putExtra("is_trigger", is_trigger);
            if (is_trigger) {
                intent.putExtra("message", "Your Garmin device has triggered an assessment. Please tap to complete it.");
                intent.putExtra("title", "Garmin Assessment Trigger");
            }
            logger.log("NTF_SVC.SND_MSG(survey_id="+survey_id+", timestamp="+timestamp+", is_trigger="+is_trigger+")");
            sendBroadcast(intent);
        }catch(Exception x){
            env.loge(x);
        }
    }

    protected void addNtfs(String NTFs){
        add_ntfs(NTFs);
    }

    /**
     * Keeps only items whose close time is still ahead, packed at the front of an array sized to
     * the full input, so skipped items leave null slots at the end; e.g. records A,B,C with B
     * already closed give [A, C, null]. A parse failure stops the loop and leaves the list partly
     * filled.
     */
    protected void add_ntfs(String NTFs){
        try{
            String[] itms = NTFs.split(",");
            long cur_ts = ts();
            ntf_lst = new NtfItm[itms.length];
            int i=0;
            for(String itm: itms){
                NtfItm new_ntf = new NtfItm(itm, env);
                if(new_ntf.cls_ts > cur_ts) {
                    ntf_lst[i] = new_ntf;
                    i++;
                }
            }
        }catch(Exception x){
            env.loge(x);
        }
    }
    void bgnSvc(){
        env.bgn_svc(gmnSvc);
    }
    void setSvc(){
        gmnSvc = env.svc_int(GmnSvc.class);
    }
    /**
     * Acts only when gmnHndlr reports enabled. setSvc must run before the extra is added because
     * it replaces gmnSvc with a new intent.
     */
    void pokeGmn(){
        try {
            if (env.gmnHndlr().getEnb()) {
                setSvc();
                gmnSvc.putExtra("action", "poke");
                bgnSvc();
            }
        }catch(Exception e){
            env.loge(e);
        }
    }
    protected void load_ntfs(){
        env.log("NTF_SVC.LOAD_NTFS()");
        String NTFs = env.filMgr().read("svys/dta/ntfs.txt");
        add_ntfs(NTFs);
    }

    /**
     * Epoch seconds truncated toward zero, e.g. 12345678 ms gives 12345; every begin and close
     * time in the records is compared in these units.
     */
    public long ts(){
        return Double.valueOf(System.currentTimeMillis()/1000.0).longValue();
    }

    public long now(){
        return System.currentTimeMillis();
    }
    protected File getWavFil(String fil_pth){
        // Builds an empty VmPolicy and installs it for the whole process, replacing any earlier
        // StrictMode VM checks before the file is returned.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        return env.filMgr().opn(fil_pth);
    }
    protected void runIfAvailable(){
        try {
            boolean run_it = false;
            long cur_ts = ts();

            if (env.gmnHndlr().getEnb()) {
                // chkTrgs returns an item with bgn_ts 0 when no trigger is stored, and the next
                // test skips that item.
                NtfItm itm = chkTrgs();
                if (itm.bgn_ts > 0) {
                    // rpt_inc is used as minutes here and grows by one per alert, so the gaps
                    // widen: with bgn_ts 1000 and rpt_inc 5 the next alert is due after 1300, then
                    // after 1360 once rpt_inc is 6.
                    long nxtTs = itm.bgn_ts + (itm.rpt_inc * 60);
                    long curTs = ts();
                    logger.log("nxtTs="+nxtTs+", curTs="+curTs+", rpt_inc="+itm.rpt_inc+", diff: "+(nxtTs-curTs));
                    if (nxtTs < curTs) {
                        // A trigger past its close time is removed without alerting.
                        if(curTs > itm.cls_ts){
                            logger.logMsg("TRIGGER: runIfAvailable", "curTs: "+curTs+" > clsTs: "+itm.cls_ts);
                            itm.delTrg();
                        }else {
                            if (!itm.hasFil()) {
                                logger.logMsg("TRIGGER: NtfSvc.runIfAvailable", "Found Trigger for: " + itm.filNme() + " at " + itm.dteTme());
                                // The counter is raised and saved before alerting, which pushes
                                // the next due time a further 60 s out. run_it keeps the scheduled
                                // pass below from also alerting in this run.
                                itm.rpt_inc = itm.rpt_inc+1;
                                itm.sveTrg();
                                itm.doAlrt();
                                run_it = true;
                            } else {
                                // An existing result file means the survey was done, so the
                                // trigger is dropped.
                                logger.logMsg("TRIGGER: NtfSvc.runIfAvailable", "Survey Completed for " + itm.filNme() + " at " + itm.dteTme());
                                itm.delTrg();
                            }
                        }
                    }
                }
            }
            // Scheduled pass. Records are examined in file order, and the loop stops at the first
            // item that is available or the first item that begins in the future.
            if(!run_it) {
                String NTFs = env.filMgr().read("svys/dta/ntfs.txt");
                // Pre-recording is considered only when the audio_mode parameter is "cap"; "none"
                // is passed as the default.
                boolean capMode = env.getParam("svys/dta/audio_mode", "none").equals("cap");
                String[] itms = NTFs.split(",");
                // count starts at -1, so the logged value is the number of already-closed items
                // minus one; e.g. three closed items log 2.
                int count = -1;
                for (String itm : itms) {
                    // Empty entries, such as one after a trailing comma, are skipped.
                    if ((itm != null) && (!itm.equals(""))) {
                        NtfItm new_ntf = new NtfItm(itm, env);
                        boolean preRec = false;
                        boolean isAvail = new_ntf.isAvailable(cur_ts);

                        // Only the first available item alerts in a run; later ones wait for a
                        // later run.
                        if (isAvail) {
                            new_ntf.doAlrt();
                            break;
                        } else {
                            boolean isFuture = new_ntf.isInFuture(cur_ts);
                            if (isFuture) {
                                if (capMode) {
                                    // In capture mode the future item gets a 300-second pre-record
                                    // length. needsPreRec widens that to a 360 s window before the
                                    // begin time and requires the wav file to be absent.
                                    new_ntf.preRec = 300;
                                    preRec = new_ntf.needsPreRec(cur_ts);
                                    if (preRec) {
                                        logger.log("needsToRecord");
                                        String pth = new_ntf.audFilPth();
                                        new WavThread(this, env, getWavFil(pth), new_ntf.preRec);
                                    }
                                }
                                // The scan also ends at the first future item, whether or not
                                // recording started.
                                break;
                            } else {
                                // Items that are neither available nor in the future are counted
                                // only if already closed. Open items with a result file or with
                                // used-up repeats are passed over.
                                if (new_ntf.cls_ts < cur_ts) {
                                    count++;
                                }
                            }
                        }
                    }
                }
                logger.logMsg("runIfAvailable", "count="+count);
            }
        }catch(Exception e){
            env.loge(e);
        }
    }

    /**
     * An empty or missing trigger file gives an item with bgn_ts 0 and isTrg false. Only a
     * non-empty file produces an item marked isTrg, which switches the alert to the fixed Garmin
     * title, message and event name.
     */
    protected NtfItm chkTrgs(){
        NtfItm trg = new NtfItm("", env);
        try {
            String nxtTrg = env.filMgr().read("svys/dta/gmn_trg_on.txt");
            if (nxtTrg != null && !nxtTrg.equals("")) {
                trg = new NtfItm(nxtTrg, env);
                trg.isTrg = true;
            }
        }catch(Exception e){
            env.loge(e);
        }
        return trg;
    }

    /**
     * Inner (non-static) class that uses the enclosing service's logger, filMgr(), sndMsg and
     * wait. Items must therefore be built after onHandleIntent has set env and logger.
     */
    public class NtfItm {
        String dte_str;
        protected Date dte;
        String bgn_ts_str;
        protected int bgn_ts;
        String cls_ts_str;
        int cls_ts;
        String svy_id_str;
        protected int svy_id;
        boolean added;
        protected boolean started;
        /**
         * Earliest time the next repeat may fire, in epoch seconds. It starts at bgn_ts and is
         * reloaded from the alarm file by opn_rpt_cnt.
         */
        int alrt_ts = 0;
        int rpt_inc = 0;
        int rpt_cnt = 0;
        /**
         * Repeat limit, stored as the record's value minus one.
         */
        int rpt_max = 0;
        protected int cnt = 0;
        protected String msg = null;
        String ttl = null;
        private AlarmManager alm_mgr;
        protected Boolean isTrg = false;
        /**
         * Pre-record length in seconds; at 0, needsPreRec always returns false.
         */
        protected int preRec = 0;

        protected Env env;
        protected Ntf ntf;

        /**
         * Parses "date;begin;close;surveyId", optionally followed by ";repeatMax;repeatInterval"
         * and ";message;title". For example, 3 and 600 in the fifth and sixth fields give rpt_max
         * 2 and rpt_inc 600. Fewer than four fields leave begin, close and id at 0. A bad date is
         * only logged, but a bad number jumps to the outer catch and leaves the later fields at
         * their defaults.
         */
        public NtfItm(String s, Env en) {
            try {
                env = en;
                String[] parms = s.split(";");
                if (parms.length >= 4) {
                    dte_str = parms[0];
                    try {
                        dte = new SimpleDateFormat("M/d/y H:m:s", Locale.ENGLISH).parse(dte_str);
                    } catch (Exception e) {
                        env.loge(e);
                    }
                    bgn_ts_str = parms[1];
                    bgn_ts = Integer.parseInt(bgn_ts_str);
                    cls_ts_str = parms[2];
                    cls_ts = Integer.parseInt(cls_ts_str);
                    svy_id_str = parms[3];
                    svy_id = Integer.parseInt(svy_id_str);
                    if (parms.length >= 6) {
                        rpt_max = Integer.parseInt(parms[4])-1;
                        rpt_inc = Integer.parseInt(parms[5]);
                    }
                    if (parms.length >= 8) {
                        msg = parms[6];
                        ttl = parms[7];
                    }
                    logger.logMsg("NtfItm",
                            "Date: " + dte_str +
                            ", Begin: " + bgn_ts_str +
                            ", Close: " + cls_ts_str +
                            ", Survey ID: " + svy_id_str +
                            ", Repeat Max: " + rpt_max +
                            ", Repeat Itvl: " + rpt_inc);

                    // Repeats count forward from the begin time until opn_rpt_cnt loads the stored
                    // value.
                    alrt_ts = bgn_ts;
                } else {
                    bgn_ts = 0;
                    cls_ts = 0;
                    svy_id = 0;
                }
                added = false;
                started = false;
            } catch (Exception e) {
                env.loge(e);
            }
        }
        String dteTme(){
            return Dte.dteTme(bgn_ts);
        }
        /**
         * True when there is no result file for this survey and cur_ts lies within [bgn_ts,
         * cls_ts], bounds included. Any exception gives false.
         */
        public boolean avail(long cur_ts) {
            boolean do_it = false;
            try {
                if (!env.filMgr().svy_has_fil(svy_id, bgn_ts)) {
                    if ((bgn_ts <= cur_ts) && (cls_ts >= cur_ts)) {
                        do_it = true;
                    }
                }
            } catch (Exception x) {
                env.loge(x);
            }
            return do_it;
        }
        void delTrg(){
            logger.logMsg("NtfItm.delTrg", "Deleting trigger file");
            String fil = "svys/dta/gmn_trg_on.txt";
            env.filMgr().rm(fil);
        }
        /**
         * Keeps the trigger only while rpt_max exceeds 1 and no svys/dta/<id>.<begin>.txt file
         * exists; in that case the trigger file is rewritten with the current rpt_inc, and in
         * every other case it is deleted. The message and title are not written back.
         */
        void sveTrg(){
            Boolean doAls = false;
            String fil = "svys/dta/"+svy_id+"."+bgn_ts+".txt";

            if (rpt_max > 1) {
                if(!env.filMgr().exists(fil)) {
                    doAls = true;
                    String args = dte_str + ";";
                    args += bgn_ts_str + ";";
                    args += cls_ts_str + ";";
                    args += svy_id_str + ";";
                    args += rpt_max + ";";
                    args += rpt_inc;
                    logger.log("sveTrg(" + args + ")");
                    env.filMgr().write("svys/dta/gmn_trg_on.txt", args,false);
                }
            }

            if(!doAls)
                delTrg();
        }
        boolean isInFuture(long ts){
            return bgn_ts > ts;
        }
        long secsInFuture(long ts){return ts - bgn_ts;}
        boolean hasFil(){
            return env.filMgr().svy_has_fil(svy_id, bgn_ts);
        }
        String filNme(){
            return env.filMgr().svy_fil_nm(svy_id, bgn_ts);
        }
        String audFilPth(){
            return "svys/dta/aud_"+svy_id+"_"+bgn_ts+".wav";
        }
        /**
         * Inside the inclusive window and without a result file, this loads the stored repeat
         * state and allows an alert once alrt_ts has passed and fewer than rpt_max alerts were
         * sent. For example, rpt_max 2 allows alerts only at rpt_cnt 0 and 1.
         */
        boolean isAvailable(long ts){
            boolean isAvail = false;
            try{
                if((bgn_ts <= ts) && (cls_ts >= ts)){
                    if(!hasFil()){
                        opn_rpt_cnt();
                        logger.log("NtfItm: " + dte+ " has alert timestamp " + alrt_ts+
                                " with repeat count of "+rpt_cnt+" and max of "+rpt_max);
                        if((alrt_ts <= ts) && (rpt_cnt < rpt_max)) {
                            isAvail = true;
                        }
                    }else{
                        logger.log("NtfItm: "+dte+" has file");
                    }
                }
            }catch(Exception e){
                env.loge(e);
            }
            return isAvail;
        }
        boolean needsPreRec(long ts){
            boolean doPreRec = false;
            try{
                if(preRec > 0){
                    // This local preRec widens the field by a fifth using integer division, so 300
                    // becomes 360. With bgn_ts 10000, recording starts for any ts from 9640 to
                    // 10000 while the wav file is missing.
                    long preRec = this.preRec+(this.preRec / 5);
                    long fil_ts = (bgn_ts - preRec);
                    String pth = audFilPth();
                    if((ts >= fil_ts) && (ts <= bgn_ts)){
                        if(!filMgr().exists(pth)){
                            doPreRec = true;
                        }
                    }
                }
            }catch(Exception x){
                env.loge(x);
            }
            return doPreRec;
        }
        String alm_fil_nm(){
            return "svys/alms/" + svy_id_str + "." + bgn_ts_str + ".txt";
        }
        /**
         * The alarm file holds "count,nextAlertTs", and "0,<bgn_ts>" is handed to read as the
         * default record. When a field is missing, the count falls back to 0 and the alert time
         * falls back to bgn_ts.
         */
        void opn_rpt_cnt(){
            String fil_nm = alm_fil_nm();
            String cnt_stg = env.filMgr().read(fil_nm, "0,"+bgn_ts_str);
            String[] itms = cnt_stg.split(",");
            rpt_cnt = itms.length > 0 ? Str.to_int(itms[0]) : 0;
            alrt_ts = itms.length > 1 ? Str.to_int(itms[1]) : bgn_ts;
        }
        void sve_rpt_cnt(){
            String fil_nm = alm_fil_nm();
            String rcd = Str.num(rpt_cnt) + "," + Str.num(alrt_ts);
            env.filMgr().write(fil_nm, rcd, false);
        }
        /**
         * Counts the alert and moves alrt_ts forward by rpt_inc, then saves both before showing
         * anything, so the next run sees them even if showing fails. For example, bgn_ts 1000 and
         * rpt_inc 600 save count 1 and next alert 1600. In the background a notification is shown;
         * in the foreground, mkeAlm decides.
         */
        void doAlrt(){
            try {
                rpt_cnt++;
                alrt_ts += rpt_inc;
                sve_rpt_cnt();
                boolean appInBg = env.appInBg();
                if (appInBg) {
                    mkeNtf();
                } else {
                    mkeAlm();
                }
            }catch(Exception x){
                env.loge(x);
            }
        }
        boolean ntfs_are_on(){
            return env.ntfsEnabled();
        }
        /**
         * With notifications enabled the alert goes out as the sndMsg broadcast; otherwise it
         * falls back to a notification.
         */
        void mkeAlm(){
            try {
                if (ntfs_are_on()) {
                    logger.log("NTF_SVC.mkeAlm(" + svy_id + ", " + bgn_ts + ", " + isTrg + ")");
                    sndMsg(svy_id, bgn_ts, isTrg);
                } else {
                    mkeNtf();
                }
            }catch(Exception e){
                env.loge(e);
            }
        }
        /**
         * Triggers always use the fixed Garmin title and message. When either text is still null,
         * the manager gets empty strings and an empty event name; otherwise eve is "Garmine" for
         * triggers and "None" for all other items.
         */
        void mkeNtf(){
            try {
                if (isTrg) {
                    ttl = "Garmin Assessment Trigger";
                    msg = "Your Garmin device has triggered an assessment. Please tap to complete it.";
                }
                wait = false;
                String eve = isTrg ? "Garmine" : "None";
                if ((msg == null) || (ttl == null)) {
                    logger.logMsg("NtfSvc.MKE_NTF", svy_id + ", " + bgn_ts + ", " + isTrg + ", " + eve);
                    env.ntf_mgr().sho_ntf(svy_id, bgn_ts, "", "", isTrg, "");
                } else {
                    logger.logMsg("NtfSvc.MKE_NTF", svy_id + ", " + bgn_ts + ", " + msg + ", " + ttl + ", " + isTrg);
                    env.ntf_mgr().sho_ntf(svy_id, bgn_ts, msg, ttl, isTrg, eve);
                }
            }catch(Exception e){
                env.loge(e);
            }
        }
    }

}
