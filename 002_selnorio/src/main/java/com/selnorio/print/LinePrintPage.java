package com.selnorio.print;

import java.awt.print.PageFormat;

/** AtDocumentPrinter's name for the printable page of a LinePage, v. */
public class LinePrintPage extends v {

    public LinePrintPage(LinePage page, int pageNumber, int pageNumberLocation, PageFormat pf,
                         PageHeaderFooterListener listener, double zoom, boolean antialiased) {
        // Passes all arguments to v's constructor, unchanged and in order.
        super(page, pageNumber, pageNumberLocation, pf, listener, zoom, antialiased);
    }
}
