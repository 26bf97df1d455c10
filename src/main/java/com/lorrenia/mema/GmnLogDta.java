/*
 * Turns real-time Garmin readings into stored records. logRealTimeData maps each reading to a key
 * and an integer value, feeds any trigger, shows the value on the web page and hands it to sveDev.
 * sveDev updates running totals in the shared GmnSvc and buffers one SQL tuple and one HTML line
 * per reading. devToFile appends both buffers to files once more than 20 tuples are buffered.
 */
package com.lorrenia.mema;

import com.garmin.device.realtime.AccelerometerSample;
import com.garmin.device.realtime.RealTimeAccelerometer;
import com.garmin.device.realtime.RealTimeDataType;
import com.garmin.device.realtime.RealTimeResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class GmnLogDta {


    /**
     * Epoch time in seconds with a millisecond fraction, e.g. 12345 ms gives 12.345; lastUpdate
     * and lastLog hold values in this unit.
     */
    private static double nowMs(){
        Calendar cal =  Calendar.getInstance();
        long t = cal.getTimeInMillis();
        return (double) t/1000;
    }

    private static String nowSql(){
        Calendar cal =  Calendar.getInstance();
        System.out.println( "Current time => " + cal.getTime());
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return format1.format(cal.getTime());
    }

    /*
     * SAVE
     */
    static void sveDev(String k, Integer v, String devKey, GmnSvc gmn){
        try {
            // Set before the v <= 0 check, so even dropped readings reset the delay that showState
            // reports.
            gmn.lastUpdate = nowMs();
            String s = "";
            for (int i = 0; i < gmn.starCnt; i++){
                s = s + "*";
            }
            // starCnt bounces between 1 and 16: the step turns to -1 at 16 and to +1 at 1, giving
            // 15, 16, 15 … 2, 1, 2.
            if (gmn.starCnt >= 16) {
                gmn.starInc = -1;
            } else if (gmn.starCnt <= 1) {
                gmn.starInc = 1;
            }
            gmn.starCnt = gmn.starCnt + gmn.starInc;

            String tm = nowSql();
            String shortNum = Dte.shortNum();
            // Zero and negative readings stop here, so they never reach the totals, the daily row
            // or the SQL buffer.
            if (v <= 0){
                return;
            }

            // Needs a map for k in snsCums holding ttl and cnt; a missing one throws and is logged
            // by the catch below. Example: ttl 200, cnt 3 and v 80 give ttl 280, cnt 4 and an
            // integer average of 70.
            Integer ttl = gmn.snsCums.get(k).get("ttl");
            ttl += v;
                Integer cnt = gmn.snsCums.get(k).get("cnt");
                cnt += 1;
                Integer avg = ttl / cnt;
                gmn.snsCums.get(k).put("val", v);
                gmn.snsCums.get(k).put("ttl", ttl);
                gmn.snsCums.get(k).put("cnt", cnt);
                gmn.snsCums.get(k).put("avg", avg);
                gmn.dailyCums.put(shortNum, GmnCums.cumsToRow(gmn));
            GmnCums.writeDailyCums(gmn);
            GmnCums.setCums(gmn);

            //devKey, double_timestamp, date_time, timezone_offset, mbl_cod, rsp_id, sbj_id, data_type, val, added, upload_ts
            List<String> sqls = new ArrayList<>();
            sqls.add("'" + devKey + "'");
            // String.format follows the default locale, which may print a decimal comma; the
            // replace keeps the number valid in SQL.
            sqls.add(String.format("%.3f", nowMs()).replace(",", "."));
            sqls.add("'" + tm + "'");
            sqls.add(Integer.toString(tzX()));
            sqls.add("'MBL_COD'");
            sqls.add("RSP_ID");
            sqls.add("RSP_ID");
            sqls.add("'" + k + "'");
            sqls.add(v.toString());
            sqls.add("now()");
            sqls.add("UPL_TS");
            String s1 = "(" + Str.join(sqls, ",") + "),\n";

            gmn.devCon.add(s1);
            gmn.viewCon.add(tm + "&nbsp;&nbsp;" + k + "&nbsp;&nbsp;" + v);
            if (gmn.pause) gmn.env.log("Garmin File Processing is Paused");
            // Flushes on the 21st buffered tuple; while paused, tuples keep piling up and each
            // call logs the pause message.
            if (gmn.devCon.size() > 20 && !gmn.pause){
                devToFile(gmn);
                GmnUtil.getBatLife(gmn);
            }

        } catch (Exception e) {
            gmn.env.loge(e);
        }
    }

    /**
     * Current UTC offset of the default time zone in seconds, daylight saving included; UTC+2
     * gives 7200.
     */
    static int tzX(){
        return TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
    }


    static void devToFile(GmnSvc gmnSvc){
        if(gmnSvc.devCon.size() > 0) {
            FilMgr fm = gmnSvc.env.filMgr();
            String fn = "svys/dta/garmin.sql";
            String ln = "";
            // The delete and insert header is written only when garmin.sql does not exist yet;
            // later tuples are appended after it.
            if(!fm.opn(fn).exists()){
                ln = "delete from garmin where rsp_id=RSP_ID and upload_ts=UPL_TS;\ninsert into garmin (uuid,ts,dte_tme,timezone_offset,mbl_cod,rsp_id,sbj_id,data_type,val,added,upload_ts) values \n";
                fm.write(fn, ln);
            }
            fm.write(fn, Str.join(gmnSvc.devCon, ""), true);
            fm.write("svys/dta/garmin.txt", Str.join(gmnSvc.viewCon, "<br />") + "<br />", true);
            // Buffers are reset only after both writes, so if a write throws, the tuples stay
            // buffered for the next flush.
            gmnSvc.devCon = new ArrayList<String>();
            gmnSvc.viewCon = new ArrayList<String>();
        }
    }


    /**
     * Updates lastLog on every reading, which poke checks; unknown types get the key none and the
     * value 0.
     */
    static void logRealTimeData(String cmd,  String devKey, RealTimeDataType type, RealTimeResult result, GmnSvc gmn) {
        Integer val = 0;
        String stype = "";
        gmn.lastLog = nowMs();
        String v = "";
        switch (type){
            case HEART_RATE:
                val = result.getHeartRate().getCurrentHeartRate();
                stype = "hr";
                break;
            case STRESS:
                val = result.getStress().getStressScore();
                stype = "stress";
                break;
            case SPO2:
                val = result.getSpo2().getSpo2Reading();
                stype = "pulseOx";
                break;
            case HEART_RATE_VARIABILITY:
                val = result.getHeartRateVariability().getHeartRateVariability();
                stype = "ibi";
                break;
            case INTENSITY_MINUTES:
                val = result.getIntensityMinutes().getTotalWeeklyMinutes();
                stype = "intensityMinutes";
                break;
            case ASCENT:
                val = result.getAscent().getCurrentMetersClimbed();
                stype = "floorsClimbed";
                break;
            case STEPS:
                val = result.getSteps().getCurrentStepCount();
                stype = "steps";
                break;
            case CALORIES:
                val = result.getCalories().getCurrentTotalCalories();
                stype = "calories";
                break;
            case ACCELEROMETER:
                val = 0;
                RealTimeAccelerometer rtd = result.getAccelerometer();
                // Only the first sample is used; its magnitude divided by 1000 is shown with two
                // decimals, e.g. x 600, y 800, z 0 give "1.00", while val stays 0.
                int x = ((AccelerometerSample) rtd.getAccelerometerSamples().get(0)).getX();
                int y = ((AccelerometerSample) rtd.getAccelerometerSamples().get(0)).getY();
                int z = ((AccelerometerSample) rtd.getAccelerometerSamples().get(0)).getZ();
                double norm = Math.sqrt(x*x + y*y + z*z);
                v = String.format("%.2f", norm/1000);
                stype = "acceleration";
                break;
            default:
                stype = "none";
                break;
        }
        // Only registered keys with non-negative values feed a trigger; acceleration feeds 0.
        if(gmn.trgLst.containsKey(stype) && val >= 0){
            gmn.trgLst.get(stype).procDta((float) val);
        }


        gmn.dtaInUi("dev.gmnSetDta('" + stype + "','" + (type != RealTimeDataType.ACCELEROMETER ? val.toString() : v) + "')");
        // Acceleration is shown but never saved; sveDev drops other values of 0 or below.
        if(stype.contentEquals("acceleration")) return;

        sveDev(stype, val, devKey, gmn);
    }

}
