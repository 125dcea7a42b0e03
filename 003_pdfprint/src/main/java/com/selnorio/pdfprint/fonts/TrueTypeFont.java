package com.selnorio.pdfprint.fonts;

import com.selnorio.pdfprint.objects.PdfDictionary;

import java.util.Map;

/** TrueType Font */
public class TrueTypeFont extends SimpleFont {

    /**
     * Initiate the object
     *
     * @param fontObj
     */
    public TrueTypeFont(final PdfDictionary fontObj) {
        // Set before init so the shared initialisation knows a subclass is calling it.
        initFromSubclass = true;
        init(fontObj);
    }


    /**
     * load the font so it can be used
     *
     * @param fontData
     * @param altencoding
     * @param keepEmbedded
     * @param mapping
     * @return the font details read
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public Map loadFont(final Map fontData,
                              final String altencoding,
                              final boolean keepEmbedded,
                              final Map mapping ) throws Exception {

        fontType = 5;

        //add the data to the font
        encodingName = altencoding;

        //get the details we need
        Map typefaces = readFontDetails(fontData, mapping);

        if (typefaces != null) {
            String font2 = (String) typefaces.get("FontFile2");
            // Embedded FontFile2 data is read only when keepEmbedded is true; otherwise the font
            // falls back to loaded glyphs.
            if ((font2 != null) && keepEmbedded) {
                setEmbeddedFontData(readFontFile(font2));
            }
        }

        if (keepEmbedded && (embeddedFontData != null)) {
            // Also runs when embedded data was already set before this call, not only when read
            // above.
            loadEmbeddedFont(embeddedFontData, loadOptions);
        }

        //set default mapping
        if (keepEmbedded)
            setDefaultMapping(defaultMapping);

        // Glyphs are loaded only if the embedded font did not already mark them loaded.
        if(!glyphsLoaded)
            loadGlyphs();

        return typefaces;
    }
}
