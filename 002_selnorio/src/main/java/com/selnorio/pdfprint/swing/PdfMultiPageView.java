/*
 * Makes MultiPageView build each page as an AtPdfPageView, passing the view, the page number and
 * the buffer flag straight to its constructor.
 */
package com.selnorio.pdfprint.swing;

import com.selnorio.common.viewer.AbstractDocumentViewer;
import com.selnorio.common.viewer.AbstractPageView;
import com.selnorio.common.viewer.MultiPageView;

/**
 * Multi page view creating AtPdfPageView pages
 */
public class PdfMultiPageView extends MultiPageView {

    public PdfMultiPageView(AbstractDocumentViewer vwr) {
        super(vwr);
    }

    public AbstractPageView createPageView(MultiPageView mview, int pagenum, boolean bufferoff) {
        return new AtPdfPageView(mview, pagenum, bufferoff);
    }
}
