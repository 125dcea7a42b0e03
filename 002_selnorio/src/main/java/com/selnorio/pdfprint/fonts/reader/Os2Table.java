/*
 * Reads the glyph count and the font's maximum-profile limits from table 1, field by field after a
 * leading 32-bit fixed value. When the table is absent, every field stays 0. TrueTypeFont sizes
 * its loca, glyph and metric tables from the count returned here.
 */
package com.selnorio.pdfprint.fonts.reader;

/**
 * extract useful values of the maxp table
 */
public class Os2Table extends FontReaderBase {

    private int numGlyphs = 0;

    private int maxPoints = 0, maxContours = 0;

    private int maxCompositePoints = 0;

    private int maxCompositeContours = 0;
    private int maxZones = 0;

    private int maxTwilightPoints = 0;
    private int maxStorage = 0;

    private int maxFunctionDefs = 0;
    private int maxInstructionDefs = 0;
    private int maxStackElements = 0;
    private int maxSizeOfInstructions = 0;
    private int maxComponentElements = 0;
    private int maxComponentDepth = 0;


    /**
     * read from the table
     */
    public Os2Table(final TableDataReader tables) {

        //initialise the reader so we can access the fonts
        int tableLength = tables.selectTable(1);

        // A zero length means the table is missing, so numGlyphs stays 0 and HorizontalMetrics
        // allocates empty arrays.
        if (tableLength != 0) {
            // The leading fixed value is read only to advance the reader. Each following
            // readUInt16 takes the next 2 bytes, so this order must match the table layout.
            tables.readFixed();

            // The field is unsigned 16-bit, so the count lies in 0 to 65535.
            numGlyphs = tables.readUInt16();
            maxPoints = tables.readUInt16();
            maxContours = tables.readUInt16();
            maxCompositePoints = tables.readUInt16();
            maxCompositeContours = tables.readUInt16();
            maxZones = tables.readUInt16();
            maxTwilightPoints = tables.readUInt16();
            maxStorage = tables.readUInt16();

            maxFunctionDefs = tables.readUInt16();
            maxInstructionDefs = tables.readUInt16();
            maxStackElements = tables.readUInt16();
            maxSizeOfInstructions = tables.readUInt16();
            maxComponentElements = tables.readUInt16();
            maxComponentDepth = tables.readUInt16();
        }
    }

    public int getNumGlyphs() {
        return numGlyphs;
    }


    public int getMaxPoints() {
        return maxPoints;
    }

    public int getMaxContours() {
        return maxContours;
    }

    public int getMaxStorage() {
        return maxStorage;
    }

    public int getMaxTwilightPoints() {
        return maxTwilightPoints;
    }
}
