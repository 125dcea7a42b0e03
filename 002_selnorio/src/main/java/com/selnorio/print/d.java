package com.selnorio.print;

import java.awt.print.PageFormat;

/**
 * A line holding one element of an AtLineContent, placed by its alignment: CENTER in the
 * middle, TRAILING at the end, anything else at the start. A shape that fits to width takes the
 * whole line.
 */
public class d extends a_2 {

    public d(PageFormat pf) {
        super(pf);
    }

    public void a(ElementDescriptor desc) {
        float w = widthOf(desc);
        float x = 0;
        if (desc.getAlignment() == ElementDescriptor.CENTER) {
            // Centering splits the free space evenly: a 100 wide element on a 400 line starts at
            // 150.
            x = (width - w) / 2;
        }
        else if (desc.getAlignment() == ElementDescriptor.TRAILING) {
            x = width - w;
        }
        place(desc, x);
        // The line is marked full, so nothing else is placed after its one element.
        used = width;
    }
}
