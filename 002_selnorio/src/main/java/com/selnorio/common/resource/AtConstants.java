/*
 * Holds the shared colours for selected and unselected widget text and background, each built
 * once.
 */
package com.selnorio.common.resource;

import java.awt.Color;

/** Colours of the product's widgets. */
public class AtConstants {

    public static final Color SELECTION_BACKGROUND = new Color(0x31, 0x6a, 0xc5);
    public static final Color SELECTION_FOREGROUND = Color.white;
    public static final Color DEFAULT_FOREGROUND = Color.black;
}
