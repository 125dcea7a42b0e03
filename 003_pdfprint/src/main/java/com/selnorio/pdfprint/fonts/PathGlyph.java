package com.selnorio.pdfprint.fonts;

import com.selnorio.pdfprint.objects.ShapeBuilder;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A glyph drawn from the closed paths of its outline.
 */
public class PathGlyph implements Glyph {

    private final GeneralPath[] paths;

    private float width;

    public PathGlyph(ShapeBuilder shapes) {
        paths = shapes.getPaths();
    }

    public void draw(Graphics2D g2, boolean fill) {
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] != null)
                g2.fill(paths[i]);
        }
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
