package com.selnorio.print;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;

import javax.swing.text.AttributeSet;

/**
 * An image inside a line. With fitToWidth the line stretches it to its whole width, keeping
 * its aspect ratio.
 */
public class f extends ElementDescriptor {
    boolean fitToWidth;
    float width;
    float height;

    public f(Image image, int type, Font font, FontMetrics fm, AttributeSet attrs, boolean fitToWidth) {
        super(type, image, font, fm, attrs);
        this.fitToWidth = fitToWidth;
        width = image.getWidth(null);
        height = image.getHeight(null);
    }

    /** Scales the image to the given width. */
    void fitTo(float lineWidth) {
        // Height scales with width, keeping the aspect ratio: 200x100 fitted to 400 becomes
        // 400x200.
        height = height * lineWidth / width;
        width = lineWidth;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ElementDescriptor newInstance() {
        f copy = new f((Image) value, elementType, font, fontMetrics, attrSet, fitToWidth);
        // The copy keeps the fitted size, not the image's own size.
        copy.width = width;
        copy.height = height;
        return copy;
    }
}
