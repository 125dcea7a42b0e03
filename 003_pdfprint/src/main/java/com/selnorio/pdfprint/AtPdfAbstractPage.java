package com.selnorio.pdfprint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.Serializable;

/**
 * A printable page sized by its page format.
 */
public abstract class AtPdfAbstractPage implements java.awt.print.Printable, Serializable {
    public final static int MARGIN = 6;
    public final static int INSET = 3;
    protected Dimension size = null;
    private PageFormat pageFormat = null;
    /**
     * Zoom is stored for subclasses; nothing in this class applies it.
     */
    protected double zoom = 1.0;
    protected boolean isAntiAliased = false;
    /**
     * -1 means the count has not been set.
     */
    private int totalPages = -1;


    public AtPdfAbstractPage(PageFormat pageFormat, double zoom, boolean isAntiAliased) {
        this.pageFormat = pageFormat;
        this.zoom = zoom;
        // Page format sizes are in points and are truncated to whole units, so 612.7 becomes 612.
        this.size = new Dimension((int) pageFormat.getWidth(),
                (int) pageFormat.getHeight());
        this.isAntiAliased = isAntiAliased;
    }

    /**
     * draw to the graphics target
     *
     * @param g Graphics
     */
    public abstract void draw(Graphics g);

    /**
     * set the total page count
     *
     * @param pageCount int
     */
    public void setTotalPage(int pageCount) {
        this.totalPages = pageCount;
    }

    /**
     * return the total pages for this print job.
     *
     * @return int
     */
    public int getTotalPageCount() {
        return totalPages;
    }


    public PageFormat getPageFormat() {
        return pageFormat;
    }

    public void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    public Dimension getSize() {
        return size;
    }

    public Color getBackground() {
        return SystemColor.white;
    }

    /**
     * draw this page to a Printer .
     *
     * @param g         Graphics
     * @param pf        PageFormat
     * @param pageIndex int
     * @return int
     */
    public int print(Graphics g,
                     PageFormat pf,
                     int pageIndex) {
        // Every page index reports PAGE_EXISTS, so the caller must stop after the real last page
        // or it will print forever.
        draw(g);
        return Printable.PAGE_EXISTS;
    }
}
