/*
 * Holds static string helpers shared across the app. They build HTML fragments, quote values for
 * script text, join arrays and lists, convert between strings, numbers and booleans, trim strings,
 * format numbers with fixed or floor-rounded decimals, and post toasts to the main thread. No
 * method keeps state; each works only on its arguments and the constants declared here.
 */
package com.lorrenia.mema;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class Str {

    public static final String BAR = "|";
    public static final String BLD = "<strong>";
    public static final String BLD_E = "</strong>";
    public static final String BLNK = "";
    public static final String BR = "<br />";
    public static final String CLN = ":";
    public static final String CLN_SPC = ": ";
    public static final String CMA = ",";
    public static final String DOT = ".";
    public static final String DSH = "-";
    public static final String FALSE = "true";
    public static final String FLS = "false";
    public static final String JS = "javascript:";
    public static final String NL = "\n";
    public static final String QUT = "\"";
    public static final String SGL = "'";
    public static final String SLSH = "/";
    public static final String SMI = ";";
    public static final String SPC = " ";
    public static final String TBL = "<table>";
    public static final String TBL_E = "</table>";
    public static final String TBL_GRD = "<table class='grid' cellspacing='0' cellpadding='0'>";
    public static final String TD = "<td>";
    public static final String TDTD = "</td><td>";
    public static final String TDTR = "</td></tr>";
    public static final String TD_E = "</td>";
    public static final String TR = "<tr>";
    public static final String TRTD = "<tr><td>";
    public static final String TRU = "true";
    public static final String TRUE = "true";
    public static final String TR_E = "</tr>";

    /**
     * Returns a new array one longer than arr, with str at the end. If arr is null, the exception
     * is logged and null is returned, because ret was never assigned.
     */
    protected static String[] add(String[] arr, String str) {
        String[] ret = null;
        try {
            ret = new String[arr.length + 1];
            System.arraycopy(arr, 0, ret, 0, arr.length);
            ret[ret.length - 1] = str;
        } catch (Exception e) {
            Log.e(Defs.ERR_TAG, e.getMessage());
        }
        return ret;
    }

    protected static String bstr(boolean val) {
        return val ? TRU : FLS;
    }

    /**
     * Matches exactly the strings held in TRUE and FLS, and is case-sensitive.
     */
    protected static boolean is_bool(String str) {
        return str.equals(TRUE) || str.equals(FLS);
    }

    public static List<String> arr_to_lst(String[] arr) {
        return new ArrayList<>(Arrays.asList(arr));
    }

    //// LIST MAKING ///////////////////////////////////////////////////////////
    public static HashMap<String, String> to_pairs(String str, String pairSep, String keySep) {
        HashMap<String,String> map = new HashMap<>();
        String[] ary = str.split(pairSep);

        for (String kvStr : ary) {
            String[] kvAry = kvStr.split(keySep);
            if (kvAry.length >= 2) {
                map.put(kvAry[0], kvAry[1]);
            }
        }
        return map;
    }

    /**
     * Requires at least one digit after an optional sign and an optional dot. So "-3", "2.5" and
     * ".5" match, while "5.", "" and "1e3" do not.
     */
    protected static boolean is_num(String str) {
        return str.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Returns seconds since the epoch as a double, with milliseconds as the fraction.
     */
    private static double nowMsDbl() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis() / 1000.0;
    }

    protected static String nowMs() {
        return roundTo(nowMsDbl(), 3);
    }

    protected static Spanned enc_htm(String str) {
        return Html.fromHtml(str);
    }

    /**
     * Returns the last len characters of str, or all of str when it is shorter.
     */
    protected static String rgt(String str, int len) {
        if (str == null)
            return null;
        return str.substring(Math.max(str.length() - len, 0));
    }

    /**
     * Returns the first len characters of str, or all of str when it is shorter.
     */
    protected static String lft(String str, int len) {
        if (str == null)
            return null;
        return str.substring(0, Math.min(str.length(), len));
    }

    protected static String nl() {
        return System.getProperty("line.separator");
    }

    ////////////////////////////////////////////////////////////////////////////
    protected static String qut(String val) {
        // Booleans and numbers pass through unquoted. Any other value loses its newlines and
        // double quotes before being wrapped, so the result stays on one line and inside its
        // quotes.
        if (is_bool(val) || is_num(val)) return val;
        return QUT + val.replaceAll("\n", "").replaceAll("\"", "") + QUT;
    }

    protected static String sgl(String val) {
        // Works like qut but wraps in single quotes, and also removes single quotes from the
        // value.
        if (is_bool(val) || is_num(val)) return val;
        return SGL + val.replaceAll("\n","").replaceAll("\"","").replaceAll("'","") + SGL;
    }

    /**
     * The separator goes only between items. An empty array yields "".
     */
    protected static String join(String[] ary, String sep) {
        String str = "";
        String addSep = "";
        for (String str2 : ary) {
            str += addSep + str2;
            addSep = sep;
        }
        return str;
    }


    /**
     * Elements whose class is exactly Pair are written through pair(). Every other element is cast
     * to String, so any other type throws ClassCastException.
     */
    protected static String join(List<?> lst, String sep) {
        StringBuilder sb = new StringBuilder();
        String addSep = "";
        for (Object o : lst) {
            sb.append(addSep);
            if (o.getClass().equals(Pair.class)) {
                sb.append(((Pair)o).pair());
            } else {
                sb.append((String)o);
            }
            addSep = sep;
        }

        return sb.toString();
    }

    //// BOOLEANS //////////////////////////////////////////////////////////////
    protected static String bool(boolean val) {
        return val ? TRU : FLS;
    }

    /**
     * Any non-zero value counts as true.
     */
    protected static String bool(int val) {
        return val == 0 ? FLS : TRU;
    }


    static void tst_long(String str) {
        tst_lng(str);
    }

    // the bridge calls these off the main thread, where no toast can be made
    static void tst_lng(String par) {
        // Posting to the main looper's Handler lets callers on any thread show a toast.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.getAppContext(), par, Toast.LENGTH_LONG).show());
    }

    public static void tst_shrt(String par) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.getAppContext(), par, Toast.LENGTH_SHORT).show());
    }

    protected static String lst_chr(String str) {
        return lst_chr(str, 1);
    }

    protected static boolean lst_chr_is(String str, String chr) {
        return lst_chr(str,1).equals(chr);
    }

    /**
     * Returns the last len characters. A string no longer than len comes back whole.
     */
    protected static String lst_chr(String str, int len) {
        return str.length() > len ? str.substring(str.length() - len) : str;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // NUMBERS
    protected static int num(boolean val) {
        return val ? 1 : 0;
    }

    protected static String num(short val) {
        return Short.toString(val);
    }

    protected static String num(int val) {
        return Integer.toString(val);
    }

    protected static String num(long val) {
        return Long.toString(val);
    }

    protected static String num(float val) {
        return Float.toString(val);
    }

    protected static String num(double val) {
        return Double.toString(val);
    }

    /**
     * Uses the default locale, so the decimal separator can differ from the dot that roundTo
     * always produces.
     */
    protected static String num3(double val) {
        return String.format("%.3f", val);
    }

    protected static double to_dbl(String str) {
        return Double.parseDouble(str);
    }

    /**
     * Returns -1 when val does not parse, so a real -1 cannot be told apart from a failure.
     */
    protected static int to_int(String val) {
        int dbl = -1;
        try {
            dbl = Integer.parseInt(val);
        } catch (NumberFormatException e) {}
        return dbl;
    }

    protected static String on_off(boolean val) {
        return val ? "on" : "off";
    }

    protected static String on_off(int val) {
        return val == 0 ? "off" : "on";
    }

    protected static String brace(String str) {
        return "{ " + str + " }";
    }

    protected static String enb_dsb(boolean val) {
        return val ? "Enabled" : "Disabled";
    }

    protected static String rnd(double num) {
        return String.format("%.2f", num);
    }

    protected static String rnd(float num) {
        return String.format("%.2f", num);
    }

    protected static String join(short[] ary, String sep) {
        return join(ary, sep, ary.length);
    }

    /**
     * Stops after cnt items. For {1,2,3} with cnt 2 the result is "1,2". Because the count is
     * checked after appending, cnt 0 or less still yields the first item.
     */
    protected static String join(short[] ary, String sep, int cnt) {
        StringBuilder sb = new StringBuilder();
        String addSep = "";
        int icnt = 0;

        for (short x : ary) {
            sb.append(addSep);
            sb.append(Short.toString(x));
            if (++icnt >= cnt) break;

            addSep = sep;
        }
        return sb.toString();
    }

    protected static String join(int[] ary, String sep) {
        StringBuilder sb = new StringBuilder();
        String addSep = "";
        for (int x : ary) {
            sb.append(addSep);
            sb.append(num(x));
            addSep = sep;
        }
        return sb.toString();
    }

    /**
     * Each long is converted to double before being printed, so 5 becomes "5.0".
     */
    protected static String join(long[] ary, String sep) {
        StringBuilder sb = new StringBuilder();
        String addSep = "";
        for (long x : ary) {
            sb.append(addSep);
            sb.append(num((double)x));
            addSep = sep;
        }
        return sb.toString();
    }

    protected static String join(float[] ary, String sep) {
        StringBuilder sb = new StringBuilder();
        String addSep = "";
        for (float x : ary) {
            sb.append(addSep);
            sb.append(num(x));
            addSep = sep;
        }
        return sb.toString();
    }

    protected static String join(double[] ary, String sep) {
        return join(ary, sep, false);
    }

    /**
     * When asInt is true, values are written with two decimals through rnd, for example "3.00".
     * Otherwise they use Double.toString.
     */
    protected static String join(double[] ary, String sep, boolean asInt) {
        StringBuilder sb = new StringBuilder();
        String addSep = "";
        for (double x : ary) {
            sb.append(addSep);
            sb.append(asInt ? rnd(x) : num(x));
            addSep = sep;
        }
        return sb.toString();
    }

    protected static String bld(String str) {
        return BLD + str + BLD_E;
    }

    /**
     * Formats with up to six decimals, rounded toward negative infinity.
     */
    protected static String acl(Float val) {
        return roundTo(val, 6);
    }

    protected static String acl(Double val) {
        return roundTo(val, 6);
    }

    /**
     * Formats with up to five decimals.
     */
    protected static String latLng(Double val) {
        return roundTo(val, 5);
    }

    /**
     * The pattern "#." followed by one "#" per decimal drops trailing zeros, and US symbols always
     * give a dot. FLOOR rounds toward negative infinity: 1.234567 with 5 decimals gives "1.23456",
     * while -1.234567 gives "-1.23457".
     */
    protected static String roundTo(Float val, int decimals) {
        StringBuilder sb = new StringBuilder("#.");
        for (int idx = 0; idx < decimals; idx++) {
            sb.append("#");
        }
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat formatter = new DecimalFormat(sb.toString(), otherSymbols);
        formatter.setRoundingMode(RoundingMode.FLOOR);
        return formatter.format(val);
    }

    /**
     * Works like the Float version. nowMs uses it to give seconds with three floor-rounded
     * decimals.
     */
    protected static String roundTo(Double val, int decimals) {
        StringBuilder sb = new StringBuilder("#.");
        for (int idx = 0; idx < decimals; idx++) {
            sb.append("#");
        }
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat formatter = new DecimalFormat(sb.toString(), otherSymbols);
        formatter.setRoundingMode(RoundingMode.FLOOR);
        return formatter.format(val);
    }
}
