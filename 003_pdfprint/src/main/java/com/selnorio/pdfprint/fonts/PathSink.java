package com.selnorio.pdfprint.fonts;

/**
 * Receives the outline of a glyph, one contour at a time: moveTo, lines and curves, then reset()
 * which closes the contour. buildShape() turns what was received into a glyph.
 */
public interface PathSink {

    /**
     * Starts a contour; points are in glyph space at 1000 units per em.
     */
    void moveTo(float x, float y);

    void lineTo(float x, float y);

    void curveTo(float x1, float y1, float x2, float y2, float x3, float y3);

    /** close the current contour */
    void reset();

    /** the glyph made from the contours received */
    Glyph buildShape();
}
