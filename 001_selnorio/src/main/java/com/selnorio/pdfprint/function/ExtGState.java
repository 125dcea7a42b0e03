package com.selnorio.pdfprint.function;

import java.util.Map;

/**
 * The alpha values of an ExtGState dictionary: CA for stroking, ca for filling, 1 when absent.
 */
public class ExtGState {

    private float strokeOpacity = 1.0f;

    private float fillOpacity = 1.0f;

    public ExtGState(Map values) {
        // Values are read as text. A value that is not a number throws NumberFormatException, and
        // one that is not a String throws ClassCastException.
        String value = (String) values.get("CA");
        if (value != null)
            strokeOpacity = Float.parseFloat(value);

        value = (String) values.get("ca");
        if (value != null)
            fillOpacity = Float.parseFloat(value);
    }

    public float getStrokeOpacity() {
        return strokeOpacity;
    }

    public float getFillOpacity() {
        return fillOpacity;
    }
}
