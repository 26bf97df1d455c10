/*
 * Watches a stream of measurements of one data type and decides when to start a survey. procDta is
 * the entry point: push keeps the newest trg_cnt readings with timestamps in two parallel queues,
 * and sveCurVals persists them. The queue average is then compared with trg_val through opr, gated
 * by an hour-of-day window and a minimum gap of svy_tme minutes since lst_tme. On a hit,
 * writeTrgFil writes the trigger, log and alert files and asks the UI to load the alert, and the
 * new lst_tme is saved to its own file. The constructor restores the value queue and lst_tme from
 * per-type files, so state survives restarts, while dsp mirrors the state to the UI whenever
 * display is enabled.
 */
package com.lorrenia.mema;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

class GmnTrg {

    /**
     * Set by enbDsp and cleared by dsbDsp; dsp does nothing while it is false, so the UI refresh
     * at the end of procDta is skipped.
     */
    private boolean dspOn = false;
    private String dspDiv = "";
    /**
     * lst_tme is the Dte.ts value of the last trigger, compared with svy_tme * 60, so it is in
     * seconds. It is 0 until restored from file.
     */
    private Integer lstUpd, lst_tme;
    private Integer nxt_tme;
    private int day_bgn = 0, day_end = 0;
    private String val_fil = "";
    /**
     * Readings with timestamps. After push runs it holds at most trg_cnt entries, though
     * getCurVals may load more. dspQueue holds the same readings in JSON form and is trimmed and
     * filled in step with it.
     */
    private Queue<GmnTrgDtm> valTsQueue = new LinkedList<>();
    private Queue<String> dspQueue = new LinkedList<>();
    private GmnSvc svc;
    private String opr;
    /**
     * Serves both as the queue capacity and as the number of readings required before a trigger
     * can fire.
     */
    private int trg_cnt;
    private int svy_id;
    /**
     * svy_tme is the minimum gap between triggers in minutes; svy_win_tme is the survey window
     * length in minutes that goes into the trigger record.
     */
    private int svy_tme, svy_win_tme;

    String dta_typ;
    private Float trg_val;
    /**
     * Static, so each new instance replaces the env used by every existing instance.
     */
    static Env env;
    String dte_tme;

    /**
     * Field order matters, because getLstTme and getCurVals read dta_typ, env and val_fil, so
     * these must be set first. A non-numeric _tgt_val makes Float.parseFloat throw out of the
     * constructor. day_bgn and day_end are hours, compared with Dte.hourInt in procDta.
     */
    GmnTrg(String _dta_typ, String _tgt_val, int _trg_cnt, int _svy_id, int _svy_tme, int svy_win, int _day_bgn, int _day_end, String _opr, Env _env, GmnSvc _svc) {
        dta_typ = _dta_typ;
        trg_val = Float.parseFloat(_tgt_val);
        opr = _opr;
        trg_cnt = _trg_cnt;
        svy_id = _svy_id;
        svy_tme = _svy_tme;
        svy_win_tme = svy_win;

        day_end = _day_end;
        day_bgn = _day_bgn;
        env = _env;
        svc = _svc;
        // One file per data type, so triggers for different types keep separate histories.
        val_fil = "svys/dta/gmn_trg_ts_vals_" + dta_typ + ".txt";
        nowSql();
        getLstTme();
        getCurVals();
    }
    /**
     * Arithmetic mean of the queued values, or 0 when the queue is empty; e.g. 3, 5 and 7 give
     * 5.0.
     */
    private Double stackAvg() {
        try {
            GmnTrgDtm[] a = valTsQueue.toArray(new GmnTrgDtm[0]);
            double sum = 0;
            for (GmnTrgDtm p : a) sum += p.val;
            return a.length == 0 ? 0 : sum / a.length;
        } catch (Exception e) {
            env.loge(e);
            return 0.0;
        }
    }
    private static String nowSql() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        return sdf.format(cal.getTime());
    }
    private static String nowTme() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return sdf.format(cal.getTime());
    }
    private static String tsTmeStr(Integer ts) {
        // Multiplying by 1000L makes the product a long; a seconds value such as 2,000,000,000
        // times 1000 would overflow an int.
        Timestamp tmeStp = new Timestamp(ts * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return sdf.format(tmeStp);
    }
    void stop() {
        delTrgFil();
    }
    /**
     * Rebuilds both queues from val_fil, whose entries are comma-separated 'ts: val' pairs as
     * sveCurVals writes them; Float.parseFloat ignores the space after the colon. Entries without
     * exactly one colon are skipped. An unparsable number throws to the catch, which leaves only
     * the entries read so far. Loaded entries are not trimmed to trg_cnt; push does that on the
     * next reading.
     */
    private void getCurVals() {
        try {
            int lastTs = Dte.ts();
            valTsQueue = new LinkedList<>();
            dspQueue = new LinkedList<>();
            FilMgr fm = env.filMgr();
            File f = fm.opn(val_fil);
            if (f.exists()) {
                String sCurVals = fm.read(val_fil);
                String[] addEntries = sCurVals.split(",");
                for (String addEntry : addEntries) {
                    String[] tsVal = addEntry.split(":");
                    if (tsVal.length == 2) {
                        // Age is measured against the time at load: with the two-hour cutoff, an
                        // entry 7,199 seconds old is kept and one 7,200 seconds old is dropped.
                        int _ts = Integer.parseInt(tsVal[0]);
                        // only keep values from the last two hours
                        if (lastTs - _ts < 3600 * 2) {
                            float __val = Float.parseFloat(tsVal[1]);
                            GmnTrgDtm dtm = new GmnTrgDtm(_ts, __val);
                            String tmeStr = Dte.tme(_ts);
                            valTsQueue.add(dtm);
                            dspQueue.add(dtm.json());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            env.loge(ex);
        }
    }
    /**
     * Overwrites val_fil with the whole current queue, each entry in asStr form and joined by
     * Str.join with commas, which is the form getCurVals parses.
     */
    private void sveCurVals() {
        try {
            FilMgr fm = env.filMgr();
            String vals_fil = val_fil;
            GmnTrgDtm[] trgVals = valTsQueue.toArray(new GmnTrgDtm[0]);
            String[] trgStrs = new String[trgVals.length];
            for (int i = 0; i < trgVals.length; i++) trgStrs[i] = trgVals[i].asStr();
            fm.write(vals_fil, Str.join(trgStrs, ","));
        } catch (Exception e) {
            env.loge(e);
        }
    }
    /**
     * A missing file or unparsable content leaves lst_tme at 0, because it is reset before
     * reading. With 0 the minute gap in procDta is very large, so the gap check does not block a
     * first trigger.
     */
    void getLstTme() {
        try {
            FilMgr fm = env.filMgr();
            String lst_fil = "svys/dta/gmn_trg_lst_tme_" + dta_typ + ".txt";
            File f = fm.opn(lst_fil);
            lst_tme = 0;
            if (f.exists()) {
                String sLstTme = fm.read(lst_fil);
                lst_tme = Integer.parseInt(sLstTme);
            }
        } catch (Exception ex) {
            env.loge(ex);
        }
    }
    void sveLstTme() {
        try {
            env.log("GMNTRG.SVE_LST_TME");
            String lst_fil = "svys/dta/gmn_trg_lst_tme_" + dta_typ + ".txt";
            env.filMgr().write(lst_fil, Integer.toString(lst_tme));
        } catch (Exception e) {
            env.loge(e);
        }
    }
    /**
     * Drops the oldest entries until fewer than trg_cnt remain, then appends, so both queues end
     * with at most trg_cnt entries. With trg_cnt at 0 or below, the loop empties the queue and
     * remove() then throws NoSuchElementException; this is logged and no reading is added.
     */
    void push(Float meas) {
        try {
            while (valTsQueue.size() >= trg_cnt) valTsQueue.remove();
            while (dspQueue.size() >= trg_cnt) dspQueue.remove();

            GmnTrgDtm data = new GmnTrgDtm(Dte.ts(), meas);
            valTsQueue.add(data);
            dspQueue.add(data.json());
        } catch (Exception e) {
            env.loge(e);
        }
    }
    /**
     * Builds one two-cell HTML table row, with the values inserted as given.
     */
    String row(String a, float b) {
        return "<tr><td>" + a + "</td><td>" + b + "</td></tr>";
    }
    String row(String a, String b) {
        return "<tr><td>" + a + "</td><td>" + b + "</td></tr>";
    }
    /**
     * dbl and sgl wrap a label in double or single quotes; their Float and Integer overloads
     * return the plain number.
     */
    String dbl(String lbl) {
        return "\"" + lbl + "\"";
    }
    String sgl(String lbl) {
        return "'" + lbl + "'";
    }
    String dbl(Float val) {
        return val.toString();
    }
    String sgl(Integer val) {
        return val.toString();
    }
    /**
     * Serializes the trigger state as a JavaScript object literal with single-quoted keys and
     * passes it to gmn_mgr.trgCb through svc.dtaInUi. nxt_tme here is a local that hides the
     * field. mins_lft becomes negative once the next allowed time has passed; e.g. 150 seconds
     * left gives 2.
     */
    void dsp() {
        try {
            if (dspOn) {
                List<String> out = new ArrayList<>();
                String[] _valArr = dspQueue.toArray(new String[0]);
                int nxt_tme = lst_tme + svy_tme * 60;
                int ts = Dte.ts();
                int sz = _valArr.length;

                float avg = (float) stackAvg().floatValue();

                String lstStr = Dte.tme(lst_tme);
                int mins_lft = Math.round((nxt_tme - ts)/60);
                String nxtStr = Dte.tme(nxt_tme);

                out.add(sgl("trg_cnt") + ": " + trg_cnt);
                out.add(sgl("trg_val") + ": " + trg_val);
                out.add(sgl("opr") + ": '" + opr + "'");
                out.add(sgl("svy_tme") + ": " + svy_tme);
                out.add(sgl("val_cnt") + ": " + sz);
                out.add(sgl("val_avg") + ": " + avg);
                out.add(sgl("lst_tme") + ": " + sgl(lstStr));
                out.add(sgl("mins_lft") + ": " + mins_lft);
                out.add(sgl("nxt_tme") + ": " + sgl(nxtStr));
                // The entries from dspQueue are already object literals, so they are joined in
                // without quotes.
                out.add(sgl("val_arr") + ": [" + Str.join(_valArr, ", ") + "]");

                String[] arrOut = out.toArray(new String[0]);
                StringBuilder jsStr = new StringBuilder("{ " + Str.join(arrOut, ",") + "}");

                svc.dtaInUi("gmn_mgr.trgCb(" + jsStr.toString() + ")");
            }
        } catch (Exception e) {
            env.loge(e);
        }
    }
    /**
     * Stores the target and renders at once, so the UI shows the current state without waiting for
     * the next reading.
     */
    void enbDsp(String _trg) {
        dspDiv = _trg;
        dspOn = true;
        dsp();
    }
    void dsbDsp() {
        dspOn = false;
    }
    /**
     * Returns true only when opr is one of the six listed operators and the comparison holds; any
     * other string gives false. == and != compare the double values exactly.
     */
    Boolean eval(Double val, Double tVal, String opr) {
        if (opr.contentEquals("==") && val.doubleValue() == tVal.doubleValue()) return true;
        else if (opr.contentEquals("!=") && val.doubleValue() != tVal.doubleValue()) return true;
        else if (opr.contentEquals("<") && val < tVal) return true;
        else if (opr.contentEquals(">") && val > tVal) return true;
        else if (opr.contentEquals(">=") && val >= tVal) return true;
        else if (opr.contentEquals("<=") && val <= tVal) return true;
        else return false;
    }
    /**
     * Each reading is stored, persisted and then tested. A trigger fires only when the hour is
     * inside the day window, the queue holds at least trg_cnt values, at least svy_tme whole
     * minutes have passed since lst_tme, and the average satisfies opr against trg_val. dsp runs
     * on every reading, whether or not a trigger fired.
     */
    void procDta(Float meas) {
        try {
            push(meas);

            sveCurVals();
            int _val = 1;

            Double avg = stackAvg().doubleValue();
            int sz = valTsQueue.size();
            int ts = Integer.valueOf(Dte.ts());
            // Integer division gives whole minutes, so 359 seconds counts as 5.
            int tmeDif = (ts - lst_tme)/60;
            String lstStr = Dte.tme(lst_tme);
            String nxtStr = Dte.tme(lst_tme + svy_tme * 60);
            String nowTme = Dte.tme();

            int nowH = Dte.hourInt();

            String info = " 'sz': " + sz + ", 'curTme': " + nowTme + ", 'lstTme: '" + lstStr + ", 'nxtTme: '" + nxtStr +
                            ", 'tmeDif': " + tmeDif + ", " +
                            "'avg': " + Math.round(avg) + ", " +
                            "'svy_tme': " + svy_tme + ", 'trg_val': " + trg_val +
                            ", 'day_bgn': " + day_bgn + ", 'day_end': " + day_end + " },";

            // Window past midnight, e.g. day_bgn 22 and day_end 6: hours 6 to 22 are blocked, so
            // sending happens at hour 23 and from 0 to 5.
            if (day_end - day_bgn < 0) { /// day end is past midnight
                if (nowH <= day_bgn && nowH >= day_end) { ///only if between day_begin and end, we send
                    _val = 0;
                }
            }
            else if (day_end - day_bgn > 0) { /// day end is before midnight
                // E.g. day_bgn 8 and day_end 22: hours up to 8 and from 22 on are blocked, so
                // sending happens from 9 to 21, with both ends excluded.
                if (nowH <= day_bgn || nowH >= day_end) { ///only if between day_begin and end, we send
                    _val = 0;
                }
            }
            else { /// day begin and end are equal: never send
                _val = 0;
            }

            if (_val == 1 && sz >= trg_cnt && tmeDif >= svy_tme) {
                // The Double avg unboxes to double, so the private writeTrgFil(double) overload
                // runs. Going through String.valueOf compares against the float's printed decimal,
                // e.g. 0.1f becomes 0.1 rather than 0.10000000149.
                if (eval(avg, Double.parseDouble(String.valueOf(trg_val)), opr)) {
                    writeTrgFil(avg);
                    // lst_tme changes only after writeTrgFil returns. If that call throws, the
                    // catch in procDta skips this step, so the next reading can trigger again.
                    lst_tme = Dte.ts();
                    sveLstTme();
                    env.log("Trigger Survey");
                }
            }
            dsp();
        } catch (Exception e) {
            env.loge(e);
        }
    }
    /**
     * Writes a trigger that starts _offset_ts seconds from now. Unlike the double overload, it
     * logs 0 as the value and catches its own exceptions. E.g. an offset of 0 with svy_win_tme 30
     * gives end_ts = bgn_ts + 1800.
     */
    void writeTrgFil(long _offset_ts) {
        try {
            long bgn_ts = Dte.ts() + _offset_ts;
            long end_ts = bgn_ts + (svy_win_tme * 60);
            // Record fields separated by ';': the time string, start, end and survey id, then the
            // fixed 5 and 0. The log line appends dta_typ, trg_val and the value.
            String upd_str =  Dte.dteTme() + ";" + bgn_ts + ";" + end_ts + ";" + svy_id + ";5;0" ;
            env.logMsg("GmnTrg.writeTrgFil", upd_str);
            env.filMgr().write("svys/dta/gmn_trg_on.txt", upd_str, false);
            String log_str = upd_str + ";" + dta_typ + ";" + trg_val + ";" + 0 + "\n";
            env.filMgr().write("svys/dta/gmn_trg_log.txt", log_str, true);
            // Assigns gmnAlert with the same start, end and id. The UI is then told to read this
            // file and load it.
            String content = "gmnAlert = { 'dte_tme': '" + Dte.dteTme() + "', 'bgn_ts': " + bgn_ts + ", 'end_ts': " + end_ts + ", 'svy_id': " + svy_id+ ", 'rpt_cnt': 5, 'rpt_itvl': 60 };";
            env.filMgr().write("svys/dta/gmn_alerts.js", content, false);
            svc.runJs("dev.read_doc('svys/dta/gmn_alerts.js', 'mgr.load_fresh_garmin_alert');");
        } catch (Exception e) {
            env.loge(e);
        }
    }
    /**
     * Writes the same files as the long overload, starting now and logging the rounded average,
     * e.g. 72.6 as 73. It has no catch, so failures reach the handler in procDta.
     */
    private void writeTrgFil(double jsAvg) {
        long bgn_ts = Dte.ts();
        long end_ts = bgn_ts + (svy_win_tme * 60);
        String upd_str =  Dte.dteTme() + ";" + bgn_ts + ";" + end_ts + ";" + svy_id + ";5;0" ;
        env.logMsg("GmnTrg.writeTrgFil", upd_str);
        env.filMgr().write("svys/dta/gmn_trg_on.txt", upd_str, false);
        String log_str = upd_str + ";" + dta_typ + ";" + trg_val + ";" + Math.round(jsAvg) + "\n";
        env.filMgr().write("svys/dta/gmn_trg_log.txt", log_str, true);
        String content = "gmnAlert = { 'dte_tme': '" + Dte.dteTme() + "', 'bgn_ts': " + bgn_ts + ", 'end_ts': " + end_ts + ", 'svy_id': " + svy_id+ ", 'rpt_cnt': 5, 'rpt_itvl': 60 };";
        env.filMgr().write("svys/dta/gmn_alerts.js", content, false);
        svc.runJs("dev.read_doc('svys/dta/gmn_alerts.js', 'mgr.load_fresh_garmin_alert');");
    }
    /**
     * Removes the active trigger file; stop calls this.
     */
    private void delTrgFil() {
        env.logMsg("GmnTrg.delTrgFil", "deleting");
        env.filMgr().rm("svys/dta/gmn_trg_on.txt");
    }


}
