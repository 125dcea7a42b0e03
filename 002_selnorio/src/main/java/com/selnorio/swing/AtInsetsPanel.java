/*
 * A JPanel whose insets come from a settable field, 5 pixels on every side until changed, instead
 * of from its border.
 */
package com.selnorio.swing;

import java.awt.Insets;
import java.awt.LayoutManager;
import javax.swing.JPanel;

/** A panel with settable insets. */
public class AtInsetsPanel extends JPanel {

    private Insets insets = new Insets(5, 5, 5, 5);

    public AtInsetsPanel() {
    }

    public AtInsetsPanel(LayoutManager layout) {
        super(layout);
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

    /**
     * Layout managers read this for the space around the children, so any border's insets are
     * replaced by the field.
     */
    public Insets getInsets() {
        return insets;
    }
}
