/*
 * Keeps per-sensor daily counters in GmnSvc: snsCums maps each sensor name to val, cnt, avg and
 * ttl, and dailyCums maps a date key to that day's counters as text. iniCums reads the stored
 * file, strips the script wrapper, splits it into days and parses today's row with rowToCums.
 * cumsToRow turns snsCums back into text, which setCums hands to the page. writeDailyCums stores
 * dailyCums in the same file. iniDays gives each listed sensor a zeroed map, which cumsToRow needs
 * before it reads them.
 */
package com.lorrenia.mema;

import java.util.HashMap;
import java.util.Map;

public class GmnCums {

    // Gmn daily cums kept in a separate js, garmin_cums.js
    // for reading and retrieving
    // loaded into ram at initialition

    static Map<String, Integer> iniDay() {
        // Anonymous HashMap subclass filled in its initializer; each call returns a new map, so
        // sensors never share one.
        return new HashMap<String, Integer>() {
            {
                put("val", 0);
                put("cnt", 0);
                put("avg", 0);
                put("ttl", 0);
            }
        };
    }

    static void iniDays(GmnSvc svc) {
        for (String sns : Gmn.snsLst) {
            // Replaces each listed sensor's map; sensors not in Gmn.snsLst keep what they had.
            svc.snsCums.put(sns, iniDay());
        }
    }

    static void writeDailyCums(GmnSvc svc) {

        String[] daysArr = new String[svc.dailyCums.size()];
        int i = 0;
        for (Map.Entry<String, String> day : svc.dailyCums.entrySet()) {
            // Each day becomes key{ row}, so key K with row R gives "K{ R}". The entries are
            // comma-joined in HashMap order inside svy.gmnCums={...}.
            daysArr[i] = day.getKey() + "{ " + day.getValue() + "}";
            ++i;
        }
        String daysRow = "svy.gmnCums={" + Str.join(daysArr, ",") + "}";
        FilMgr fm = svc.env.filMgr();
        fm.write(Gmn.CUMS_FIL, daysRow, false);

    }

    static Map<String, String> splitCumDays(String daysRow) {
        Map<String, String> dateMap = new HashMap<>();
        String dayMrk = "}},"; // ends the day's cums
        // Every piece but the last loses the "}}" that closed it, and when a key occurs twice the
        // later piece wins.
        String[] days = daysRow.split(dayMrk);
        for (String day : days) {
            String[] cums = splitCumDay(day);
            dateMap.put(cums[0], cums[1]);
        }
        return dateMap;
    }

    static String[] splitCumDay(String day) {
        String[] cums = new String[2];
        // Pieces of 20 characters or fewer leave both slots null, which splitCumDays stores as a
        // null key with a null row.
        if (day.length() > 20) {
            cums[0] = Str.lft(day, 8); // 8-char date key
            cums[1] = Str.rgt(day, day.length() - 10);

        }
        return cums;
    }

    static String stripCumJs(String days) {
        String tail = "}}}";
        // Removes the wrapper and every single quote, so keys written as 'hr' reach rowToCums as
        // bare hr.
        days = days.replace("svy.gmnCums={", "");
        days = days.replace(tail, "");
        days = days.replace(tail + ";", "");
        days = days.replace("'", "");
        return days;
    }


    static void iniCums(GmnSvc svc) {
        // Loads today's cums from the stored days, if any
        try {
            String curDte = Dte.shortNum();

            // Reloads only while valsInid is false or svc.curDte differs from today; otherwise the
            // counters already in memory are kept.
            if (!svc.valsInid || !curDte.equals(svc.curDte)) {
                FilMgr fm = svc.env.filMgr();

                // Read Day Cums
                if (!fm.opn(Gmn.CUMS_FIL).exists()) {

                    return;
                }
                String daysRow = fm.read(Gmn.CUMS_FIL);
                // Content of 10 characters or fewer is treated as empty, and a file without
                // today's date also leaves snsCums unchanged.
                if (daysRow.length() > 10) {
                    daysRow = stripCumJs(daysRow);
                    svc.dailyCums = splitCumDays(daysRow);
                    String dayRow = svc.dailyCums.get(curDte);
                    if (dayRow != null) {
                        svc.snsCums = rowToCums(dayRow, svc);
                    }
                }
            }
        } catch (Exception e) {
            svc.env.loge(e);
        }
    }

    static boolean is_num(String value) {
        // Accepts an optional sign, digits, and an optional point with digits: "-3" and ".5"
        // match, "9}" does not.
        return value.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Expects sensors as name: {key: value,...} separated by "},", as cumsToRow writes them, spaces
     * allowed. Pieces without ":{" are skipped,
     * and non-numeric values become 0.
     */
    static Map<String, Map<String, Integer>> rowToCums(String row, GmnSvc svc) {
        // row is array of Day's Cums values in Json format
        String[] snsCumRows = row.split("},");
        Map<String, Map<String, Integer>> cums = new HashMap<>();
        for (String sns : snsCumRows) {
            // For example, the piece "hr:{val:3,cnt:2" splits into "hr" and "val:3,cnt:2", giving
            // hr -> {val=3, cnt=2}. The iniDay map put first is then replaced, so only keys
            // present in the text survive; getVal later reads missing keys as 0.
            String[] cmrow = sns.split(":\\s*\\{");
            if (cmrow.length == 2) {
                String sensCod = cmrow[0].trim();
                cums.put(sensCod, iniDay());
                String[] valArr = cmrow[1].split(",");
                Map<String, Integer> val = new HashMap<>();
                for (String valKy : valArr) {
                    String[] valRow = valKy.split(":");
                    if (valRow.length == 2) {
                        val.put(valRow[0].trim(), is_num(valRow[1].trim()) ? Integer.parseInt(valRow[1].trim()) : 0);
                    }
                }
                cums.put(sensCod, val);
            }
        }
        return cums;
    }

    static Integer getVal(Map<String, Integer> map, String ky, Integer defVal) {
        return map.containsKey(ky) ? map.get(ky) : 0;
    }

    static String cumsToRow(GmnSvc svc) {
        // one entry per sensor, each holding its val, cnt, avg and ttl
        String sRow = "";
        try {
            Dte.shortNum();
            String[] sensRows = new String[Gmn.snsLst.length];

            int s = 0;
            // Output looks like 'hr': { 'val': 0,'cnt': 0,'avg': 0,'ttl': 0 }, 'stress': { ... }
            // in snsLst order. A sensor with no map throws, which is logged and yields an empty
            // string.
            for (String sns : Gmn.snsLst) {
                Map<String, Integer> vals = svc.snsCums.get(sns);
                int k = 0;
                String[] valRows = new String[Gmn.valKys.length];
                for (String vKy : Gmn.valKys) {
                    valRows[k] = "'" + vKy + "': " + getVal(vals, vKy, 0);

                    k++;
                }

                sensRows[s] = "'" + sns + "': { " + Str.join(valRows, ",") + " }";
                s++;
            }
            sRow = Str.join(sensRows, ", ");

        } catch (Exception e) {
            svc.env.loge(e);
        }
        return sRow;
    }

    static void setCums(GmnSvc svc) {
        // Wraps the row in braces and passes it to the page as the argument of dev.gmnSetCums.
        svc.runDtaJs("dev.gmnSetCums({" + cumsToRow(svc) + "})");
    }

}
