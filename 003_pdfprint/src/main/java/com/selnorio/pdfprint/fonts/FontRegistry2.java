package com.selnorio.pdfprint.fonts;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The system font manager: finds an installed Java font by family name.
 */
public class FontRegistry2 {

    /** installed family names by lower-case name without spaces */
    private final Map families = new HashMap();

    public FontRegistry2() {
        String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(Locale.ENGLISH);
        // A later family with the same key replaces an earlier one.
        for (int i = 0; i < names.length; i++)
            families.put(key(names[i]), names[i]);
    }

    private static String key(String name) {
        // Lower-cases the name and drops spaces and hyphens, so "Times New Roman" and
        // "times-newroman" both give "timesnewroman".
        return name.toLowerCase(Locale.ENGLISH).replace(" ", "").replace("-", "");
    }

    /**
     * the installed font of that family
     *
     * @param family the family name, spaces and hyphens ignored
     * @param style Font.PLAIN, BOLD, ITALIC
     * @return the font at size 1, null if no such family is installed
     */
    public Font getFont(String family, int style) {
        String name = (String) families.get(key(family));
        return name == null ? null : new Font(name, style, 1);
    }
}
