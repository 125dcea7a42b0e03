/*
 * Marks a page break that takes no width or height; newInstance makes a fresh break without
 * carrying over the value.
 */
package com.selnorio.print;

/** A page break. */
public class u extends ElementDescriptor {

    public float getWidth() {
        return 0;
    }

    public float getHeight() {
        return 0;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ElementDescriptor newInstance() {
        return new u();
    }
}
