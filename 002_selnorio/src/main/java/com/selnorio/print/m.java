package com.selnorio.print;

import java.io.Serializable;
import java.util.Vector;

/** A page of lines stacked from the top of the imageable area. */
public class m implements Serializable {
    /** Height taken by the lines so far. */
    public float for_;
    /** True when the page is closed. */
    public boolean if_;

    float x;
    float y;
    float maxHeight;
    Vector lines = new Vector();

    public m(float x, float y, float height) {
        this.x = x;
        this.y = y;
        this.maxHeight = height;
    }

    /**
     * A line is as tall as the part above its baseline plus the part below; v draws lines at this
     * same pitch, so pages fill and paint alike.
     */
    static float heightOf(a_2 line) {
        return line.new_() + line.try_();
    }

    /** Adds the line if it fits below the others. */
    public boolean if__2(a_2 line) {
        float h = heightOf(line);
        // Lines stack with no gaps: a page of height 100 already holding 60 takes a line of 40 but
        // refuses one of 41.
        if (for_ + h > maxHeight) {
            return false;
        }
        lines.add(line);
        for_ += h;
        return true;
    }

    /** True when the line is taller than a whole page. */
    public boolean a(a_2 line) {
        return heightOf(line) > maxHeight;
    }

    /** Number of lines. */
    public int if_() {
        return lines.size();
    }

    /** Puts the line on the page whatever its height; the caller counts its height. */
    public void do_(a_2 line) {
        lines.add(line);
    }

    /** Height of the lines, rounded up. */
    public int do__2() {
        float h = 0;
        for (int i = 0; i < lines.size(); i++) {
            h += heightOf((a_2) lines.get(i));
        }
        // Rounded up, so lines totalling 10.2 give 11.
        return (int) Math.ceil(h);
    }

    /** Where the first line starts. */
    float top() {
        return y;
    }
}
