package com.selnorio.swing;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Scrolls a scroll pane vertically by a fixed number of pixels for each notch of the mouse wheel.
 * It registers itself on the scroll pane when made.
 */
public class AtMouseWheelScrollListener implements MouseWheelListener {

    private final JScrollPane scrollPane;
    private final int amount;

    public AtMouseWheelScrollListener(JScrollPane scrollPane, int amount) {
        this.scrollPane = scrollPane;
        this.amount = amount;
        // Built-in wheel scrolling is turned off so the pane does not scroll a second time for
        // each notch.
        scrollPane.setWheelScrollingEnabled(false);
        scrollPane.addMouseWheelListener(this);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        JScrollBar bar = scrollPane.getVerticalScrollBar();
        // Rotation is negative when rolled up. Three notches down with amount 16 move 48 pixels;
        // the scroll bar clamps the result to its range.
        bar.setValue(bar.getValue() + e.getWheelRotation() * amount);
    }
}
