package com.selnorio.print;

/**
 * A page holding the one line of an AtPageContent, placed down the imageable height by its page
 * alignment: 0 at the top, 0.5 in the middle, 1 at the bottom.
 */
public class q extends m {
    float alignment;

    public q(float x, float y, float height, d line, float pageAlignment) {
        super(x, y, height);
        alignment = pageAlignment;
        do_(line);
        for_ = heightOf(line);
    }

    float top() {
        // With a height of 100, a line of 40 and alignment 0.5, the line starts 30 below y.
        return y + (maxHeight - for_) * alignment;
    }
}
