package com.selnorio.pdfprint.objects;

import java.io.Serializable;

/**
 * Growable float array.
 */
public class FloatList implements Serializable {

    int growIncrement = 25;
    int size = 0;
    int capacity = 25;

    private float[] items = new float[capacity];

    /**
     * Creates a new class
     */
    public FloatList() {
    }

    /**
     * Creates a new class
     */
    public FloatList(int initialCapacity) {
        capacity = initialCapacity;
        items = new float[capacity];
    }

    public void finalize() {
        items = null;
    }

    /**
     * Provides direct access to the backing array.
     */
    public final float[] toArray() {
        return items;
    }

    /** remove item at specified location */
    public final void removeAt(int index) {
        if (index >= 0) {
            // Shift all of the items down 1...
            for (int i = index; i < size - 1; i++) {
                items[i] = items[i + 1];
            }
            // The freed last slot is zeroed. A negative index zeroes slot 0 and still decrements
            // size.
            items[size - 1] = 0;
        } else {
            items[0] = 0;
        }

        size--;
    }

    /**
     * Determina si i dato esta en la lista.
     */
    public final boolean contains(int ref) {
        boolean foundIt = false;
        for (int i = 0; i < size; i++) {
            // The int is widened to float for the compare. Setting i past size ends the loop at
            // the first match.
            if (items[i] == ref) {
                i = size + 1;
                foundIt = true;
            }
        }

        return foundIt;
    }

    /**
     * Adiciona un item al final de la lista.
     */
    public final void add(float arrayID) {
        ensureCapacity(size);
        items[size] = arrayID;
        size++;
    }

    public final void append(float value) {
        add(value);
    }

    public final void setItems(float[] newItems) {
        items = newItems;
    }

    public final float get(int position) {
        // A read past capacity grows the array and returns 0 for the new slot.
        if (position >= capacity) {
            ensureCapacity(position);
        }
        return items[position];

    }

    public final void clear() {
        items = null;
        items = new float[capacity];
        size = 0;
    }

    public final void truncate() {
        // Keeps the array contents and capacity, so old values remain visible through get and
        // toArray.
        size = 0;
    }

    public final int getCount() {
        return size;
    }

    public final void set(float item, int index) {
        if (index >= capacity) {
            ensureCapacity(index);
        }
        items[index] = item;
    }

    /** private method to ensure the index is not larger the the capacity */
    private void ensureCapacity(int index) {
        if (index >= capacity) {

            //save original values
            int originalCapacity = capacity;

            //calculate new capacity
            capacity +=growIncrement;

            // If one step of growth is not enough, the new capacity jumps to index + growIncrement
            // + 2.
            if ((capacity) <= index)
                capacity = index +growIncrement + 2;

            //save original array
            float[] originalItems = items;

            //create a new array with the new size.
            items = new float[capacity];

            //copy the items into the new array.
            System
                    .arraycopy(originalItems, 0, items, 0, originalCapacity);

            // The growth step doubles each time (25, 50, 100 ...) until it passes 500.
            if (growIncrement < 500)
                growIncrement = growIncrement * 2;
        }
    }
}
