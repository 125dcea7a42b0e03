package com.selnorio.pdfprint.fonts;

import com.selnorio.pdfprint.objects.ShapeBuilder;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A glyph drawn from the closed paths of its outline, filled together by the non-zero rule so
 * that inner contours leave their counters open.
 */
public class PathGlyph implements Glyph {

    private final GeneralPath outline = new GeneralPath(GeneralPath.WIND_NON_ZERO);

    private float width;

    public PathGlyph(ShapeBuilder shapes) {
        GeneralPath[] paths = shapes.getPaths();
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] != null)
                outline.append(paths[i], false);
        }
    }

    public void draw(Graphics2D g2, boolean fill) {
        // Always fills, whatever fill says, as Glyph allows for outline glyphs.
        g2.fill(outline);
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
