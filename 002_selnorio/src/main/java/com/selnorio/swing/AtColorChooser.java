/*
 * Builds a four-row grid of colour buttons and passes each click on to every registered listener,
 * in the order they were added, as an event carrying the clicked button's background colour.
 */
package com.selnorio.swing;

import com.selnorio.interfaces.AtColorSelectionChangeListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A palette of colour cells, small enough for a popup menu. A click on a cell tells the
 * listeners the cell's colour.
 */
public class AtColorChooser extends JPanel implements ActionListener {

    /** Hues across, and rows of full, darker and lighter colours under a row of greys. */
    private static final int HUES = 8;

    private final Vector listeners = new Vector();

    public AtColorChooser() {
        super(new GridLayout(4, HUES, 1, 1));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        for (int i = 0; i < HUES; i++) {
            // Greys step from black to white: i=0 gives 0, i=3 gives 109 and i=7 gives 255.
            int grey = 255 * i / (HUES - 1);
            addCell(new Color(grey, grey, grey));
        }
        for (int i = 0; i < HUES; i++) {
            // Hue i/8 spreads eight hues around the colour wheel, so i=2 gives 0.25. The next row
            // halves the brightness, and the last row drops the saturation to 0.3.
            addCell(Color.getHSBColor((float) i / HUES, 1.0f, 1.0f));
        }
        for (int i = 0; i < HUES; i++) {
            addCell(Color.getHSBColor((float) i / HUES, 1.0f, 0.5f));
        }
        for (int i = 0; i < HUES; i++) {
            addCell(Color.getHSBColor((float) i / HUES, 0.3f, 1.0f));
        }
    }

    private void addCell(Color color) {
        JButton cell = new JButton();
        cell.setBackground(color);
        cell.setToolTipText(color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
        cell.setPreferredSize(new Dimension(16, 16));
        cell.setBorder(BorderFactory.createLineBorder(Color.darkGray));
        // Cells take no keyboard focus. Their background must stay the cell colour, because
        // actionPerformed reads the colour back from it.
        cell.setFocusable(false);
        cell.addActionListener(this);
        add(cell);
    }

    public void addSelectionChangeListener(AtColorSelectionChangeListener listener) {
        // Listeners are never removed, and a listener added twice is told twice.
        listeners.add(listener);
    }

    public void actionPerformed(ActionEvent e) {
        // Every source is a cell button, since only the cells have this listener; the event names
        // the chooser, not the button, as its source.
        AtColorSelectionChangeEvent event = new AtColorSelectionChangeEvent(this, ((JButton) e.getSource()).getBackground());
        for (int i = 0; i < listeners.size(); i++) {
            ((AtColorSelectionChangeListener) listeners.get(i)).colorSelectionChanged(event);
        }
    }
}
