package com.selnorio.common.utils;

import java.awt.RenderingHints;

/** Graphics settings shared by the renderers. */
public class GraphicsUtil {

    /** Antialiased shapes and text, quality rendering and interpolation. */
    public static RenderingHints getRenderingHints() {
        // A new set on each call, so a caller may change its own copy.
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        return hints;
    }
}
