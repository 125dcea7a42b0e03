package com.selnorio.pdfprint.fonts;

/**
 * A simple (single-byte) font whose program has its own glyph tables: the state the TrueType
 * reader keeps on top of the font base.
 */
public class SimpleFont extends PdfFont {

    /** the symbolic flag as it was when the font tables were loaded */
    protected boolean embeddedSymbolic;

    /** the outlines come from a CFF table */
    protected boolean customGlyphs;

    /** the font has no cmap, so glyphs go by number */
    protected boolean indexedGlyphs;

    /** the font tables are loaded */
    protected boolean fontLoaded;

    /** try the codes of a symbolic font in the 0xF000 ranges of the cmap */
    protected boolean remapGlyphs;

    /** go from glyph names through Unicode in the cmap */
    protected boolean encodingTable;

    /** the codes are glyph numbers already */
    protected boolean glyphMapping;

    /** the font is a subset (its name has a prefix) */
    protected boolean subsetFont;

    /** the transform the cached glyphs were made for */
    protected float[][] currentTransform = new float[3][3];
}
