package com.selnorio.swing;

import java.awt.Insets;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/** An icon button for tool bars; it fires an ActionEvent with its command when clicked. */
public class AtImageCellWidget extends JButton {

    public AtImageCellWidget(ImageIcon icon) {
        super(icon);
        // Two pixels on every side keep the icon buttons compact in a tool bar.
        setMargin(new Insets(2, 2, 2, 2));
    }

    /** Whether the widget can take the keyboard focus. */
    public void setFocusEnabled(boolean enabled) {
        setFocusable(enabled);
    }
}
