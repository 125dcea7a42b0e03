/*
 * Reads big-endian values from an int array, one byte per element masked to 0..255, and moves one
 * shared cursor forward with every read.
 */
package com.selnorio.pdfprint.fonts.reader;

public class FontByteReader {

    private int[] data;
    private int position = 0;

    public FontByteReader(int[] data) {
        this.data = data;
    }


    public int readByte() {
        return data[position++] & 0xFF;
    }

    public int readInt() {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result = (result << 8) + (data[position++] & 0xFF);
        }
        return result;
    }

    public int readShort() {
        int result = ((data[position] & 0xFF) << 8) + (data[position + 1] & 0xFF);
        position += 2;
        return result;
    }

    public double readFixed() {
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result = (result << 8) + (data[position++] & 0xFF);
        }
        // Treats the 32-bit value as 26.6 fixed point, so 0x000000A0 gives 2 + 32/64 = 2.5.
        return (result >> 6) + ((result & 0x3F) / 64.0f);
    }
}
