/*
 * Passes an image tile, its position, page format, page numbering, header and footer listener,
 * zoom and antialiasing unchanged to the superclass constructor.
 */
package com.selnorio.print;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

/** AtDocumentPrinter's name for an image tile page, i. */
public class AtImagePage extends i {

    public AtImagePage(BufferedImage image, int x, int y, PageFormat pf, int pageNumber, int pageNumberLocation,
                       PageHeaderFooterListener listener, double zoom, boolean antialiased) {
        super(image, x, y, pf, pageNumber, pageNumberLocation, listener, zoom, antialiased);
    }
}
