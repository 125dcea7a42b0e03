package com.selnorio.swing;

import java.awt.Color;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

/** One cell of the status bar: a text with an optional icon. */
public class AtStatusCell extends JLabel {

    public AtStatusCell() {
        // The bevel draws the cell sunken. The padding of 1 and 4 pixels keeps the text clear of
        // it.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                BorderFactory.createEmptyBorder(1, 4, 1, 4)));
    }

    /** The colour of the cell's text. */
    public void setNormalLabelColor(Color color) {
        setForeground(color);
    }
}
