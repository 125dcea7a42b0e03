package com.selnorio.pdfprint;

import com.selnorio.common.print.SilentPrint;
import com.selnorio.common.web.WebInterface;
import com.selnorio.pdfprint.common.SilentPrintPdfFromServer;

/**
 * <code>SilentPrintPdf</code> prints out a PDF document to a physical printer without displaying
 * printer selection dialog.
 */
public class SilentPrintPdf extends SilentPrint {

    protected WebInterface createTarget() {
        // Silent printing is delegated to a server-side target bound to this applet.
        return new SilentPrintPdfFromServer(this);
    }
}
