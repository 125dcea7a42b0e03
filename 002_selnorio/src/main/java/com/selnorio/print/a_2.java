package com.selnorio.print;

import java.awt.FontMetrics;
import java.awt.print.PageFormat;
import java.io.Serializable;
import java.util.Vector;

/**
 * One line of elements across the imageable width of a page. Elements are placed from left to
 * right; one that overflows is split, or left for the next line. The line is as tall as its
 * tallest element: text adds its font's ascent and descent, images and shapes stand on the
 * baseline. An empty line is one line of the default font.
 */
public class a_2 implements Serializable {
    /** True when the line ends a paragraph. */
    public boolean else_;

    float width;
    float used;
    float ascent;
    float descent;
    Vector elements = new Vector();
    /** The x of each element from the start of the line. */
    Vector positions = new Vector();

    public a_2(PageFormat pf) {
        width = (float) pf.getImageableWidth();
    }

    /**
     * Places the element on the line. Returns null when it fits whole; otherwise the line is full
     * and the answer tells the caller what became of the element (see l).
     */
    public l if_(ElementDescriptor desc) {
        float w = widthOf(desc);
        // An element that exactly fills the rest of the line still counts as fitting.
        if (used + w <= width) {
            a(desc);
            return null;
        }
        if (desc instanceof o) {
            // The split gets the space left and whether the line is empty. With no result, or kind
            // 3, the whole element goes on; otherwise only the part in do_, when for_ says so.
            l result = ((o) desc).split(width - used, elements.isEmpty());
            if (result == null || result.a == 3) {
                a(desc);
            }
            else if (result.for_) {
                a(result.do_);
            }
            return result;
        }
        // An element too wide even for an empty line is placed anyway and overflows; left for the
        // next line it would never fit.
        if (elements.isEmpty()) {
            a(desc);
            return new l(2, desc, null, false);
        }
        return new l(1, null, desc, false);
    }

    /** Adds the element after the others without checking the width. */
    public void a(ElementDescriptor desc) {
        float w = widthOf(desc);
        place(desc, used);
        used += w;
    }

    /**
     * The width the element takes on this line; a shape or image that fits to width takes the
     * whole line, and a shape keeps that width in its bounds.
     */
    float widthOf(ElementDescriptor desc) {
        // This runs on every width query, and the query comes twice for a placed element.
        // Refitting to the same width changes nothing: 200x100 on a 400 line becomes 400x200 and
        // stays so.
        if (desc instanceof f && ((f) desc).fitToWidth) {
            ((f) desc).fitTo(width);
        }
        if (desc instanceof AtShapeElement) {
            AtShapeElement shape = (AtShapeElement) desc;
            shape.setWidth(shape.isFitShapeToWidth() ? width : shape.getWidth());
            return shape.getBounds().width;
        }
        return desc.getWidth();
    }

    void place(ElementDescriptor desc, float x) {
        elements.add(desc);
        positions.add(Float.valueOf(x));
        if (desc instanceof o || desc instanceof n) {
            FontMetrics fm = desc instanceof o ? ((o) desc).metrics() : desc.getFontMetrics();
            ascent = Math.max(ascent, fm.getAscent());
            // Leading counts below the baseline, so it separates this line from the next.
            descent = Math.max(descent, fm.getDescent() + fm.getLeading());
        }
        else {
            // Images and shapes stand on the baseline, so all their height is ascent.
            ascent = Math.max(ascent, desc.getHeight());
        }
    }

    /** Number of elements on the line. */
    public int for_() {
        return elements.size();
    }

    /** Height above the baseline. */
    public float new_() {
        return elements.isEmpty() ? emptyMetrics().getAscent() : ascent;
    }

    /** Height below the baseline. */
    public float try_() {
        FontMetrics fm = emptyMetrics();
        return elements.isEmpty() ? fm.getDescent() + fm.getLeading() : descent;
    }

    private static FontMetrics emptyMetrics() {
        return AtElement.getFontMetrics(AtElement.DEFAULT_FONT);
    }

    /** A copy of this line, for a table header that is repeated on several pages. */
    public a_2 do_() {
        // The format is only needed to construct; the width is overwritten next.
        a_2 copy = new a_2(new PageFormat());
        copy.width = width;
        copy.used = used;
        copy.ascent = ascent;
        copy.descent = descent;
        copy.else_ = else_;
        // The copy holds the same element objects, not copies of them.
        copy.elements.addAll(elements);
        copy.positions.addAll(positions);
        return copy;
    }

    public String toString() {
        return elements.toString();
    }
}
