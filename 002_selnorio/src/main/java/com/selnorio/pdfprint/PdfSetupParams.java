package com.selnorio.pdfprint;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Provides a collection of PDF specific print/view parameters with the following
 * defaults.
 * <ul>
 * <li>MIN_RECT_THICKNESS - minimum rectangle thickness.  Defaults to 0.3f
 * <li>MIN_LINE_THICKNESS - minimum line thickness.  Defaults to 0.3f
 * <li>TTF_FONT_DIRS - comma separated Strings identifying the directory(s) to
 * search for True Type fonts.  Defaults to "c:/windows/fonts, C:/winnt/fonts"
 * <li>FONT_SUBSTITUTION_ENABLED - specifies whether or not to search for a substitute font.
 * Defaults to true
 * <li>XML_EXTRACTION_ENABLED - specifies whether XML extraction is enabled.
 * Defaults to true
 * <li>DEFAULT_FONT_NAME - the name of the standard font to use when no
 * suitable match is found for the font specified in the pdf document.  Defaults to Helvetica
 * <li>USE_TT_FONT_HINTING - whether fonts are "hinted" for display.  Defaults to false
 * </ul>
 *
 */

public class PdfSetupParams implements Serializable {

    public static final String MIN_RECT_THICKNESS = "MIN_RECT_THICKNESS";
    public static final String MIN_LINE_THICKNESS = "MIN_LINE_THICKNESS";
    public static final String TRUE_TYPE_FONT_DIRECTORIES = "TTF_FONT_DIRS";
    public static final String FONT_SUBSTITUTION_ENABLED = "FONT_SUBSTITUTION_ENABLED";
    public static final String XML_EXTRACTION_ENABLED = "XML_EXTRACTION_ENABLED";
    public static final String DEFAULT_FONT_NAME = "DEFAULT_FONT_NAME";
    public static final String USE_TRUE_TYPE_FONT_HINTING = "USE_TT_FONT_HINTING";

    /**
     * Holds only the keys set in the constructor; setSetupParam rejects every other key.
     */
    private Hashtable setupParams = new Hashtable();

    /** Constructs an instance of this class. Automatically sets default values
     * in setupParams. */
    public PdfSetupParams() {
        // Set default values
        setupParams.put(MIN_RECT_THICKNESS, new Float(0.3f));
        setupParams.put(MIN_LINE_THICKNESS, new Float(0.3f));
        setupParams.put(TRUE_TYPE_FONT_DIRECTORIES, "c:/windows/fonts, C:/winnt/fonts");
        setupParams.put(FONT_SUBSTITUTION_ENABLED, new Boolean(true));
        setupParams.put(XML_EXTRACTION_ENABLED, new Boolean(true));
        setupParams.put(DEFAULT_FONT_NAME, "Helvetica");
        setupParams.put(USE_TRUE_TYPE_FONT_HINTING, Boolean.FALSE);
    }

    /** Sets a known parameter; throws for keys not defined in this class. */
    public void setSetupParam(Object key, Object val) {
        // Unknown keys throw, so the key set is fixed to the defaults. Hashtable also rejects null
        // keys and values.
        if (!setupParams.containsKey(key)) {
            throw new RuntimeException("Unknown Pdf setup parameter \"" + key +
                                       "\" (must be one defined in this class)");
        }
        setupParams.put(key, val);
    }

    public Object getSetupParam(Object key) {
        return setupParams.get(key);
    }

    public Map getSetupParams() {
        // A shallow clone; changing the returned map does not affect these params, but the value
        // objects are shared.
        return ((Map)setupParams.clone());
    }

    public PdfSetupParams copy() {
        PdfSetupParams newSetupParams = new PdfSetupParams();
        // Replaces the defaults built by the constructor with a shallow clone of this instance's
        // table.
        newSetupParams.setupParams = (Hashtable)setupParams.clone();

        return newSetupParams;
    }
}
