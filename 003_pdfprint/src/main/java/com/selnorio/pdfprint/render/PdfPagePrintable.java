package com.selnorio.pdfprint.render;

import com.selnorio.common.page.AbstractPage;
import com.selnorio.pdfprint.common.AtPdfMediaBox;

import java.awt.Graphics;
import java.awt.print.PageFormat;

/** Draws a page of a loaded PDF document, for printing or viewing as the page's rendering reason says. */
public interface PdfPagePrintable {

    /** Returns the one-based number of the page drawn. */
    int printPage(Graphics g, PageFormat pageFormat, int pageIndex, AtPdfMediaBox mediaBox, boolean isSafe,
            double scale, boolean isViewMode, AbstractPage page) throws Throwable;
}
