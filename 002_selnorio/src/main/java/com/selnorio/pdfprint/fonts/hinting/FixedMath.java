package com.selnorio.pdfprint.fonts.hinting;

/**
 * Fixed-point values of the hinting parameters: 2.30 numbers (HintingParams.FIXED_UNIT is 1)
 * and 2.14 numbers (HintingParams.SHORT_FIXED_UNIT is 1).
 */
public final class FixedMath {

    private FixedMath() {
    }

    /** a 2.30 value as a double */
    public static double fixedToDouble(int value) {
        // A 2.30 value covers -2 up to just under 2.
        return value / (double) HintingParams.FIXED_UNIT;
    }

    /** a 2.14 value as a double */
    public static double halfToDouble(int value) {
        return value / (double) HintingParams.SHORT_FIXED_UNIT;
    }

    /** a double as a 2.30 value */
    public static int toFixed(double value) {
        // The value must lie in [-2, 2); the long from Math.round is cut to int.
        return (int) Math.round(value * HintingParams.FIXED_UNIT);
    }
}
