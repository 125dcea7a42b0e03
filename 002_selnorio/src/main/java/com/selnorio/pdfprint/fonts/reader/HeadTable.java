package com.selnorio.pdfprint.fonts.reader;

import com.selnorio.common.utils.AtDebug;

/**
 * extract useful data from the Head table
 * of the font
 */
public class HeadTable extends FontReaderBase {

    private int indexToLocFormat = 0;

    private float[] bounds = new float[4];

    private int unitsPerEm;

    /**
     * defaults to 1
     */
    private int flags = 1;

    /**
	  * read from the table
	  */
    public HeadTable(final TableDataReader tables) {

			//initialise the reader so we can access the fonts
			int tableLength=tables.selectTable(0);

			//skip table if not found
			if(tableLength==0)
				AtDebug.debug(9,"No head table found");
			else{

				// Skips the leading fixed-size fields up to flags.
				tables.readFixed();

				for(int ii=0;ii<3;ii++)
					tables.readFixed();

				this.flags = tables.readUInt16();

				this.unitsPerEm = tables.readUInt16();

				for(int ii=0;ii<2;ii++)
					tables.readLongDateTime();

				// Stored in head order: xMin, yMin, xMax, yMax.
				for(int ii=0;ii<4;ii++){
					bounds[ii] = tables.readFWord();
				}

				for(int ii=0;ii<3;ii++)
					tables.readUInt16();

				// This is 0 for short loca offsets and 1 for long ones. It stays 0 when there is
				// no head table.
				indexToLocFormat = tables.readUInt16();

			}
    }

    /**get value for the LocaTable*/
    public int getIndexToLocFormat() {
        return indexToLocFormat;
    }

    /**values for bounding box*/
    public float[] getBounds() {
        return bounds;
    }

    public int getUnitsPerEm(){
        return unitsPerEm;
    }

    public int getFlags() {
        return flags;
    }

}
