package com.selnorio.pdfprint.fonts;

import com.selnorio.pdfprint.GlyphOutline;

import java.awt.Graphics2D;

public class PositionedGlyph implements Glyph {

    private float offsetX;

    private float offsetY;

    GlyphOutline glyph;

    private int glyphIndex;

    private double[] transform;

    private float width;

    public PositionedGlyph(){

    }

    public PositionedGlyph(GlyphOutline t1glyph, int glyphIndex){
        this.glyph=t1glyph;
        this.glyphIndex=glyphIndex;
    }

    /**
     * draw the character
     *
     * @param g2    the object to draw
     * @param fill
     */
    public void draw(Graphics2D g2, boolean fill) {
        // Position, transform and the fill flag are ignored; the outline always renders filled
        // with no extra transform.
        glyph.render(g2, null, true);
    }

    /** store the position of the glyph to display*/
    public void setPosition(final float offsetX, final float offsetY){
        this.offsetX=offsetX;
        this.offsetY=offsetY;

    }

    /** set the advance width in 1000 units per em */
    public void setWidth(float width) {
        this.width = width;
    }

    public int getGlyphIndex() {
        return glyphIndex;
    }
}
