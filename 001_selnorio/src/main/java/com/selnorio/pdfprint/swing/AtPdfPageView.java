package com.selnorio.pdfprint.swing;

import com.selnorio.common.page.AbstractPage;
import com.selnorio.common.viewer.AbstractPageView;
import com.selnorio.common.viewer.MultiPageView;

import java.awt.geom.Rectangle2D;

public class AtPdfPageView extends AbstractPageView {

    public AtPdfPageView(MultiPageView scroller, int pageNum, boolean mouseListener) {
        super(scroller, pageNum, mouseListener);
    }

    /**
     * Return the printable area of this page, rotated according to the page rotation
     *
     * @param page page to get the printable area from
     * @return The page dimensions of this page, rotated. The x and y values are not respective to this value.
     */
    public Rectangle2D getRotatedPrintableArea(AbstractPage page) {
        // For other rotations the same object from getPrintableArea is returned.
        Rectangle2D pageDimensions = page.getPrintableArea();
        double rot = page.getPageRotation();

        // transpose sizes if page is rotated 90 or 270
        if (rot == 90 || rot == 270) {
            double x = pageDimensions.getX();
            double y = pageDimensions.getY();
            double width = pageDimensions.getWidth();
            double height = pageDimensions.getHeight();

            // Swapping width and height keeps the original x and y, so only the size is meaningful
            // after rotation. A 612x792 area at rotation 90 becomes 792x612.
            pageDimensions = new Rectangle2D.Double(x, y, height, width);
        }

        return pageDimensions;
    }
}
