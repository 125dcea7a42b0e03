package com.selnorio.pdfprint.fonts.reader;

/**
 * The hhea table: how many glyphs have their own entry in the horizontal metrics.
 */
public class HorizontalHeader extends FontReaderBase {

    private int numberOfHMetrics;

    public HorizontalHeader(TableDataReader tables) {
        if (tables.selectTable(3) != 0) {
            // numberOfHMetrics lies 34 bytes into the table; it stays 0 without an hhea table.
            tables.setPosition(tables.getPosition() + 34);
            numberOfHMetrics = tables.readUInt16();
        }
    }

    public int getNumberOfHMetrics() {
        return numberOfHMetrics;
    }
}
