package com.selnorio.pdfprint.objects;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 *  Predictor Input Stream.
 */
public class PredictorInputStream{


    /** True if we've reached the end of the data */
    private boolean endOfData = false;


    /** The predictor algorithm */
    private int predictor;
    /** The number of colours */
    private int colors;
    private int bitsPerComponent;
    private int bitsPerRow;


    /** The previously decoded row */
    private byte[] previousRow;
    /** The decoded row */
    private byte[] currentRow;
    /** The decode position within currentRow */
    private int rowPos;
    /** The number of bytes per pixel */
    private int bytesPerPixel;
    /** The number of bytes in each row, including bytesPerPixel leading bytes */
    private int rowSize;

    ByteArrayInputStream input;
    /**
     * Create a new predictor decoder using the supplied parameters
     *
     * @param input       The underlying data stream
     * @param predictor   The predictor algorithm
     * @param params      The decode params READ-ONLY
     */
    public PredictorInputStream(ByteArrayInputStream input, int predictor, Map params) {

        this.predictor = predictor;
        this.input=input;

        colors = 1;
        String colangs = (String) params.get("Colors");
        if (colangs != null){
            colors = Integer.parseInt(colangs);

        }

        bitsPerComponent=8;
        String bitspcang = (String) params.get("BitsPerComponent");
        if(bitspcang != null){
            bitsPerComponent = Integer.parseInt(bitspcang);
        }

        int columns = 1;
        String colsstr = (String) params.get("Columns");
        if (colsstr != null)
            columns = Integer.parseInt(colsstr);

        // Computed in long so large parameters cannot overflow before the check, e.g. 3 colours, 8
        // bits and 100 columns give 3 and 300.
        long pixelBytes = ((((long) colors * bitsPerComponent) + 7) / 8);
        long rowBytes = ((((long) columns * colors * bitsPerComponent) + 7) / 8);
        int available = input.available();
        // When the data cannot hold a single pixel or row, the stream starts at end of data with
        // empty rows.
        if (colors < 1 || bitsPerComponent < 1 || columns < 0
                || pixelBytes > available || rowBytes > available) {
            // the data cannot hold a single row
            endOfData = true;
            currentRow = new byte[0];
            previousRow = new byte[0];
            return;
        }

        bytesPerPixel = (((colors * bitsPerComponent) + 7) / 8);
        // The leading bytesPerPixel bytes are never written, so they stay zero and serve as the
        // left neighbour of the first pixel, e.g. 300 + 3 = 303.
        rowSize = ((((columns * colors * bitsPerComponent) + 7) / 8) + bytesPerPixel);

        currentRow = new byte[rowSize];
        previousRow = new byte[currentRow.length];
        // The first row is decoded here so reads can be served at once. previousRow starts all
        // zero, acting as the row above the first.
        decodeRow();

    }

    /**
     * Create a new predictor decoder over any stream; its bytes are read into memory first.
     */
    public PredictorInputStream(InputStream input, int predictor, Map params) throws IOException {
        this(new ByteArrayInputStream(input.readAllBytes()), predictor, params);
    }

    /**
     * Decode the next row block
     */
    private void decodeRow(){
        byte[] row;

        // swap the buffers; the last decoded row becomes the previous row
        byte[] tempRow;
        // Swapping the two arrays reuses them and avoids allocating a buffer per row.
        tempRow=previousRow;
        previousRow=currentRow;
        currentRow=tempRow;

        row = currentRow;

        byte[] prev = previousRow;
        // Reading starts after the leading bytes, so callers never receive them.
        rowPos = bytesPerPixel;
        int ftype = predictor;
        if (ftype >= 10) {
            // PNG predictors: each row carries its own filter type byte
            ftype =input.read();
            if (ftype == -1) {
                endOfData = true;
                return;
            }
            ftype += 10;
        }
        // Read the row
        int offset = 0;
        int bufferOffset = offset + bytesPerPixel;
        int readIn;
        int bytesLeft = rowSize - bufferOffset;
        // Repeats until the row is full. A short final row sets end of data and is never returned.
        while (bufferOffset < rowSize) {
            readIn = input.read(row, bufferOffset, bytesLeft);
            if (readIn == -1) {
                endOfData = true;
                return;
            }
            bufferOffset += readIn;
            bytesLeft -= readIn;
        }
        offset = 0;
        int length = rowSize;
        // This equals bytesPerPixel: the distance back to the same byte of the left pixel.
        int bytesPerComponent = (colors * bitsPerComponent + 7) / 8;
        for (int i = offset + bytesPerPixel; i < length; i++) {
            int x = row[i] & 0xFF;
            int a, b, c;
            switch (ftype) {
                case 14:// Paeth
                {
                    a = row[i - bytesPerComponent] & 0xFF;
                    b = prev[i] & 0xFF;
                    c = prev[i - bytesPerComponent] & 0xFF;

                    int pa = b - c;
                    int pb = a - c;
                    int pc = pa + pb;

                    pa = Math.abs(pa);
                    pb = Math.abs(pb);
                    pc = Math.abs(pc);

                    int nearest;
                    if (pa <= pb && pa <= pc)
                        nearest = a;
                    else if (pb <= pc)
                        nearest = b;
                    else
                        nearest = c;

                    // The byte cast keeps the sum modulo 256, as the filters require.
                    row[i] = (byte) (x + nearest);
                    break;

                }
            case 2:// decoded like Sub
            case 11:// Sub
                    a = row[i - bytesPerComponent];
                    row[i] = (byte) (x + a);
                    break;

            case 12:// Up
                    b =  prev[i];
                    row[i] = (byte) (x + b);
                    break;

            case 13:// Average
                    a = row[i - bytesPerComponent] & 0xFF;
                    b =prev[i] & 0xFF;
                    row[i] = (byte) (x + ((a + b) / 2));
                    break;
            }

        }

    }

    public int readBytes(byte[] b,int off,final int len) throws IOException {
        if (endOfData) {
            return -1;
        } else {
            if (rowPos == rowSize) {
                decodeRow();
                // Once decodeRow has hit end of data, this call returns -1.
                return readBytes(b, off, len);
            } else {
                // A single call returns at most the rest of the current row, so it may return
                // fewer than len bytes.
                int amount = Math.min(len, rowSize - rowPos);
                System.arraycopy(currentRow, rowPos, b, off, amount);
                rowPos += amount;
                return amount;
            }
        }
    }

    public int readByte() throws IOException{
        int rv;
        if (endOfData)
            rv = -1;
        else {
            if (rowPos >= rowSize) {
                decodeRow();
                return readByte();
            } else {
                rv = currentRow[rowPos++] & 0xFF;
            }
        }
       
        return rv;
    }
}
