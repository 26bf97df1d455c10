/*
 * Builds the CSV header row: timestamp, timezone offset, then the x, y, z columns.
 */
package com.lorrenia.mema;

class Acl {
    public static String dta_hdr() {
        return Str.join(new String[]{"ts", "timezone_offset", "x", "y", "z"}, ",");
    }
}
