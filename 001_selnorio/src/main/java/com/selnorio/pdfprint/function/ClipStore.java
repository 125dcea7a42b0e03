package com.selnorio.pdfprint.function;

import com.selnorio.pdfprint.objects.AreaList;

import java.awt.geom.Area;

/** The clip of each recorded clip operation. */
public class ClipStore extends AreaList {

    public void add(Area clip) {
        // Index i holds the clip of the i-th clip operation added.
        append(clip);
    }

    public Area get(int index) {
        return getArea(index);
    }
}
