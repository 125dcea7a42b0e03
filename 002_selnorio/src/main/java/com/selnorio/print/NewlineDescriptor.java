package com.selnorio.print;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.text.AttributeSet;

/** AtDocumentPrinter's name for a line feed, n. */
public class NewlineDescriptor extends n {

    public NewlineDescriptor(String text, int type, Font font, FontMetrics fm, AttributeSet attrs) {
        // Passes every argument unchanged to n's constructor.
        super(text, type, font, fm, attrs);
    }
}
