/*
 * Models a line feed with zero width, as tall as the line height of getFontMetrics(); a copy keeps
 * its text, type, font, metrics, attributes and styles.
 */
package com.selnorio.print;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.text.AttributeSet;

/** A line feed: it ends the current line and takes no width. */
public class n extends ElementDescriptor {

    public n(String text, int type, Font font, FontMetrics fm, AttributeSet attrs) {
        super(type, text, font, fm, attrs);
    }

    public float getWidth() {
        return 0;
    }

    public float getHeight() {
        return getFontMetrics().getHeight();
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ElementDescriptor newInstance() {
        n copy = new n((String) value, elementType, font, fontMetrics, attrSet);
        copy.styles = getStyles();
        return copy;
    }
}
