package com.selnorio.common;

/** A text shown in a list, with the number it stands for (the zoom list's entries). */
public class KeyValueObject {

    private final String key;
    private final double value;

    public KeyValueObject(String key, double value) {
        this.key = key;
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public String toString() {
        // The list shows the key; the value is what the entry stands for.
        return key;
    }
}
