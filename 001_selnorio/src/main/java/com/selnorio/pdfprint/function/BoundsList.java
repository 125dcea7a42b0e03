package com.selnorio.pdfprint.function;

import com.selnorio.pdfprint.objects.RectangleList;

import java.awt.Rectangle;

/** The bounds of each recorded drawing operation (null where there are none). */
public class BoundsList extends RectangleList {

    public void add(Rectangle bounds) {
        // Index i holds the bounds of the i-th operation added.
        append(bounds);
    }

    public Rectangle get(int index) {
        return getRectangle(index);
    }
}
