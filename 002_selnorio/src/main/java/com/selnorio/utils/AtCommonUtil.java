package com.selnorio.utils;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

/** Printing helpers. */
public class AtCommonUtil {

    /** The default page of the default printer. */
    public static PageFormat getDefaultPrinterPageFormat() {
        // Each call asks a new PrinterJob, so a change of default printer is seen.
        return PrinterJob.getPrinterJob().defaultPage();
    }
}
