/*
 * Prints one page by drawing its stored image at (x, y) and then adding the header, footer and
 * page number through its base class.
 */
package com.selnorio.print;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

/** A printable page that draws one image tile at (x, y). */
public class i extends AtAbstractPage {
    BufferedImage image;
    int x;
    int y;

    public i(BufferedImage image, int x, int y, PageFormat pf, int pageNumber, int pageNumberLocation,
             PageHeaderFooterListener listener, double zoom, boolean antialiased) {
        super(pageNumber, pageNumberLocation, pf, listener, zoom, antialiased);
        this.image = image;
        this.x = x;
        this.y = y;
    }

    public void draw(Graphics g) {
        clipPrintableArea(g);
        g.drawImage(image, x, y, null);
        // Drawn after the image, so the header, footer and page number paint over any part of the
        // tile that they overlap.
        drawHeaderFooterPageNumber(g);
    }
}
