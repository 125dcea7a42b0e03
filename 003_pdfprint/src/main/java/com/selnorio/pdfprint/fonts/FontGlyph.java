package com.selnorio.pdfprint.fonts;

import com.selnorio.pdfprint.function.GraphicsState;

import java.awt.Graphics2D;
import java.awt.geom.Area;

/** A glyph as the 001 content renderer draws it, with the graphics state it was recorded in. */
public interface FontGlyph extends Glyph {

    /** Draws the glyph in the colour already set on the graphics. */
    default void render(Graphics2D g2, GraphicsState state, boolean fill) {
        // The state is not read; colour and transform must already be set on the graphics before
        // this call.
        draw(g2, fill);
    }

    /** Fills the area of text in the colour already set on the graphics. */
    static void renderArea(Area area, GraphicsState state, Graphics2D g2) {
        g2.fill(area);
    }
}
