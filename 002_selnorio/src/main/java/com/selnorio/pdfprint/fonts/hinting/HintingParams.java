/*
 * Holds public, mutable tuning fields and uses them to snap coordinates to a grid and to scale a
 * vector packed into one int. quantize decodes flags into a grid size, a grid offset and a
 * rounding phase, and quantizeFixed runs it on fixed-point values through FixedMath. scaleVector
 * unpacks position with splitPair and divides it by its dotPair product with matrix.
 */
package com.selnorio.pdfprint.fonts.hinting;

import java.io.Serializable;

public class HintingParams implements Cloneable, Serializable {

    /**
     * Default for position, matrix and offset; splitPair reads it as {16384, 0}, so the high half
     * equals SHORT_FIXED_UNIT.
     */
    public static final int FIXED_UNIT = 1 << 30;

    public static final int SHORT_FIXED_UNIT = 1 << 14;

    /**
     * In quantize this gives a one-unit grid, a half-grid offset and phase 8, so coord 2.3 snaps
     * to 2.5.
     */
    public static final int ALT_FLAGS = 0x68;

    /**
     * In quantize this gives a one-unit grid, no offset and phase 8, so 2.3 snaps to 2 and 2.5
     * snaps to 3.
     */
    public static final int DEFAULT_FLAGS = 0x48;

    public static final int BYTE_BITS = 8;

    public static final int DEFAULT_MODE = 0x44;

    public static final int MODE_64 = 0x40;

    /**
     * quantize returns its input unchanged for this value.
     */
    public static final int NO_FLAGS = -1;

    public boolean enabled = true;

    public int phaseMode = DEFAULT_MODE;

    public int bitDepth = 9;

    public int order = 3;

    public int position = FIXED_UNIT;

    public int matrix = FIXED_UNIT;

    public int offset = FIXED_UNIT;

    public int extraOffset = 0;

    public int zoom = 1;

    public int gain = 1;

    public int flags = DEFAULT_FLAGS;

    public double unit = 1d;

    public int rotation = 0;

    public int skew = 0;

    public int dx = 0;

    public int dy = 0;

    public int offsetX = 0;

    public int scaleX = 1;

    public int scaleY = 1;

    public int scaleZ = 1;

    public Object clone() throws CloneNotSupportedException {
        // Every field is primitive, so the copy shares no state with the original.
        Object obj = super.clone();
        return obj;
    }

    /**
     * Snaps coord to points offset + k*grid. Phases other than 0 shift the rounding point by
     * (phase - 4)/8 of a grid, so phase 4 truncates toward zero and phase 8 rounds halves away
     * from zero. The loops move one grid at a time.
     */
    public double quantize(double coord) {
        if (flags == NO_FLAGS) {
            return coord;
        }
        double x = coord;
        int ix = x > 0 ? 1 : 0;
        double grid = unit;
        int mode = (flags >> 6) & 3;
        if (mode == 0) {
            grid /= 2.0f;
        } else if (mode == 1) {
            // grid stays at one unit
        } else {
            grid *= 2.0f;
        }
        double offset = 0.0f;
        mode = (flags >> 4) & 3;
        if (mode == 0) {
            offset = 0.0f;
        } else if (mode == 1) {
            offset = grid / 4.0f;
        } else if (mode == 2) {
            offset = grid / 2.0f;
        } else {
            offset = (3 * grid) / 4.0f;
        }
        int phase = flags & 0xf;

        if (phase == 0) {
            // Phase 0 steps from the offset to the first grid point at or above coord, so it
            // rounds upward.
            for (x = offset; x - grid >= coord; x -= grid) ;
            for (; x < coord; x += grid) ;
            return x;
        }
        int i = phase - 4;
        double thr = ((grid * i) / 8.0f);
        double y = x - offset;
        double snapped = 0.0f;
        // step from zero in whole grid units up to the threshold-adjusted distance
        if (y > 0) {
            double limit = y + thr;
            for (; snapped + grid <= limit; snapped += grid) ;
        } else {
            double limit = y - thr;
            for (; snapped - grid >= limit; snapped -= grid) ;
        }
        x = snapped + offset;
        // Keeps the sign of coord. A positive coord that snapped below zero becomes offset % grid,
        // and a zero or negative coord that snapped above zero is moved into (-grid, 0].
        if (ix != 0 && x < 0) {
            x = offset % grid;
        }
        if (ix == 0 && x > 0) {
            x = (offset - (10 * grid)) % grid;
        }
        return x;
    }

    public int quantizeFixed(int in) {
        int out = FixedMath.toFixed(quantize(FixedMath.fixedToDouble(in)));
        return out;
    }

    // scales the position vector by tsc1 over its dot product with the matrix; zero gives {0, 0}
    public int[] scaleVector(int tsc1) {
        double len = 0.0f;

        int[] cord;
        if (tsc1 == 0) {
            cord = new int[]{0, 0};
        } else {
            cord = splitPair(position);
            cord[0] = FixedMath.toFixed(FixedMath.halfToDouble(cord[0]));
            cord[1] = FixedMath.toFixed(FixedMath.halfToDouble(cord[1]));

            len = FixedMath.fixedToDouble(dotPair(matrix, cord[0], cord[1]));
            if (len != 0.0f) {
                double target = FixedMath.fixedToDouble(tsc1);
                cord[0] = (int) (cord[0] * target / len);
                cord[1] = (int) (cord[1] * target / len);
            } else {
                cord[0] = 0;
                cord[1] = 0;
            }
        }
        return cord;
    }

    //split the pair into components via shifts
    static int[] splitPair(int pair) {
        // Both halves are sign-extended, so 0x0001FFFF gives {1, -1}.
        double x = pair >> 16;
        double y = ((pair << 16) >> 16);
        int okX = (int) x;
        int okY = (int) y;
        return new int[]{okX, okY};
    }

    //join two 16-bit components into a pair via shifts
    static int joinPair(int x, int y) {
        double okX = x;
        double okY = y;
        // Only the low 16 bits of each value are kept, so joinPair(1, -1) is 0x0001FFFF, and
        // splitPair undoes it for values in -32768..32767.
        double ret = ((((int) okX) & 0xFFFF) << 16) + (((int) okY) & 0xFFFF);
        int temp = (int) ret;
        return temp;
    }

    //dot product of the vector represented as a pair with (x, y)
    static int dotPair(int pairA, int x, int y) {
        int[] pair = splitPair(pairA);

        int result = FixedMath.toFixed(FixedMath.halfToDouble(pair[0]) * (FixedMath.fixedToDouble(x))
                + FixedMath.halfToDouble(pair[1]) * (FixedMath.fixedToDouble(y)));
        return result;
    }

    /**
     * Leaves enabled, bitDepth, order, extraOffset, gain, unit, rotation, skew, dx, dy and offsetX
     * unchanged.
     */
    public void reset() {
        scaleX = 1;
        scaleY = 1;
        scaleZ = 1;
        matrix = FIXED_UNIT;
        offset = FIXED_UNIT;
        position = FIXED_UNIT;
        flags = DEFAULT_FLAGS;
        zoom = 1;
        phaseMode = DEFAULT_MODE;
    }
}
