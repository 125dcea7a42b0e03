package com.selnorio.pdfprint;

import com.selnorio.common.swing.AbstractWebApplet;
import com.selnorio.common.web.WebInterface;
import com.selnorio.pdfprint.common.PdfViewerForBrowser;
import com.selnorio.pdfprint.fonts.StandardFonts;

/**
 * WebPdfViewer is the applet shell of PdfViewerForBrowser.
 *
 */

public class WebPdfViewer extends AbstractWebApplet {

    /**
     * Loads the standard fonts before initializing the applet.
     */
    public void init() {
        // Checks font slots 0 to 9 before super.init(), so the fonts are in place before the
        // viewer target starts.
        for (int i = 0; i < 10; i++) {
            StandardFonts.getInstance().checkLoaded(i);
        }

        super.init();
    }

    protected WebInterface createTarget() {
        return new PdfViewerForBrowser(this);
    }
}
