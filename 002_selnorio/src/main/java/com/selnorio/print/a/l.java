package com.selnorio.print.a;

import java.awt.Font;

/**
 * A font resource of the PDF: a TrueType font by name, not embedded, in WinAnsiEncoding. Its
 * name is also the resource name that the page content selects it by.
 */
public class l {

    /** PDF base font name, e.g. Arial,Bold */
    final String baseFont;

    /** Object number, set when the font object is written */
    int number;

    l(String baseFont) {
        this.baseFont = baseFont;
    }

    /** Returns the base font name. */
    public String do_() {
        return baseFont;
    }

    /** Sets the object number the font was written under. */
    public void a(int number) {
        this.number = number;
    }

    /**
     * Returns the base font name for a Java font: the logical families become the usual
     * TrueType fonts, others keep their family name without blanks; bold and italic are
     * added as ",Bold", ",Italic" or ",BoldItalic".
     */
    static String baseFontName(Font font) {
        String family = font.getFamily();
        String key = family.toLowerCase().replaceAll("[^a-z]", "");
        String name;
        if (key.equals("dialog") || key.equals("sansserif") || key.equals("helvetica") || key.equals("arial")) {
            name = "Arial";
        }
        else if (key.equals("serif") || key.equals("timesroman") || key.equals("times") || key.equals("timesnewroman")) {
            name = "TimesNewRoman";
        }
        else if (key.equals("monospaced") || key.equals("dialoginput") || key.equals("courier") || key.equals("couriernew")) {
            name = "CourierNew";
        }
        else {
            name = family.replaceAll("[^A-Za-z0-9]", "");
            if (name.length() == 0) {
                name = "Arial";
            }
        }
        if (font.isBold() && font.isItalic()) {
            return name + ",BoldItalic";
        }
        if (font.isBold()) {
            return name + ",Bold";
        }
        if (font.isItalic()) {
            return name + ",Italic";
        }
        return name;
    }
}
