package com.lorrenia.mema;

import java.util.Objects;

/**
 * Various static math utility methods
 */
public class Mth {

    public static final float MIL_TO_KM = 1.609344f;  // Miles to kilometer conversion

    /**
     * Converts a long value to a string
     *
     * @param val   Value
     * @return      String representation
     */
    public static String lng_str(long val) {
        return Long.toString(val);
    }


    /**
     * Float.intValue truncates toward zero, so 2.9f gives 2 and -2.9f gives -2; NaN gives 0, and a
     * null argument throws NullPointerException.
     */
    public static int int_val(Float val) {
        return val.intValue();
    }


    public static int int_val(Double val) {
        return val.intValue();
    }


    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-integer text such as
     * "1.5".
     */
    public static int int_val(String str) {
        return Integer.parseInt(str);
    }


    public static String int_str(int val) {
        return Integer.toString(val);
    }


    protected static double radi(double degrees) {
        return Math.toRadians(degrees);
    }


    
    protected static double cos_radi(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }


    /**
     * Return sum of value in array
     *
     * @param a     Value array
     * @return      Sum
     */
    protected static int sum(int[] a) {
        int sum = 0;

        // An empty array sums to 0, and an int total past Integer.MAX_VALUE wraps around without
        // any error.
        for ( int n : a ) sum += n;

        return sum;
    }


    /**
     * Test if two array are equals
     *
     * @param a     First array
     * @param b     Second array
     * @return      True if equals
     */
    protected static boolean eql(int[] a, int[] b) {
        boolean ret = false;

        // Arrays of different lengths are never equal, and a null array throws
        // NullPointerException.
        if ( a.length == b.length ) {
            ret = true;

            for ( int i = 0; i < a.length; i++ ) if ( a[i] != b[i] ) { ret = false; break; }
        }

        return ret;
    }


    /**
     * Return square root of sum of squared values
     *
     * @param   var List of numeric values
     * @return  Square root of sum of square of numbers
     */
    public static float rt_sum_sqr(float... var) {
        float sum = 0;

        for ( float val : var ) sum += (val * val);

        return (float)Math.sqrt(sum);
    }


    /**
     * Calculate distance in kms between two points on the surface of earth
     * (Haversine formula)
     *
     * @param loc1_lat      Latitude 1
     * @param loc1_lng      Longitude 1
     * @param loc2_lat      Latitude 2
     * @param loc2_lng      Longitude 2
     * @return              Distance in kms between the locs.
     */
    public static double calc_dist(
            double loc1_lat, double loc1_lng,
            double loc2_lat, double loc2_lng
    ) {
        double R = 6371.0;

        try {
            // Half of each angular difference in radians, because the haversine term uses the
            // squared sine of half the angle.
            double dlat = radi(loc2_lat - loc1_lat) / 2.0;
            double dlng = radi(loc2_lng - loc1_lng) / 2.0;

            // dlat / dlng are already in radians
            double a = sqr(Math.sin(dlat)) + sqr(Math.sin(dlng)) * (cos_radi(loc1_lat) * cos_radi(loc2_lat));

            // c is the central angle in radians. For example, points one degree of latitude apart
            // on one meridian give c = 0.01745, or about 111.2 km with R = 6371.
            double c = 2.0 * Math.atan2(Math.sqrt(a), Math.sqrt( (1.0 - a) ));

            return Math.abs(R * c);
        } catch ( Exception exc ) {
            // Callers get 0.0 on any exception, the same value two identical points produce.
            return 0.0;
        }
    }


    /**
     * Square of a value
     *
     * @param val   Value
     * @return      Square
     */
    protected static double sqr(double val) {
        return val * val;
    }


    /**
     * Convert degrees to radians
     *
     * @param deg   Degrees
     * @return      Radians
     */
    private static double to_rdi(double deg) {
        return Math.toRadians(deg);
    }


    /**
     * {@link #to_rdi(double)} based Sine function
     *
     * @param theta     Theta
     * @return          Sine
     */
    public static double sin(double theta) {
        return Math.sin(to_rdi(theta));
    }


    /**
     * {@link #to_rdi(double)} based Cosine function
     *
     * @param theta     Theta
     * @return          Cosine
     */
    public static double cos(double theta) {
        return Math.cos(to_rdi(theta));
    }


    /**
     * Converts radians to degrees
     *
     * @param rad   Radians
     * @return      Degrees
     */
    private static double to_deg(double rad) {
        return (rad * 180 / Math.PI);
    }


    /**
     * Get distance between two points on the planet's surface
     *
     * @param lat1          -
     * @param lng1          -
     * @param lat2          -
     * @param lng2          -
     * @param unit          Unit of distance, K/N/M for Kms/Nautical miles/Meters,
     *                      anything else for Miles
     *
     * @return              Distance between to set of lat/lgt points
     *
     * @see Mth#to_deg(double)
     * @see Mth#cos(double)
     * @see Mth#sin(double)
     */
    public static double get_dst(
            double lat1, double lng1,
            double lat2, double lng2,
            String unit
    ) {
        double theta = lng1 - lng2;
        double dist = sin(lat1) * sin(lat2) + cos(lat1) * cos(lat2) *
                cos(theta);
        dist = Math.acos(Math.min(1.0, dist));
        dist = to_deg(dist);
        // One minute of arc is one nautical mile, so degrees * 60 gives nautical miles, and *
        // 1.1515 gives statute miles. One degree is about 69.09 miles.
        dist = dist * 60 * 1.1515;
        // The unit is compared case-sensitively. Null, "k" or any other value leaves the result in
        // miles.
        if (Objects.equals(unit, "K")) {
            dist = dist * MIL_TO_KM;
        } else if (Objects.equals(unit, "N")) {
            dist = dist * 0.8684;
        } else if (Objects.equals(unit, "M")) {
            // Miles to km, then km to metres, so 1 mile gives 1609.344 m.
            dist = dist * 1.609344;
            dist = dist * 1000;
        }

        return (dist);
    }


    /**
     * Bounds a given value to a upper and lower limit
     *
     * @param val       Value to bound
     * @param up_lmt    Upper limit
     * @param lk_lmt    Lower limit
     * @return          Bounded value
     */
    public static int bound(int val, int up_lmt, int lk_lmt) {
        // The upper limit comes before the lower one. If lk_lmt exceeds up_lmt, the result is
        // always up_lmt.
        return Math.min(Math.max(val, lk_lmt), up_lmt);
    }


    public static short abs(short val) {
        // Short.MIN_VALUE negates to 32768, which casts back to -32768.
        return (short)((val < 0) ? -val : val);
    }


    public static short max(short val1, short val2) {
        return (short)((val1 > val2) ? val1 : val2);
    }


    public static short min(short val1, short val2) {
        return (short)((val1 < val2) ? val1 : val2);
    }
}
