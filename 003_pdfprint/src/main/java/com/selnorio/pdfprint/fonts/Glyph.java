package com.selnorio.pdfprint.fonts;

import java.awt.Graphics2D;

/**
 * One renderable glyph. Outlines are in glyph space scaled to 1000 units per em, so the caller's
 * transform maps them onto the page.
 */
public interface Glyph {

    /**
     * draw the glyph
     *
     * @param g2   the graphics to draw on
     * @param fill whether the caller asks for a fill; outline glyphs are always filled
     */
    void draw(Graphics2D g2, boolean fill);

    /** set the advance width in 1000 units per em */
    void setWidth(float width);
}
