package com.selnorio.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A cell showing an icon and a text, for list and tree renderers; a selected cell is painted on
 * the selection background.
 */
public class StringCellRenderer extends JLabel {

    private boolean selected;
    private Color selectionBackground;

    /** The horizontal alignment of the icon and text, one of the SwingConstants. */
    public void setAlignment(int alignment) {
        setHorizontalAlignment(alignment);
    }

    /** The space kept free around the icon and text. */
    public void setInsets(Insets insets) {
        // Replaces any border set before. insets must not be null.
        setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectionBackground(Color selectionBackground) {
        this.selectionBackground = selectionBackground;
    }

    protected void paintComponent(Graphics g) {
        // A JLabel is not opaque by default and would paint no background, so it is filled here.
        // The selection colour is used only once one has been set.
        g.setColor(selected && selectionBackground != null ? selectionBackground : getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        // The icon and text are painted over the fill.
        super.paintComponent(g);
    }
}
