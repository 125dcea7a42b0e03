package com.selnorio.pdfprint.fonts.reader;

/**
 * extract useful values of the OS2 table
 */
public class Os2Table extends FontReaderBase {

    private int version = 0;

    private int weightClass = 0, widthClass = 0;

    private int maxCompositePoints = 0;

    private int maxCompositeContours = 0;
    private int maxZones = 0;

    private int typoAscender = 0;
    private int typoDescender = 0;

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

        if (tableLength != 0) {
            tables.readFixed();

            version = tables.readUInt16();
            weightClass = tables.readUInt16();
            widthClass = tables.readUInt16();
            maxCompositePoints = tables.readUInt16();
            maxCompositeContours = tables.readUInt16();
            maxZones = tables.readUInt16();
            typoAscender = tables.readUInt16();
            typoDescender = tables.readUInt16();

            maxFunctionDefs = tables.readUInt16();
            maxInstructionDefs = tables.readUInt16();
            maxStackElements = tables.readUInt16();
            maxSizeOfInstructions = tables.readUInt16();
            maxComponentElements = tables.readUInt16();
            maxComponentDepth = tables.readUInt16();
        }
    }

    public int getVersion() {
        return version;
    }


    public int getWeightClass() {
        return weightClass;
    }

    public int getWidthClass() {
        return widthClass;
    }

    public int getTypoDescender() {
        return typoDescender;
    }

    public int getTypoAscender() {
        return typoAscender;
    }
}
