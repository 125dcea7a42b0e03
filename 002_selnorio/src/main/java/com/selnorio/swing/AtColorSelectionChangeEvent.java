/*
 * Carries the colour of the AtColorChooser cell that was clicked, with the chooser as its source;
 * the colour is fixed when the event is made.
 */
package com.selnorio.swing;

import java.awt.Color;
import java.util.EventObject;

/** The colour picked in an AtColorChooser. */
public class AtColorSelectionChangeEvent extends EventObject {

    private final Color newColor;

    public AtColorSelectionChangeEvent(Object source, Color newColor) {
        super(source);
        this.newColor = newColor;
    }

    public Color getNewColor() {
        return newColor;
    }
}
