package com.selnorio.print;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.text.AttributeSet;

/**
 * A run of text in one style. It is measured with the metrics of its "Font" style when one is
 * set, otherwise with its own metrics, and it can split itself where a line ends.
 */
public class o extends ElementDescriptor {

    public o(String text, int type, Font font, FontMetrics fm, AttributeSet attrs) {
        super(type, text, font, fm, attrs);
    }

    /** The text as drawn: line feeds are not drawn, they end paragraphs. */
    String text() {
        // Null counts as empty text.
        return value == null ? "" : ((String) value).replace("\n", "");
    }

    FontMetrics metrics() {
        Font styleFont = (Font) getStyle(FONT);
        // Measured with the style font when one is set, as paintText draws it, so the measured
        // width matches the drawn one.
        return styleFont != null ? AtElement.getFontMetrics(styleFont) : getFontMetrics();
    }

    public float getWidth() {
        return metrics().stringWidth(text());
    }

    public float getHeight() {
        return metrics().getHeight();
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ElementDescriptor newInstance() {
        o copy = new o((String) value, elementType, font, fontMetrics, attrSet);
        copy.styles = getStyles();
        copy.alignment = alignment;
        return copy;
    }

    /** A copy of this run, with the same style, holding the given text. */
    o withText(String text) {
        o part = (o) newInstance();
        part.value = text;
        return part;
    }

    /**
     * Splits the run so that its first part fits the given width. The break goes after the last
     * space that fits; a word with no such space is moved whole to the next line, or, when the
     * line is still empty, cut after the last character that fits. Returns null when the run
     * cannot be split, which only happens for a run that fits.
     */
    l split(float width, boolean lineEmpty) {
        String s = (String) value;
        FontMetrics fm = metrics();
        int fit = 0;
        float used = 0;
        for (; fit < s.length(); fit++) {
            char c = s.charAt(fit);
            // A line feed takes no width and never stops the scan. At the end, fit is the number
            // of leading characters that fit.
            if (c != '\n' && used + fm.charWidth(c) > width) {
                break;
            }
            used += c == '\n' ? 0 : fm.charWidth(c);
        }
        // Everything fits, so there is nothing to split.
        if (fit == s.length()) {
            return null;
        }
        // Searching back from fit finds a space at or before the first character that overflows.
        // For "ab cd" with fit 4, space is 2: "ab " stays and "cd" goes on.
        int space = s.lastIndexOf(' ', fit);
        if (space >= 0 && s.substring(space + 1).trim().length() == 0) {
            return null; // only spaces overflow
        }
        if (space >= 0) {
            return new l(1, withText(s.substring(0, space + 1)), withText(s.substring(space + 1)), true);
        }
        if (!lineEmpty) {
            // A word with no space that fits goes whole to the next line, where lineEmpty is true
            // and the word may be cut.
            return new l(1, null, this, false);
        }
        // Not one character fits an empty line, so the run is placed alone and overflows it.
        if (fit == 0) {
            return new l(3, this, null, false);
        }
        return new l(1, withText(s.substring(0, fit)), withText(s.substring(fit)), true);
    }
}
