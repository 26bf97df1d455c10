/*
 * Static numeric helpers over primitive arrays, stacks and lists: widening to double, sums,
 * minima, maxima, means, absolute-value variants, medians, root mean square, population variance
 * and standard deviation, element-wise difference, a 101-bin histogram, and appending numbers to a
 * string list. Most overloads repeat one algorithm per element type, and several route through sum
 * or abs_sum, so a change to one overload should be mirrored in its siblings. Empty input gives 0
 * from the mean, rms and variance families, while min and max return their starting sentinel.
 */
package com.lorrenia.mema;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * All methods are static except the median family, which are instance methods and so need an Arr
 * object to call.
 */
class Arr {

    //------------------------------------- Conversions
    public static double dbl_val(Object val) {
        // Matches each supported boxed type by exact class and widens it; any other object,
        // including null or a Byte, gives 0.
        if (val instanceof Short) return (short)val;
        if (val instanceof Integer) return (int)val;
        if (val instanceof Long) return (long)val;
        if (val instanceof Float) return (float)val;
        if (val instanceof Double) return (double)val;
        return 0;
    }

    public static int idx(String[] arr, String val) {
        // Linear scan using equals; the first match wins and -1 means absent. A null element in
        // arr throws when reached.
        for (int c=0; c < arr.length; c++) if (arr[c].equals(val)) return c;
        return -1;
    }

    /**
     * Plain widening copy; delegates with get_abs false.
     */
    public static double[] cpy_to_dbl(short[] il) {
        return cpy_to_dbl(il, false);
    }

    public static double[] cpy_to_dbl(int[] il) {
        return cpy_to_dbl(il, false);
    }

    public static double[] cpy_to_dbl(long[] il) {
        return cpy_to_dbl(il, false);
    }

    public static double[] cpy_to_dbl(float[] il) {
        return cpy_to_dbl(il, false);
    }

    /**
     * Divides each element by mx, e.g. 16384 with mx 32768 gives 0.5. An mx of 0 yields
     * infinities, or NaN for zero elements.
     */
    public static double[] map_to_lmt(short[] il, double mx) {
        double[] rs = new double[il.length];
        for (int c=0; c < il.length; c++) rs[c] = (double) il[c] /mx;
        return rs;
    }

    public static double[] map_to_lmt(int[] il, double mx) {
        double[] rs = new double[il.length];
        for (int c=0; c < il.length; c++) rs[c] = (double) il[c] /mx;
        return rs;
    }

    public static double[] map_to_lmt(long[] il, double mx) {
        double[] rs = new double[il.length];
        for (int c=0; c < il.length; c++) rs[c] = (double) il[c] /mx;
        return rs;
    }

    public static double[] map_to_lmt(float[] il, double mx) {
        double[] rs = new double[il.length];
        for (int c=0; c < il.length; c++) rs[c] = (double) il[c] /mx;
        return rs;
    }

    public static double[] map_to_lmt(double[] il, double mx) {
        double[] rs = new double[il.length];
        for (int c=0; c < il.length; c++) rs[c] = il[c] /mx;
        return rs;
    }

    public static double[] cpy_to_dbl(short[] il, boolean get_abs) {
        double[] rs = new double[il.length];
        for (int c=0; c < il.length; c++) rs[c] = (get_abs ? Mth.abs(il[c]) : il[c]);
        return rs;
    }

    public static double[] cpy_to_dbl(int[] il, boolean get_abs) {
        double[] rs = new double[il.length];
        // Math.abs leaves Integer.MIN_VALUE negative, so that element copies as -2147483648 even
        // when get_abs is true.
        for (int c=0; c < il.length; c++) rs[c] = (get_abs ? Math.abs(il[c]) : il[c]);
        return rs;
    }

    public static double[] cpy_to_dbl(long[] il, boolean get_abs) {
        double[] rs = new double[il.length];
        for (int c=0; c < il.length; c++) rs[c] = (get_abs ? Math.abs(il[c]) : il[c]);
        return rs;
    }

    public static double[] cpy_to_dbl(float[] il, boolean get_abs) {
        double[] rs = new double[il.length];
        for (int c=0; c < il.length; c++) rs[c] = (get_abs ? Math.abs(il[c]) : il[c]);
        return rs;
    }

    //------------------------------------------------------------- REGULAR SUM/MIN/MAX/MEAN

        public static double sum(short[] il) {
        // Accumulates in double, so sums of large integer arrays cannot wrap.
        double rs = 0;
        for (short val : il) rs += (double) val;
        return rs;
    }

    public static double sum(int[] il) {
        double rs = 0;
        for (int val : il) rs += (double) val;
        return rs;
    }

    public static double sum(long[] il) {
        double rs = 0;
        for (long val : il) rs += (double) val;
        return rs;
    }

    public static double sum(float[] il) {
        double rs = 0;
        for (float val : il) rs += (double) val;
        return rs;
    }

    public static double sum(Stack<Float> al) {
        double rs = 0;
        // The stack is copied to an array first; each Float is then unboxed, so a null element
        // throws.
        Float[] ls = al.toArray(new Float[]{});
        for (double v : ls) rs += v;
        return rs;
    }
    /**
     * Same summation as the stack version, but returns a boxed Double.
     */
    public static Double sum(Float[] al) {
        double rs = 0;
        for (double v : al) rs += v;
        return rs;
    }

    public static double sum(double[] il) {
        double rs = 0;
        for (double val : il) rs += val;
        return rs;
    }

    public static double sum(List<Object> al) {
        double rs = 0;
        // The list is treated as List<Float> without checking; each element must be a Float, or
        // the loop throws ClassCastException.
        for (double v : (List<Float>)(List)al) rs += v;
        return rs;
    }


    public static double sum_sqr(short[] il) {
        double rs = 0;
        // A short squared in int arithmetic fits easily: 32768 squared is 1,073,741,824.
        for (short val : il) rs += (double) (val*val);
        return rs;
    }

    public static double sum_sqr(int[] il) {
        double rs = 0;
        // The cast applies to val before multiplying, so the square is computed in double and
        // cannot overflow.
        for (int val : il) rs += (double) val * val;
        return rs;
    }

    public static double sum_sqr(long[] il) {
        double rs = 0;
        // Here the square is taken in long arithmetic before widening, so it wraps once |val|
        // exceeds about 3.04e9.
        for (long val : il) rs += (double) (val*val);
        return rs;
    }

    public static double sum_sqr(float[] il) {
        double rs = 0;
        for (float val : il) rs += (double) (val*val);
        return rs;
    }

    public static double sum_sqr(double[] il) {
        double rs = 0;
        for (double val : il) rs += val*val;
        return rs;
    }



    public static short min(short[] il) {
        // Starts at the type's largest value, so an empty array returns Short.MAX_VALUE.
        short rs = Short.MAX_VALUE;
        for (short val : il) rs = Mth.min(rs, val);
        return rs;
    }

    public static int min(int[] il) {
        int rs = Integer.MAX_VALUE;
        for (int val : il) rs = Math.min(rs, val);
        return rs;
    }

    public static long min(long[] il) {
        long rs = Long.MAX_VALUE;
        for (long val : il) rs = Math.min(rs, val);
        return rs;
    }

    public static float min(float[] il) {
        float rs = Float.MAX_VALUE;
        for (float val : il) rs = Math.min(rs, val);
        return rs;
    }

    public static double min(double[] il) {
        double rs = Double.MAX_VALUE;
        for (double val : il) rs = Math.min(rs, val);
        return rs;
    }
    public static short max(short[] il) {
        short rs = Short.MIN_VALUE;
        for (short val : il) rs = Mth.max(rs, val);
        return rs;
    }

    public static int max(int[] il) {
        int rs = Integer.MIN_VALUE;
        for (int val : il) rs = Math.max(rs, val);
        return rs;
    }

    public static long max(long[] il) {
        long rs = Long.MIN_VALUE;
        for (long val : il) rs = Math.max(rs, val);
        return rs;
    }

    public static float max(float[] il) {
        // Starts at -Float.MAX_VALUE, because Float.MIN_VALUE is the smallest positive float, not
        // the most negative.
        float rs = -Float.MAX_VALUE;
        for (float val : il) rs = Math.max(rs, val);
        return rs;
    }

    public static double max(double[] il) {
        double rs = -Double.MAX_VALUE;
        for (double val : il) rs = Math.max(rs, val);
        return rs;
    }
    public static double mean(short[] il) {
        // Returns a double, so the short mean keeps its fraction.
        return (il.length > 0 ? (sum(il) / il.length) : 0);
    }

    public static int mean(int[] il) {
        // The result is cast to int, so the fraction is dropped toward zero, e.g. {1, 2} gives
        // 1.5, which becomes 1.
        return (int) (il.length > 0 ? (Arr.sum(il) / il.length) : 0);
    }

    public static long mean(long[] il) {
        return (long) (il.length > 0 ? (Arr.sum(il) / il.length) : 0);
    }

    public static float mean(float[] il) {
        // The cast binds to the sum, so the division is done in float.
        return (il.length > 0 ? (float) Arr.sum(il) / il.length : 0);
    }

    /**
     * Goes through sum(List), so every element must be a Float.
     */
    public static double mean(List<Object> al) {
        return (al.size() > 0 ? (sum(al) / al.size()) : 0);
    }

    public static double mean(double[] il) {
        return (il.length > 0 ? (Arr.sum(il) / il.length) : 0);
    }

    //-------------------------------------------- ABSOLUTES SUM/MIN/MAX/MEAN
    public static short abs_min(short[] il) {
        short rs = Short.MAX_VALUE;
        // Uses Mth for shorts; an empty array returns Short.MAX_VALUE.
        for (short v : il) rs = Mth.min(rs, Mth.abs(v));
        return rs;
    }
    public static int abs_min(int[] il) {
        int rs = Integer.MAX_VALUE;
        for (int v : il) rs = Math.min(rs, Math.abs(v));
        return rs;
    }
    public static long abs_min(long[] il) {
        long rs = Long.MAX_VALUE;
        for (long v : il) rs = Math.min(rs, Math.abs(v));
        return rs;
    }
    public static float abs_min(float[] il) {
        float rs = Float.MAX_VALUE;
        for (float v : il) rs = Math.min(rs, Math.abs(v));
        return rs;
    }
    public static double abs_min(double[] il) {
            double rs = Double.MAX_VALUE;
            for (double v : il) rs = Math.min(rs, Math.abs(v));
            return rs;
    }

    public static short abs_max(short[] il) {
        short rs = Short.MIN_VALUE;
        for (short v : il) rs = Mth.max(rs, Mth.abs(v));
        return rs;
    }

    public static int abs_max(int[] il) {
        int rs = Integer.MIN_VALUE;
        // An empty array returns Integer.MIN_VALUE; otherwise the result is the largest magnitude,
        // e.g. {-7, 3} gives 7.
        for (int v : il) rs = Math.max(rs, Math.abs(v));
        return rs;
    }

    public static long abs_max(long[] il) {
        // The start value is Integer.MIN_VALUE widened to long, which an empty array returns.
        long rs = Integer.MIN_VALUE;
        for (long v : il) rs = Math.max(rs, Math.abs(v));
        return rs;
    }

    public static float abs_max(float[] il) {
        float rs = -Float.MAX_VALUE;
        for (float v : il) rs = Math.max(rs, Math.abs(v));
        return rs;
    }

    public static double abs_max(double[] il) {
            double rs = -Double.MAX_VALUE;
            for (double v : il) rs = Math.max(rs, Math.abs(v));
            return rs;
    }

    public static double abs_sum(short[] il) {
        double rs = 0;
        for (short val : il) rs += Mth.abs(val);
        return rs;
    }

    public static double abs_sum(int[] il) {
        double rs = 0;
        for (int val : il) rs += Math.abs(val);
        return rs;
    }

    public static double abs_sum(long[] il) {
        double rs = 0;
        for (long val : il) rs += Math.abs(val);
        return rs;
    }

    public static double abs_sum(float[] il) {
        double rs = 0;
        for (float val : il) rs += Math.abs(val);
        return rs;
    }

    public static double abs_sum(double[] il) {
        double rs = 0;
        for (double val : il) rs += Math.abs(val);
        return rs;
    }

    public static double abs_sum(List<Object> al) {
        double rs = 0;
        // Each element is unboxed as a float before taking its magnitude; non-Float elements
        // throw.
        for (float v : (List<Float>)(List)al) rs += Math.abs(v);
        return rs;
    }

    public static double abs_mean(short[] il) {
        return (il.length > 0 ? (abs_sum(il) / il.length) : 0);
    }
    public static int abs_mean(int[] il) {
        // Truncated like mean(int[]): {-1, 2} has absolute mean 1.5, which becomes 1.
        return (int) (il.length > 0 ? (abs_sum(il) / il.length) : 0);
    }

    public static long abs_mean(long[] il) {
        return (long) (il.length > 0 ? (abs_sum(il) / il.length) : 0);
    }

    public static float abs_mean(float[] il) {
        return (il.length > 0 ? (float) abs_sum(il) / il.length : 0);
    }

    public static double abs_mean(List<Object> al) {
        return (al.size() > 0 ? (abs_sum(al) / al.size() ) : 0);
    }
    public static double abs_mean(double[] il) {
        return (il.length > 0 ? (abs_sum(il) / il.length) : 0);
    }

    //---------------- MEDIAN
    public short median(short[] al) {
        // Sorts the caller's array in place and returns the upper-middle element without
        // averaging, e.g. {4, 1, 3, 2} sorts to {1, 2, 3, 4} and index 2 gives 3. An empty array
        // throws.
        Arrays.sort(al);
        int index = al.length / 2;
        return al[index];
    }
    public int median(int[] al) {
        Arrays.sort(al);
        int index = al.length / 2;
        return al[index];
    }
    public long median(long[] al) {
        Arrays.sort(al);
        int index = al.length / 2;
        return al[index];
    }
    public float median(float[] al) {
        Arrays.sort(al);
        int index = al.length / 2;
        float median = al[index];
        // For even lengths the two middle values are averaged: {4, 1, 3, 2} gives (3 + 2) / 2 =
        // 2.5.
        if (al.length % 2 == 0) {
            median = (al[index] + al[index - 1]) / 2;
        }
        return median;
    }
    public double median(double[] al) {
        Arrays.sort(al);
        int index = al.length / 2;
        double median = al[index];
        if (al.length % 2 == 0) {
            median = (al[index] + al[index - 1]) / 2;
        }
        return median;
    }

    //-------------------------------- Root Mean Square
    public static double rms(short[] il) {
        // Square root of the mean of squares, e.g. {3, 4} gives sqrt(25 / 2), about 3.54; an empty
        // array gives 0.
        return (il.length > 0 ? Math.sqrt(sum_sqr(il) / il.length) : 0);
    }

    public static double rms(int[] il) {
        return (il.length > 0 ? Math.sqrt(sum_sqr(il) / il.length) : 0);
    }

    public static double rms(long[] il) {
        return (il.length > 0 ? Math.sqrt(sum_sqr(il) / il.length) : 0);
    }

    public static double rms(float[] il) {
        return (il.length > 0 ? Math.sqrt(sum_sqr(il) / il.length) : 0);
    }

    public static double rms(double[] il) {
        return (il.length > 0 ? Math.sqrt(sum_sqr(il) / il.length) : 0);
    }

    //--------------------------- VARIATIONS
    public static double vari(short[] il) {
        // Population variance, dividing by n rather than n - 1: {1, 3} has mean 2, squared
        // deviations summing to 2, and variance 1.
        double mean, vari=0;
        if (il.length > 0) {
            // mean(short[]) returns a double, so the mean used here keeps its fraction.
            mean = mean(il);
            for (short n : il) vari += (mean - n)*(mean - n);
            vari /= il.length;
        }
        return vari;
    }

    public static double vari(int[] il) {
        double mean, vari=0;
        if (il.length > 0) {
            // Computes the mean from sum directly instead of mean(int[]), which would truncate it
            // to an int and skew the deviations.
            mean = sum(il) / il.length;
            for (int n : il) vari += (mean - n) * (mean - n);
            vari /= il.length;
        }
        return vari;
    }
    public static double vari(long[] il) {
        double mean, vari=0;
        if (il.length > 0) {
            // As with int, the mean comes from sum so it is not truncated by mean(long[]).
            mean = sum(il) / il.length;
            for (long n : il) vari += (mean - n)*(mean - n);
            vari /= il.length;
        }
        return vari;
    }
    public static double vari(float[] il) {
        double mean, vari=0;
        if (il.length > 0) {
            mean = mean(il);
            for (float n : il) vari += (mean - n)*(mean - n);
            vari /= il.length;
        }
        return vari;
    }

    public static double vari(double[] il) {
        double mean, vari=0;
        if (il.length > 0) {
            mean = mean(il);
            for (double n : il) vari += (mean - n)*(mean - n);
            vari /= il.length;
        }
        return vari;
    }
    static double std_dev(short[] il) {
        // Square root of the population variance; {1, 3} gives 1.
        double vari = vari(il);
        return Math.sqrt(vari);
    }

    static double std_dev(int[] il) {
        double vari = vari(il);
        return Math.sqrt(vari);
    }

    static double std_dev(long[] il) {
        double vari = vari(il);
        return Math.sqrt(vari);
    }

    static double std_dev(float[] il) {
        double vari = vari(il);
        return Math.sqrt(vari);
    }
    static double std_dev(double[] il) {
        double vari = vari(il);
        return Math.sqrt(vari);
    }


    static float[] dlt(float[] al, float[] bl) {
        // The result has al's length and only overlapping indexes are subtracted, e.g. {5, 5, 5}
        // minus {1, 2} gives {4, 3, 0}; extra entries of bl are ignored.
        float[] rs = new float[al.length];
        for(int c=0; c < Math.min(al.length,bl.length); c++) rs[c] = (float) (al[c] - bl[c]);
        return rs;
    }


    public static int[] dstrb(short[] il) {
        // Counts magnitudes into 101 bins, 0 to 100, by their fraction of the largest magnitude;
        // the largest value itself lands in bin 100.
        int numb_hist_bins = 100;
        int[] dist = new int[numb_hist_bins + 1];
        Arrays.fill(dist, 0, numb_hist_bins+1, 0);

        double mx = 0, mn = 0;
        try {
            mx = abs_max(il);
            mn = abs_min(il);
            for (short v : il) {
                // The bin is floor(|v| / mx * 100) clamped to 0..100, e.g. mx 200 and v = -50
                // gives bin 25. If all values are 0, mx is 0, the ratio is NaN, and the int cast
                // turns NaN into 0, so they count in bin 0.
                int bn = (int) Math.min(Math.max(Math.floor((Mth.abs(v) / mx) * numb_hist_bins), 0), numb_hist_bins);
                dist[bn]++;
            }
        } catch(Exception e){

        }
        return dist;
    }


    //------------------------------------------------------------ SIZE / STRINGS APPEND

    public static int size(Iterable<?> cl) {
        // Collections report their size directly; any other Iterable is walked once and counted.
        if (cl instanceof Collection) return ((Collection<?>) cl).size();
        int ix = 0;
        for (Object o: cl) ix ++;
        return ix;
    }

    public static void add(List<String> ls, String... vals) {
        // Appends in argument order, keeping duplicates.
        Collections.addAll(ls, vals);
    }


    public static void add (List<String> ls, int... vals) {
        // Each number is appended as its Str.num text, in argument order; the other numeric
        // overloads work the same way.
        for (int v : vals) ls.add(Str.num(v));
    }

    public static void add (List<String> ls, long... vals) {
        for (long v : vals) ls.add(Str.num(v));
    }


    public static void add (List<String> ls, float... vals) {
        for (float v : vals) ls.add(Str.num(v));
    }


    public static void add (List<String> ls, double... vals) {
        for (double v : vals) ls.add(Str.num(v));
    }


}
