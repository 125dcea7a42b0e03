package com.selnorio.pdfprint;

import com.selnorio.common.swing.AbstractWebApplet;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.web.WebInterface;
import com.selnorio.pdfprint.common.SilentPrintPdfFromWebBrowser;
import com.selnorio.pdfprint.fonts.StandardFonts;

/**
 * <code>WebSilentPrintPdf</code> prints out a PDF document to a physical printer without displaying
 * printer selection dialog. In other words, it prints the PDF document to a hard copy silently.
 */

public class WebSilentPrintPdf extends AbstractWebApplet {

    public void init() {
        AtDebug.debug("---root init() res start ---");

        // Like WebPdfViewer, loads standard font slots 0 to 9 before super.init(), so they are
        // ready before the print target is created and printing starts.
        for (int i = 0; i < 10; i++) {
            StandardFonts.getInstance().checkLoaded(i);
        }

        AtDebug.debug("--- root init end ---");
        super.init();
    }

    protected WebInterface createTarget() {
        return new SilentPrintPdfFromWebBrowser(this);
    }
}
