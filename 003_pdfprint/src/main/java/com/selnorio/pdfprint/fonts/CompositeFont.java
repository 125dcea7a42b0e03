package com.selnorio.pdfprint.fonts;

import com.selnorio.pdfprint.parser.PdfObjectReader;

import java.util.Map;

/**
 * Composite font which delegates to an embedded TrueType font when one is present.
 */

public class CompositeFont extends PdfFont {
    private TrueTypeFont trueTypeFont = null;
    PdfObjectReader dictionary;

    /**
     * the dictionaries for page/XObjects
     *
     * @param fontObj
     */
    public CompositeFont(PdfObjectReader fontObj) {
        // Set before init so the shared initialisation knows a subclass is calling it.
        initFromSubclass=true;
        init(fontObj);
        // Kept so an embedded TrueType font can be built from the same dictionary later.
        dictionary = fontObj;
    }

    /**
     * load the font into memory
     *
     * @param fontData
     * @param altencoding
     * @param keepEmbedded
     * @param mapping
     * @return the font details read
     * @throws Exception      Problem reading the font
     */
    public Map loadFont(final Map fontData,
                                 final String altencoding,
                                 final boolean keepEmbedded,
                                 final Map mapping ) throws Exception {

        fontType = 4;

        encodingName=altencoding;

        //get the details we need
        Map typefaces=readFontDetails(fontData, mapping);

        if(typefaces!=null){
            // CID mapping needs the details read just above, so it runs only when they were found.
            loadCidMapping(fontData, typefaces);
        }

        // embedded truetype font
        if(keepEmbedded&&(embeddedFontData!=null)){
            embedded=true;

            // Embedded data is handed to a separate TrueType font, and later glyph builds go
            // through it.
            trueTypeFont = new TrueTypeFont(dictionary);
            trueTypeFont.loadEmbeddedFont(embeddedFontData, loadOptions);

            // Marking glyphs as loaded stops the fallback loadGlyphs call below.
            glyphsLoaded=true;
        }

        if(!glyphsLoaded)
            loadGlyphs();

        //set default mapping
        if(keepEmbedded)
            setDefaultMapping(defaultMapping);

        return typefaces;
    }

    /**
     * builds the glyph, using the embedded TrueType font if one was loaded
     *
     * @param embeddedGlyph
     * @param id
     * @param at
     * @param currentGlyph
     * @param displayText
     * @param size
     */
    public Glyph buildGlyph(
            PathSink embeddedGlyph,
            String id, float[][] at,
            int currentGlyph, String displayText,
            float size){

        Glyph glyph;

        // Without an embedded TrueType font the shared PdfFont glyph building is used.
        if(trueTypeFont != null){
            // handle truetype embedded fonts
            glyph=trueTypeFont.buildGlyph(embeddedGlyph, id, at, currentGlyph, displayText, size);

        }else{
            glyph = super.buildGlyph(embeddedGlyph, id, at, currentGlyph, displayText, size);

        }

        return glyph;
    }
}
