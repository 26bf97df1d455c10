package com.garmin.health;

import com.garmin.health.customlog.LegacyLoggingResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits logged data into parts that each fit one binder transaction.
 */
public final class LoggingResultSplitter {
    /** Rows per part, of each kind: well under the binder's 1 MB buffer. */
    static final int ROWS_PER_PART = 5000;

    private LoggingResultSplitter() {
    }

    /**
     * @return the parts, in order; one part for a result that fits
     */
    public static List<LegacyLoggingResult> split(LegacyLoggingResult result) {
        List<LegacyLoggingResult> parts = new ArrayList<>();
        int rows = Math.max(result.getActigraphyList().size(), result.getEnhancedBBIList().size());
        for (int from = 0; from == 0 || from < rows; from += ROWS_PER_PART) {
            LegacyLoggingResult part = new LegacyLoggingResult();
            part.setActigraphyList(slice(result.getActigraphyList(), from));
            part.setEnhancedBBIList(slice(result.getEnhancedBBIList(), from));
            parts.add(part);
        }
        return parts;
    }

    private static <T> List<T> slice(List<T> rows, int from) {
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + ROWS_PER_PART, rows.size())));
    }
}
