package com.selnorio.print.a;

import java.awt.Font;

import com.lowagie.text.pdf.BaseFont;

/**
 * A font resource of the PDF: a TrueType font by name, not embedded, in WinAnsiEncoding. Its
 * name is also the resource name that the page content selects it by.
 */
public class l {

    /** PDF base font name, e.g. Arial,Bold */
    final String baseFont;

    /** Object number, set when the font object is written */
    int number;

    /** The standard font whose widths readers show this font with, or null when not known */
    private BaseFont standardFont;

    /** Base font names with the standard font of the same widths */
    private static final String[][] STANDARD_FONTS = {
            {"Arial", BaseFont.HELVETICA}, {"Arial,Bold", BaseFont.HELVETICA_BOLD},
            {"Arial,Italic", BaseFont.HELVETICA_OBLIQUE}, {"Arial,BoldItalic", BaseFont.HELVETICA_BOLDOBLIQUE},
            {"TimesNewRoman", BaseFont.TIMES_ROMAN}, {"TimesNewRoman,Bold", BaseFont.TIMES_BOLD},
            {"TimesNewRoman,Italic", BaseFont.TIMES_ITALIC}, {"TimesNewRoman,BoldItalic", BaseFont.TIMES_BOLDITALIC},
            {"CourierNew", BaseFont.COURIER}, {"CourierNew,Bold", BaseFont.COURIER_BOLD},
            {"CourierNew,Italic", BaseFont.COURIER_OBLIQUE}, {"CourierNew,BoldItalic", BaseFont.COURIER_BOLDOBLIQUE}};

    /**
     * Names not listed in STANDARD_FONTS leave standardFont null, so width returns 0.
     */
    l(String baseFont) {
        this.baseFont = baseFont;
        for (int i = 0; i < STANDARD_FONTS.length; ++i) {
            if (STANDARD_FONTS[i][0].equals(baseFont)) {
                try {
                    // CP1252 matches WinAnsiEncoding; false means not embedded. A failure leaves
                    // the width unknown rather than stopping the font.
                    standardFont = BaseFont.createFont(STANDARD_FONTS[i][1], BaseFont.CP1252, false);
                }
                catch (Exception e) {
                    standardFont = null;
                }
            }
        }
    }

    /**
     * Returns the width a reader gives the text in this font, which is not embedded; 0 when
     * it is not known.
     */
    float width(String text, float size) {
        // A width of 0 makes p.drawString write a horizontal scaling of 100.
        return standardFont != null ? standardFont.getWidthPoint(text, size) : 0;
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
        // "Times New Roman" gives the key "timesnewroman"; "Sans-Serif" gives "sansserif".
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
            // "Lucida Sans" becomes "LucidaSans"; a family with no ASCII letters or digits falls
            // back to Arial.
            name = family.replaceAll("[^A-Za-z0-9]", "");
            if (name.length() == 0) {
                name = "Arial";
            }
        }
        // Checked first, since bold-italic fonts also pass the two single checks below.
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
