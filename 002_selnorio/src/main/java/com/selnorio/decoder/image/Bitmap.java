package com.selnorio.decoder.image;

/**
 * A decoded bilevel image that a PixelCursor reads pixel by pixel.
 */
public interface Bitmap {

    /**
     * Columns run from 0 to getWidth()-1 and rows from 0 to getHeight()-1.
     */
    int getWidth();

    int getHeight();

    /**
     * The pixel at column x of row y, 0 or 1.
     */
    int getPixel(int x, int y);
}
