package com.selnorio.print;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;

import javax.swing.text.AttributeSet;

/** AtDocumentPrinter's name for an image in a line, f. */
public class IconDescriptor extends f {

    public IconDescriptor(Image image, int type, Font font, FontMetrics fm, AttributeSet attrs, boolean fitToWidth) {
        // Passes every argument on to f's constructor, unchanged and in order.
        super(image, type, font, fm, attrs, fitToWidth);
    }
}
