package com.selnorio.pdfprint.fonts.reader;

/**
 * The glyf table: the outline data of the glyphs, found through the loca offsets.
 */
public class GlyfTable extends FontReaderBase {

    private final int[] offsets;

    /**
     * Stays empty when the font has no glyf table.
     */
    private byte[] tableData = new byte[0];

    public GlyfTable(TableDataReader tables, int numGlyphs, int[] offsets) {
        this.offsets = offsets;
        int start = tables.selectTable(5);
        int length = tables.getTableSize(5);
        if (start != 0) {
            // Clamped so that a size past the end of the data copies only the bytes there.
            tableData = new byte[Math.min(length, tables.getData().length - start)];
            System.arraycopy(tables.getData(), start, tableData, 0, tableData.length);
        }
    }

    /** the start of the glyph in the table, -1 for a glyph without outline or out of range */
    public int getGlyphLocation(int glyph) {
        // Equal neighbouring offsets mean a glyph with no outline; glyph+1 must be in range for
        // that test.
        if (glyph < 0 || glyph + 1 >= offsets.length || offsets[glyph] == offsets[glyph + 1])
            return -1;
        return offsets[glyph];
    }

    public byte[] getTableData() {
        return tableData;
    }
}
