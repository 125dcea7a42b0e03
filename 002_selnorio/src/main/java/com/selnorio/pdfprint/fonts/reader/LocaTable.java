package com.selnorio.pdfprint.fonts.reader;

/**
 * The loca table: where each glyph starts in the glyf table.
 */
public class LocaTable extends FontReaderBase {

    private final int[] offsets;

    /** true when the font has no cmap table, so its glyphs go by number */
    private boolean indexedGlyphs;

    /**
     * @param tables the font
     * @param numGlyphs from the maxp table
     * @param format 0 for short offsets (halved), 1 for long ones
     */
    public LocaTable(TableDataReader tables, int numGlyphs, int format) {
        // One more offset than glyphs, as the last one marks the end of the final glyph.
        offsets = new int[numGlyphs + 1];
        if (tables.selectTable(4) != 0) {
            for (int i = 0; i <= numGlyphs; i++)
                offsets[i] = format == 0 ? tables.readUInt16() * 2 : tables.readUInt32();
        }
        // Without a loca table the offsets stay zero, so every glyph reads as having no outline.
        indexedGlyphs = tables.getTableLocation(2) == 0;
    }

    public int[] getOffsets() {
        return offsets;
    }

    public boolean hasIndexedGlyphs() {
        return indexedGlyphs;
    }
}
