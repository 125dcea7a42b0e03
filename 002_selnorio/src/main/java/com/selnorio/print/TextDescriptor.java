package com.selnorio.print;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.text.AttributeSet;

/** AtDocumentPrinter's name for a text run, o. */
public class TextDescriptor extends o {

    public TextDescriptor(String text, int type, Font font, FontMetrics fm, AttributeSet attrs) {
        // Passes every argument unchanged to o's constructor.
        super(text, type, font, fm, attrs);
    }
}
