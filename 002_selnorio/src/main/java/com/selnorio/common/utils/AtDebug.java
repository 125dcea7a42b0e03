package com.selnorio.common.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug output of the product, through java.util.logging (logger "com.selnorio").
 * Levels: 9 is an error, 7 a warning, anything lower (and the plain calls) detail.
 */
public class AtDebug {

    private static final Logger LOG = Logger.getLogger("com.selnorio");

    private static Level toLevel(int level) {
        // Levels 9 and above are SEVERE and 7 to 8 are WARNING, so 10 is SEVERE, 8 is WARNING and
        // 0 is FINE.
        return level >= 9 ? Level.SEVERE : level >= 7 ? Level.WARNING : Level.FINE;
    }

    public static void debug(String message) {
        // Plain calls log at FINE, which the default logging setup (INFO and up) does not show.
        debug(0, null, message);
    }

    public static void debug(Throwable t) {
        debug(0, t, null);
    }

    public static void debug(int level, String message) {
        debug(level, null, message);
    }

    public static void debug(int level, Throwable t) {
        debug(level, t, null);
    }

    public static void debug(int level, Throwable t, String message) {
        // With no message the text of the throwable is logged, and "null" when both are null.
        LOG.log(toLevel(level), message != null ? message : String.valueOf(t), t);
    }

    /** Logs how long {@code count} operations took since {@code startMillis}. */
    public static void debugPerformence(String label, long startMillis, int count) {
        long ms = System.currentTimeMillis() - startMillis;
        debug(label + ": " + count + " in " + ms + " ms");
    }

    public static void debugRuntime() {
        debug(JreUtil.getMemoryInfo());
    }
}
