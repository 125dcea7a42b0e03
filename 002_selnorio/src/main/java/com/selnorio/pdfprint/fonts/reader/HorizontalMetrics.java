/*
 * Reads table 6 into per-glyph advance widths and left side bearings, with both arrays sized by
 * the glyph count. The constructor fills both arrays in one pass over the reader. The getters only
 * index those arrays, so any glyph that was never read keeps 0.
 */
package com.selnorio.pdfprint.fonts.reader;

import com.selnorio.common.utils.AtDebug;

/**
 * extract useful data of the horizontal metric table
 */
public class HorizontalMetrics extends FontReaderBase {

    private float unitsPerEm;

    private int[] advanceWidths;

    private short[] leftSideBearings;

    /**
     * read from the table
     */
    public HorizontalMetrics(final TableDataReader tables, final int numGlyphs, int hmetrics,
                             final int unitsPerEm) {

        this.unitsPerEm = unitsPerEm;

        // A negative metric count is used as its magnitude, so -4 reads 4 full entries.
        if (hmetrics < 0)
            hmetrics = -hmetrics;

        //initialise the reader so we can access the fonts
        final int tableLength = tables.selectTable(6);

        // If the font declares more full metrics than glyphs, this goes negative and nothing is
        // read, leaving both arrays zeroed.
        final int nGlyphs = numGlyphs - hmetrics;

        advanceWidths = new int[numGlyphs];
        leftSideBearings = new short[numGlyphs];

        int advance = 0;

        //skip table if not found
        if (tableLength == 0)
            AtDebug.debug(7, "WARNING: HMTX table not found.");
        else if (nGlyphs < 0)
            AtDebug.debug(7, "Warning: Invalid HMTX table.");
        else {

            int i = 0;
            for (i = 0; i < hmetrics; i++) {
                advance = tables.readUInt16();

                advanceWidths[i] = advance;

                leftSideBearings[i] = tables.readInt16();
            }

            // Bytes left after the 4-byte pairs hold 2-byte bearings. For 10 glyphs, 4 metrics and
            // table size 28, this gives 4 + (28-16)/2 = 10, capped at the array length.
            final int leftIdx = Math.min(i + (tables.getTableSize(6) - (i * 4)) / 2, advanceWidths.length);

            // remaining glyphs reuse the last advance width
            for (int n = i; n < leftIdx; n++) {
                advanceWidths[n] = advance;

                leftSideBearings[n] = tables.readShort();
            }

        }
    }

    /**
     * method to fetch values
     */
    public short getLeftSideBearing(final int i) {
        short l;

        if (i < advanceWidths.length) {
            l = leftSideBearings[i];
        } else if (leftSideBearings == null) {
            l = 0;
        } else {
            // Indices past the arrays fold back by the array length, and those outside that second
            // range yield 0.
            final int ii = i - advanceWidths.length;
            if (ii < 0 || ii >= advanceWidths.length) {
                l = 0;
            } else
                l = leftSideBearings[i - advanceWidths.length];
        }
        return l;
    }

    /**
     * method to fetch values
     */
    public float getWidth(final int i) {
        final short lsb = getLeftSideBearing(i);
        // Scales to the em square: advance 1200, bearing 100 and 1000 units give 1.1. An index
        // outside the array throws.
        return (advanceWidths[i] - lsb) / unitsPerEm;
    }

    public float getScaledAdvance(final int i) {
        return advanceWidths[i] / unitsPerEm;
    }

    public float getAdvance(final int i) {
        return advanceWidths[i];
    }

}
