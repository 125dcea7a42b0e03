package com.selnorio.pdfprint.fonts;

import java.awt.Font;
import java.util.Hashtable;
import java.util.Map;

/**
 * The standard 14 fonts of PDF, the font files that usually carry them and the Java fonts that
 * stand in for them when a font is not embedded; also the substitution tables the applets fill.
 */
public class StandardFonts {

    private static StandardFonts instance;

    /**
     * FONT_NAMES, FILE_NAMES and JAVA_FONT_NAMES are parallel. Each holds three families of four
     * styles (plain, bold, italic, bold italic), then Symbol and ZapfDingbats, and getStandardName
     * relies on this order.
     */
    private static final String[] FONT_NAMES = {"Helvetica", "Helvetica-Bold", "Helvetica-Oblique",
            "Helvetica-BoldOblique", "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic", "Courier",
            "Courier-Bold", "Courier-Oblique", "Courier-BoldOblique", "Symbol", "ZapfDingbats"};

    private static final String[] FILE_NAMES = {"arial", "arialbd", "ariali", "arialbi", "times", "timesbd",
            "timesi", "timesbi", "cour", "courbd", "couri", "courbi", "symbol", "zapfdingbats"};

    /** ZapfDingbats stands in as the URW font that has its glyphs at its codes (Java gives Dialog without it) */
    private static final String[] JAVA_FONT_NAMES = {"SansSerif", "SansSerif", "SansSerif", "SansSerif", "Serif",
            "Serif", "Serif", "Serif", "Monospaced", "Monospaced", "Monospaced", "Monospaced", "Serif", "D050000L"};

    private static final int[] STYLES = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};

    private final Font[] javaFonts = new Font[FONT_NAMES.length];

    /**
     * These maps are handed out live. Hashtable takes no null key or value, so a put with null
     * throws.
     */
    private final Map javaFontList = new Hashtable();

    private final Map substitutionTable = new Hashtable();

    private final Map substitutionLocation = new Hashtable();

    private final Map substitutionAliasTable = new Hashtable();

    /** the installed fonts, read when first needed */
    private FontRegistry2 fontManager;

    /**
     * Built on the first call; the class lock makes it a single instance.
     */
    public static synchronized StandardFonts getInstance() {
        if (instance == null)
            instance = new StandardFonts();
        return instance;
    }

    public String[] getFontNames() {
        return FONT_NAMES;
    }

    public String[] getFileNames() {
        return FILE_NAMES;
    }

    public String[] getJavaFontNames() {
        return JAVA_FONT_NAMES;
    }

    /** names of the fonts known to stand in for others */
    public Map getJavaFontList() {
        return javaFontList;
    }

    /** load the Java font standing in for standard font i */
    public synchronized void checkLoaded(int i) {
        if (i >= 0 && i < javaFonts.length && javaFonts[i] == null)
            javaFonts[i] = new Font(JAVA_FONT_NAMES[i], i < 12 ? STYLES[i % 4] : Font.PLAIN, 1);
    }

    public void putSubstitutionTable(Object fontName, Object info) {
        substitutionTable.put(fontName, info);
    }

    public Map getSubstitutionTable() {
        return substitutionTable;
    }

    public void putSubstitutionLocation(Object fontName, Object location) {
        substitutionLocation.put(fontName, location);
    }

    public Map getSubstitutionLocation() {
        return substitutionLocation;
    }

    public void putSubstitutionAliasTable(Object fontName, Object alias) {
        substitutionAliasTable.put(fontName, alias);
    }

    public Map getSubstitutionAliasTable() {
        return substitutionAliasTable;
    }

    /** the name without subset prefix ("ABCDEF+") */
    private static String baseName(String fontName) {
        // A subset prefix counts only when '+' is the seventh character: "ABCDEF+Arial" gives
        // "Arial", while "AB+Arial" is kept as it is.
        return fontName.indexOf('+') == 6 ? fontName.substring(7) : fontName;
    }

    public boolean isSymbolFont(String fontName) {
        return fontName.indexOf("Symbol") >= 0 || fontName.indexOf("Dingbats") >= 0;
    }

    /**
     * the standard 14 name a font name stands for: the name itself, or for the usual other
     * names of these fonts (Arial, TimesNewRoman, CourierNew, with ",Bold" style suffixes) the
     * matching standard font; null if none
     */
    public String getStandardName(String fontName) {
        String name = baseName(fontName);
        for (int i = 0; i < FONT_NAMES.length; i++)
            if (FONT_NAMES[i].equals(name))
                return name;
        String lower = name.toLowerCase();
        // Bold adds 1, and italic or oblique adds 2, to the family base. "Arial,BoldItalic" gives
        // 0 + 3, Helvetica-BoldOblique, and "TimesNewRoman,Italic" gives 4 + 2, Times-Italic.
        int style = (lower.indexOf("bold") >= 0 ? 1 : 0) + (lower.indexOf("italic") >= 0 || lower.indexOf("oblique") >= 0 ? 2 : 0);
        if (lower.startsWith("arial"))
            return FONT_NAMES[style];
        if (lower.startsWith("times"))
            return FONT_NAMES[4 + style];
        if (lower.startsWith("courier"))
            return FONT_NAMES[8 + style];
        return null;
    }

    /**
     * the Java font standing in for a font that is not embedded: the one of its standard font,
     * an installed font of that name, or the default font, in the style its name tells
     */
    public synchronized Font getJavaFont(String fontName, String defaultFontName) {
        if (fontName == null)
            return new Font(defaultFontName, Font.PLAIN, 1);
        String standard = getStandardName(fontName);
        for (int i = 0; i < FONT_NAMES.length; i++) {
            if (FONT_NAMES[i].equals(standard)) {
                checkLoaded(i);
                return javaFonts[i];
            }
        }
        String name = baseName(fontName);
        String lower = name.toLowerCase();
        // Unlike in getStandardName, "black" also counts as bold here.
        int style = (lower.indexOf("bold") >= 0 || lower.indexOf("black") >= 0 ? Font.BOLD : Font.PLAIN)
                | (lower.indexOf("italic") >= 0 || lower.indexOf("oblique") >= 0 ? Font.ITALIC : Font.PLAIN);
        if (fontManager == null)
            fontManager = new FontRegistry2();
        // The family is the name up to the first comma, else up to the first hyphen, so
        // "Garamond-BoldItalic" is looked up as "Garamond". A name starting with the separator is
        // looked up whole.
        int cut = name.indexOf(',') >= 0 ? name.indexOf(',') : name.indexOf('-');
        Font font = fontManager.getFont(cut > 0 ? name.substring(0, cut) : name, style);
        return font != null ? font : new Font(defaultFontName, style, 1);
    }
}
