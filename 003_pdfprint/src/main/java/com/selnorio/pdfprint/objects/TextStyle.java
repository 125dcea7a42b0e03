package com.selnorio.pdfprint.objects;

/**
 * The font a styled text entry is set in, by id and by name.
 */
public class TextStyle {

    /**
     * Fixed at construction; the class has no setters.
     */
    private int fontId;
    private String fontName;

    public TextStyle(int fontId, String fontName) {
        this.fontId = fontId;
        this.fontName = fontName;
    }

    public int getFontId() {
        return fontId;
    }

    public String getFontName() {
        return fontName;
    }
}
