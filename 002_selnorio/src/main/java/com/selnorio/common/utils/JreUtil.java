/*
 * Reports the runtime's memory figures as text.
 */
package com.selnorio.common.utils;

/** Facts about the running Java runtime. */
public class JreUtil {

    public static String getMemoryInfo() {
        Runtime rt = Runtime.getRuntime();
        // Integer division drops the remainder: 2047 bytes shows as 1 KB.
        return "Memory: total " + rt.totalMemory() / 1024 + " KB, free " + rt.freeMemory() / 1024
                + " KB, max " + rt.maxMemory() / 1024 + " KB";
    }
}
