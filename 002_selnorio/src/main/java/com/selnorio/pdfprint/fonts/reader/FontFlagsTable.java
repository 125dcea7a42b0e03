package com.selnorio.pdfprint.fonts.reader;

import com.selnorio.pdfprint.fonts.Glyph;
import com.selnorio.pdfprint.fonts.PathSink;
import com.selnorio.pdfprint.fonts.cff.CffFont;

/**
 * The CFF table of an OpenType font: when present, the glyph outlines come from it and not
 * from the glyf table.
 */
public class FontFlagsTable extends FontReaderBase {

    private CffFont outlines;

    public FontFlagsTable(TableDataReader tables, boolean symbolic) {
        // A start of 0 means the font has no such table, and outlines stays null.
        int start = tables.selectTable(10);
        if (start != 0) {
            byte[] cff = new byte[tables.getTableSize(10)];
            // The CFF bytes are copied into their own array for CffFont.
            System.arraycopy(tables.getData(), start, cff, 0, cff.length);
            outlines = new CffFont(cff);
        }
    }

    public boolean usesCustomGlyphs() {
        return outlines != null;
    }

    /**
     * the glyph from the CFF outlines
     *
     * @param sink receives the outline
     * @param glyphName the glyph name
     * @param transform not used
     * @param glyphIndex the glyph number
     * @param unicode not used
     * @param size not used
     * @return the glyph, null if the CFF table has no such glyph
     */
    public Glyph getGlyph(PathSink sink, String glyphName, float[][] transform, int glyphIndex, String unicode,
                          float size) {
        // Call only when usesCustomGlyphs() is true; outlines is null otherwise.
        if (!outlines.writeGlyph(null, glyphIndex, sink))
            return null;
        return sink.buildShape();
    }
}
