package com.selnorio.common.page;

import com.selnorio.common.doc.DocListenerManager;
import com.selnorio.common.exception.AtException;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.Serializable;

/**
 * A page of a document that draws itself: on the printer's page format when printed, at its
 * zoom when viewed (the rendering reason says which).
 */
public abstract class AbstractPage implements Printable, Serializable {

    /** Page scaling: the page at its own size (times its zoom). */
    public static final int PAGE_SCALING_NONE = 10;

    /** Page scaling: the page fitted to the printable area, shrunk or enlarged. */
    public static final int PAGE_SCALING_FIT = 11;

    /** Page scaling: a page larger than the printable area shrunk to it, a smaller one kept. */
    public static final int PAGE_SCALING_SHRINK = 12;

    /**
     * The page's own format, kept apart from printerPageFormat, which is the printer's.
     */
    private PageFormat pageFormat;

    /** The page format of the printer; null when the page is not laid out for a printer. */
    protected PageFormat printerPageFormat;

    protected double scale;

    protected boolean isAntiAliased;

    protected DocListenerManager docListenerManager;

    /**
     * There is no setter here, so it stays 0 unless a subclass sets it.
     */
    protected int pageIndex;

    /**
     * The defaults are the page at its own size, rotated and centred, with no media chosen by
     * size.
     */
    protected int pageScaling = PAGE_SCALING_NONE;

    protected boolean autoRotateAndCenter = true;

    protected boolean autoSelectMediaSize = false;

    protected boolean fitToPrintableArea = false;

    protected boolean imageConversion = false;

    /** "PageRenderingReasonPrinting" when printed; anything else draws the page for viewing. */
    protected Object renderingReason;

    protected Object source;

    protected Object docInfo;

    /**
     * The printer page format, rendering reason, source and document info start null until their
     * setters are called.
     */
    public AbstractPage(PageFormat pageFormat, double scale, boolean isAntiAliased, DocListenerManager docListenerManager) {
        this.pageFormat = pageFormat;
        this.scale = scale;
        this.isAntiAliased = isAntiAliased;
        this.docListenerManager = docListenerManager;
    }

    /** The page scaling that a fit-to-page choice stands for. */
    public static int toPageScale(boolean scaleToFit) {
        // Only FIT or NONE come from here; SHRINK is never chosen by this method.
        return scaleToFit ? PAGE_SCALING_FIT : PAGE_SCALING_NONE;
    }

    /** A copy of this page, to lay out or draw apart from it. */
    public abstract AbstractPage newInstance();

    public abstract void draw(Graphics graphics) throws AtException;

    public abstract Rectangle2D getPrintableArea();

    public abstract int getPageRotation();

    public PageFormat getPageFormat() {
        return pageFormat;
    }

    public void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    public void setPrinterPageFormat(PageFormat printerPageFormat) {
        this.printerPageFormat = printerPageFormat;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageScaling() {
        return pageScaling;
    }

    public boolean isAutoRotateAndCenter() {
        return autoRotateAndCenter;
    }

    public boolean isAutoSelectMediaSize() {
        return autoSelectMediaSize;
    }

    public boolean isFitToPrintableArea() {
        return fitToPrintableArea;
    }

    public void setFitToPrintableArea(boolean fitToPrintableArea) {
        this.fitToPrintableArea = fitToPrintableArea;
    }

    public boolean isImageConversion() {
        return imageConversion;
    }

    public void setIsImageConversion(boolean imageConversion) {
        this.imageConversion = imageConversion;
    }

    public Object getRenderingReason() {
        return renderingReason;
    }

    public void setRenderingReason(Object renderingReason) {
        this.renderingReason = renderingReason;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public Object getDocInfo() {
        return docInfo;
    }

    public void setDocInfo(Object docInfo) {
        this.docInfo = docInfo;
    }

    /** Draws the page; the page index is the one the page holds, not the job's. */
    public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException {
        try {
            draw(graphics);
        }
        catch (AtException e) {
            // Only the message is passed on; the AtException is not kept as the cause.
            throw new PrinterException(e.getMessage());
        }
        // PAGE_EXISTS is returned for every index asked, so which pages get printed is left to
        // whoever hands this page to the job.
        return Printable.PAGE_EXISTS;
    }
}
