package com.selnorio.pdfprint.fonts;

/**
 * Starts the font classes before documents are read.
 */
public class FontRegistry {

    /** load the Java fonts standing in for the standard 14 fonts */
    public static void initialize() {
        StandardFonts fonts = StandardFonts.getInstance();
        // Loads each standard font once, by its index in getFontNames.
        for (int i = 0; i < fonts.getFontNames().length; i++)
            fonts.checkLoaded(i);
    }
}
