/*
 * Reads a Bitmap's pixels one at a time, moving right along the row that seek chose, and returns 0
 * for any position outside the bitmap.
 */
package com.selnorio.decoder.image;

/**
 * 在位图的一行中逐个读取像素，越界时返回0。
 */
public class PixelCursor {
    public PixelCursor(Bitmap group4Image){
        this.owner = group4Image;
        rowLimit = owner.getHeight();
        colLimit = owner.getWidth();
    }

    private Bitmap owner;

    private int rowLimit;
    private int colLimit;

    private int row;
    private int col;
    private int count;
    private int step;

    public void seek(int x, int y) {
        col = x;
        row = y;
        this.count = 0;
    }

    /**
     * A negative col still advances and yields 0: after seek(-2, y), two calls return 0 and the
     * third reads pixel (0, y).
     */
    public int next() {
        if (row < 0 || row >= rowLimit || col >= colLimit) {
            return 0;
        }
        if (col < 0) {
            col++;
            return 0;
        }

        int v = owner.getPixel(col, row);
        col++;
        return v;
    }
}
