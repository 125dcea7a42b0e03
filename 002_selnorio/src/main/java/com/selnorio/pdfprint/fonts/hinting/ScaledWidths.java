/*
 * Loads the 16-bit values of table 9 through TableDataReader and keeps a parallel array of their
 * scaled, rounded integers. Until setScale runs, getValue returns 0 for every index.
 */
package com.selnorio.pdfprint.fonts.hinting;

import com.selnorio.pdfprint.fonts.reader.FontReaderBase;
import com.selnorio.pdfprint.fonts.reader.TableDataReader;

//
//Raw short values of table 9 and their scaled integer values
//
public class ScaledWidths extends FontReaderBase {

    short[] rawValues;
    int[] scaledValues;

    double scale;

    public ScaledWidths(TableDataReader read) {
        if (read.hasTable(9) != 0) {
            // The table length is in bytes, two per short. An absent table leaves both arrays
            // empty.
            int len = read.tableLength(9) / 2;
            rawValues = new short[len];
            scaledValues = new int[len];
            int i = 0;
            while (i < len) {
                rawValues[i] = read.readShortValue();
                i++;
            }
        } else {
            rawValues = new short[0];
            scaledValues = new int[0];
        }
    }

    public void setScale(double scale) {
        this.scale = scale;
        int i = 0;
        while (i < rawValues.length) {
            // Adds 0.5 and truncates, so 2.4 becomes 2 and 2.5 becomes 3. A negative product moves
            // toward zero, so -2.6 becomes -2.
            scaledValues[i] = (int) (scale * rawValues[i] + 0.5f);
            i++;
        }
    }

    public void setValue(int index, int value) {
        // Indices at or past the end are ignored, and getValue returns 0 for them.
        if (index < scaledValues.length) {
            scaledValues[index] = value;
        }
    }

    public void setScaledValue(int index, int value) {
        value = (int) (value * scale + 0.5f);
        if (index < scaledValues.length) {
            scaledValues[index] = value;
        }
    }

    public int getValue(int index) {
        if (index < scaledValues.length) {
            return scaledValues[index];
        }
        return 0;
    }
}
