package com.selnorio.pdfprint.objects;

import com.selnorio.pdfprint.AtPdfMediaBox;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

/**
 * Draws one page of a document onto printer or image graphics.
 */
public interface PageRenderer {

    /**
     * @return Printable.PAGE_EXISTS, or Printable.NO_SUCH_PAGE past the last page
     */
    int render(Graphics g, PageFormat pageFormat, int pageIndex, AtPdfMediaBox mediaBox,
               boolean fitToPrintableArea, double scale, boolean rotateToFit) throws PrinterException;
}
