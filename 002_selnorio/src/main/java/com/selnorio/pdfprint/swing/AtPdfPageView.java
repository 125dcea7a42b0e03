package com.selnorio.pdfprint.swing;

import com.selnorio.common.page.AbstractPage;
import com.selnorio.common.viewer.AbstractPageView;
import com.selnorio.common.viewer.MultiPageView;

import java.awt.geom.Rectangle2D;

/**
 * Page view for a PDF page
 */
public class AtPdfPageView extends AbstractPageView {

    public AtPdfPageView(MultiPageView mview, int pagenum, boolean doBuffer) {
        super(mview, pagenum, doBuffer);
    }

    /*
     * Swaps width and height of the printable area for pages rotated by 90 or 270 degrees.
     */
    public Rectangle2D getRotatedPrintableArea(AbstractPage page) {
        Rectangle2D r2d = page.getPrintableArea();
        int prot = page.getPageRotation();
        // Only exact 90 and 270 swap; other values, including -90 or 450, keep the original
        // orientation.
        if (prot == 90 || prot == 270) {
            double x = r2d.getX();
            double y = r2d.getY();
            double w = r2d.getWidth();
            double h = r2d.getHeight();
            // The origin is kept; only width and height are exchanged.
            r2d = new Rectangle2D.Double(x, y, h, w);
        }
        return r2d;
    }

}
