package com.selnorio.pdfprint.fonts;

/**
 * An embedded font program (Type 1, CFF) whose glyph outlines are written to a PathSink in
 * glyph space scaled to 1000 units per em. The charstring interpreters of the subclasses draw
 * through moveTo/lineTo/curveTo/closePath, in font units, which the font matrix maps.
 */
public abstract class GlyphProgram {

    /** the FontMatrix of the program */
    protected float[] fontMatrix = {0.001f, 0, 0, 0.001f, 0, 0};

    /** the glyph names of the built-in encoding by code, null where none */
    protected String[] encoding;

    /** the current point of the charstring interpreter, in font units */
    protected float x, y;

    private PathSink sink;

    private boolean open;

    /**
     * write the outline of a glyph
     *
     * @param glyphName the glyph name (simple fonts)
     * @param glyphId the CID of a CID-keyed program, else the glyph number when no name is given
     * @param sink where the outline goes
     * @return false if the program has no such glyph
     */
    public boolean writeGlyph(String glyphName, int glyphId, PathSink sink) {
        this.sink = sink;
        // Cleared for each glyph so that a contour left open by the last glyph is never closed
        // into this sink.
        open = false;
        boolean found = drawGlyph(glyphName, glyphId);
        // Closes the last contour if the charstring left it open.
        closePath();
        // GlyphPathBuilder leaves out its last command, so one more close ends the glyph
        sink.reset();
        return found;
    }

    /** run the charstring of the glyph through the drawing methods */
    protected abstract boolean drawGlyph(String glyphName, int glyphId);

    /** the built-in encoding, null if the program has none */
    public String[] getEncoding() {
        return encoding;
    }

    protected void moveTo(float x, float y) {
        closePath();
        sink.moveTo(mapX(x, y), mapY(x, y));
        open = true;
    }

    protected void lineTo(float x, float y) {
        // lineTo and curveTo leave x and y alone; only curveBy moves the current point.
        sink.lineTo(mapX(x, y), mapY(x, y));
    }

    protected void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        sink.curveTo(mapX(x1, y1), mapY(x1, y1), mapX(x2, y2), mapY(x2, y2), mapX(x3, y3), mapY(x3, y3));
    }

    /** a curve from the current point, each control point given relative to the one before */
    protected void curveBy(float dx1, float dy1, float dx2, float dy2, float dx3, float dy3) {
        float x1 = x + dx1, y1 = y + dy1;
        float x2 = x1 + dx2, y2 = y1 + dy2;
        // The end point becomes the current point for the next relative operator. For example,
        // from (0,0) with deltas (10,0), (10,10) and (0,10), the curve ends at (20,20).
        x = x2 + dx3;
        y = y2 + dy3;
        curveTo(x1, y1, x2, y2, x, y);
    }

    protected void closePath() {
        if (open)
            sink.reset();
        open = false;
    }

    private float mapX(float x, float y) {
        // Applies the FontMatrix, then multiplies by 1000; with the default 0.001 matrix, 500 font
        // units stay 500.
        return 1000 * (fontMatrix[0] * x + fontMatrix[2] * y + fontMatrix[4]);
    }

    private float mapY(float x, float y) {
        return 1000 * (fontMatrix[1] * x + fontMatrix[3] * y + fontMatrix[5]);
    }
}
