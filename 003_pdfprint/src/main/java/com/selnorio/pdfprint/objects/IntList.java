/*
 * Stores ints in an array that set grows on demand, doubling it or widening it to the index when a
 * write falls past the end. size is one past the highest index written, so writing index 9 into an
 * empty list makes size 10 and leaves slots 0 to 8 at 0.
 */
package com.selnorio.pdfprint.objects;

import java.io.Serializable;

/**
 * Growable int array.
 */
public class IntList implements Serializable {

    private int size = 0;

    private int[] items;

    public IntList() {
        this(25);
    }

    public IntList(int initialCapacity) {
        items = new int[Math.max(1, initialCapacity)];
    }

    public final void add(int value) {
        set(value, size);
    }

    public final void append(int value) {
        add(value);
    }

    /** The item at the index; 0 past the items set. */
    public final int get(int index) {
        return index < items.length ? items[index] : 0;
    }

    public final int elementAt(int index) {
        return get(index);
    }

    /** Sets the value at the index, growing the list to hold it. */
    public final void set(int value, int index) {
        if (index >= items.length) {
            // Doubling keeps repeated add calls cheap, and index + 1 wins on a far jump: length 25
            // with index 80 gives 81.
            int[] grown = new int[Math.max(index + 1, items.length * 2)];
            System.arraycopy(items, 0, grown, 0, items.length);
            items = grown;
        }
        items[index] = value;
        if (index >= size) {
            size = index + 1;
        }
    }

    public final void setElementAt(int value, int index) {
        set(value, index);
    }

    public final int size() {
        return size;
    }

    public final void clear() {
        items = new int[items.length];
        size = 0;
    }
}
