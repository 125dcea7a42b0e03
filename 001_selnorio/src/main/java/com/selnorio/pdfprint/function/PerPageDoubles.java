/*
 * A growable array of doubles indexed by page.
 */
package com.selnorio.pdfprint.function;

import java.io.Serializable;

/** A double per page index; an index not set reads as 0. */
public class PerPageDoubles implements Serializable {

    private double[] items;

    public PerPageDoubles(int capacity) {
        items = new double[capacity];
    }

    public final void set(double value, int index) {
        if (index >= items.length) {
            // Capacity 4 and set at index 10 gives a new length of max(11, 8) = 11. Reads past the
            // end return 0 without growing the array.
            double[] grown = new double[Math.max(index + 1, items.length * 2)];
            System.arraycopy(items, 0, grown, 0, items.length);
            items = grown;
        }
        items[index] = value;
    }

    public final double get(int index) {
        return index < items.length ? items[index] : 0;
    }

    public final void clear() {
        // Clearing keeps the current capacity and resets every value to 0.
        items = new double[items.length];
    }
}
