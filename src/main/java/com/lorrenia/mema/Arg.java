/*
 * Reads typed values from a Bundle with a fallback. Each overload returns def when the key is
 * absent, and otherwise returns what the Bundle's typed getter gives. args must be non-null.
 */
package com.lorrenia.mema;

import android.os.Bundle;

public class Arg {

    public static int get_arg(Bundle args, String arg_nm, int def) {
            // If the key exists but holds another type, getInt returns 0 rather than def; the same
            // applies to the other overloads with their own zero values.
            return (args.containsKey(arg_nm) ? args.getInt(arg_nm) : def);
    }

    public static String get_arg(Bundle args, String arg_nm, String def) {
            return (args.containsKey(arg_nm) ? args.getString(arg_nm) : def);
    }

    public static float get_arg(Bundle args, String arg_nm, float def) {
            return (args.containsKey(arg_nm) ? args.getFloat(arg_nm) : def);
    }

    public static boolean get_arg(Bundle args, String arg_nm, boolean def) {
            return (args.containsKey(arg_nm) ? args.getBoolean(arg_nm) : def);
    }

    public static double get_arg(Bundle args, String arg_nm, double def) {
            return (args.containsKey(arg_nm) ? args.getDouble(arg_nm) : def);
    }
}
