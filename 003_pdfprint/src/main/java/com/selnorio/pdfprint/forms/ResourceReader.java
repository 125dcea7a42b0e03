/*
 * Loads a PDF resource dictionary into the state inherited from PdfReaderBase. readResources is
 * the single entry point: it calls a loader only for each sub-dictionary that is present, in a
 * fixed order of color spaces, fonts, XObjects, shadings and then patterns. Fonts, shadings and
 * patterns are handled here and stored in the inherited fontTable, shadings and patterns maps.
 * Font loading resolves indirect references through objectReader and maps non-embedded fonts to
 * installed ones through the static tables on PdfDocument. It then builds one font object per
 * subtype and prepends one line per font to the fontInfo summary.
 */
package com.selnorio.pdfprint.forms;

import com.selnorio.pdfprint.PdfDocument;
import com.selnorio.pdfprint.PdfReaderBase;
import com.selnorio.pdfprint.exception.AtPdfException;
import com.selnorio.pdfprint.fonts.CompositeFont;
import com.selnorio.pdfprint.fonts.PdfFont;
import com.selnorio.pdfprint.fonts.TrueTypeFont;
import com.selnorio.pdfprint.fonts.Type3Font;
import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.utils.AtDebug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads resources from a Resources map, for example the resources of an XForm object,
 * and collects the color spaces, fonts, XObjects, shadings and patterns found in it.
 */
public class ResourceReader extends PdfReaderBase {
    
    /**
     * Read resources from the resources map. 
     * @param resources the resources map
     * @throws AtPdfException
     */
    public void readResources(Map resources) throws AtPdfException {
        // Each sub-dictionary is optional, and a missing key simply skips its loader.
        Map cs = (Map) resources.get("ColorSpace");
        if(cs!=null)
            this.loadColorSpaces(cs);                    
        
        // saveFonts is false here, so fontInfo keeps the lines from earlier calls and the new
        // lines are prepended to them.
        Map fts = (Map) resources.get("Font");
        if(fts!=null)
            this.loadFonts(false, fts, false);

        Map xobjs = (Map)resources.get("XObject");
        if(xobjs!=null)
            this.loadXObjects(xobjs);

        // Shading and pattern errors are only logged, unlike the font loading above, whose
        // AtPdfException propagates to the caller. Because both loaders share one try, a failure
        // in the shadings means no patterns are loaded at all.
        try{
            Map shinns = (Map) resources.get("Shading");
            if (shinns != null)
            this.loadShadings(shinns);

            Map patrns = (Map) resources.get("Pattern");
            if (patrns != null)
            this.loadPatterns(patrns);
        }catch( Exception e){
            AtDebug.debug(e);
        }
    }

    /**
     * To load the fonts into a Map
     * @param saveFonts if true, the font summary is cleared first
     * @param fts the font map 
     * @param isXForm not used
     * @throws AtPdfException
     */
    final private void loadFonts(boolean saveFonts, Map fts, boolean isXForm) throws AtPdfException {
        Map fontData = new HashMap();
        PdfFont newFont = null;
        Map cidFontData;
        if (saveFonts == true) fontInfo = "";	
        // Removes the PageNumber key from the caller's own map, so that entry is never treated as
        // a font and is gone once this returns.
        fts.remove("PageNumber");
        String defaultFontName = "SansSerif";

        Iterator fit = fts.keySet().iterator();
        while (fit.hasNext()) {
            Object o;   // a font entry can be a String reference or a Map
            String fontName = (String) fit.next();
            
            // A String value is an indirect reference that is resolved through objectReader, and a
            // Map is a direct font dictionary.
            o = fts.get(fontName);
            if (o instanceof String){
                if (objectReader != null) {
                    fontData = objectReader.readObject((String) fts.get(fontName), false, null);
                }
                else{
                    fontData = fts;
                }
            }
            else if (o instanceof Map) fontData = (Map) o;

            String type = (String) fontData.get("Type");
            String subType;

            // Fonts that earlier iterations already stored in fontTable stay there.
            if (type == null)
                return; // no font type: stop loading fonts

            String fontPath = null;
            if (type.equals("/Font")) {
                subType = (String) fontData.get("Subtype");
                cidFontData = null;

                // An embedded font program, meaning FontFile, FontFile2 or FontFile3 in the
                // descriptor, turns off the substitution below. The descriptor itself may be given
                // directly or as a reference.
                boolean containsFontFile = false;
                if (PdfDocument.fontTypes != null) {
                    Map fontDescriptor = new HashMap();

                    o = fontData.get("FontDescriptor");
                    if (o instanceof Map) {
                        fontDescriptor = (Map) o;
                    } else {
                        if (o instanceof String) {
                            fontDescriptor = objectReader.readObject((String) o, false, null);

                        }
                    }

                    if( fontDescriptor != null )
                      containsFontFile =
                         (fontDescriptor.get("FontFile") != null)
                         | (fontDescriptor.get("FontFile2") != null)
                         | (fontDescriptor.get("FontFile3") != null);

                }

               if (PdfDocument.fontTypes != null && containsFontFile==false) {

                    // The lookup name falls back from BaseFont to Name and then to the resource
                    // key itself.
                    String fName = (String) fontData.get("BaseFont");
                    if (fName == null) fName = (String) fontData.get("Name");
                    if (fName == null) fName = fontName;

                    fName = fName.toLowerCase();

                    if (fName.startsWith("/")) fName = fName.substring(1);
                    // A '+' at index 6 marks a six-character subset prefix. For example,
                    // /ABCDEF+Arial-Bold becomes abcdef+arial-bold after lowercasing and the slash
                    // strip, and then arial-bold.
                    if (fName.indexOf("+") == 6)
                        fName = fName.substring(7);

                    String fontKey = fName.toLowerCase();
                    String sysName = (String) PdfDocument.fontTypes.get(fontKey);

                    //Find the font mapping by following aliases, failing on a cycle
                    if (sysName == null) {
                        // circleTest records every alias already followed. With aliases a to b and
                        // b to a, starting at a: b is recorded, then a is recorded, then b comes
                        // back and the exception is thrown. When a chain ends, fontKey is the last
                        // alias reached, and that is also the key used for fontPaths.
                        HashMap circleTest = new HashMap();
                        for (;;) {
                            String nn = (String) PdfDocument.fontAliases.get(fontKey);
                            if (nn == null) {
                                if (fontKey != null)
                                    sysName =
                                        (String) PdfDocument.fontTypes.get(fontKey);
                                break;
                            }
                            fontKey = nn;
                            if (circleTest.containsKey(nn)) {
                                StringBuffer buf = new StringBuffer("Circular font mapping not yet supported for fonts: [");
                                Iterator it = circleTest.keySet().iterator();
                                while (it.hasNext()) {
                                    buf.append("] [");
                                    buf.append(it.next());
                                }
                                throw new AtPdfException(buf.toString());
                            }
                            circleTest.put(nn, "x");
                        }
                    }

                    if (sysName != null) {
                        // The mapped value replaces the PDF subtype, so the font class chosen
                        // below depends on the mapping rather than on the Subtype entry.
                        subType = sysName;
                        fontPath = (String) PdfDocument.fontPaths.get(fontKey);
                    } else if (PdfDocument.fontFromResource) {
                        // This throw is outside the per-font try, so it ends both loadFonts and
                        // readResources and leaves later fonts, XObjects, shadings and patterns
                        // unread.
                        throw new AtPdfException("Warning!! -- No substituted font available for font: " + fName);
                    }
                }

                try {
                    newFont = null;
                    // lets decide what sort of font it is and create the font object
                    if (subType.equals("/Type1") || subType.equals("/Type1C") || subType.equals("/MMType1")) {
                        // Only Type1-family and TrueType fonts receive fontPath, which stays null
                        // when no mapping applied.
                        newFont = new PdfFont(objectReader, fontPath);
                    } else if (subType.equals("/TrueType")) {
                        newFont = new TrueTypeFont(objectReader, fontPath);
                    } else if (subType.equals("/Type3")) {
                        newFont = new Type3Font(objectReader);
                    } else if (subType.equals("/Type0")) { // composite font

                        String entry = (String) fontData.get("DescendantFonts");
                        if (entry == null) {
                            // newFont stays null in this case, so the entry is skipped after the
                            // catch.
                            AtDebug.debug("[PDF] No Descender font for CID font");
                        } else {
                            // The descendant entry may be an inline array, so its brackets are
                            // stripped before the reference is read.
                            if (entry.startsWith("["))
                                entry =
                                    AtPdfReadUtil.removeArrayDeleminators(entry);
                            cidFontData = objectReader.readObject((String) entry, false, null);
                            
                           //get the actual data if this is an object
                           String raw = (String)cidFontData.get("rawValue");
                           // When the reference leads to an array object, rawValue holds that
                           // array, so it is stripped and read again to reach the descendant font
                           // dictionary.
                           if(raw!=null){
                               raw = AtPdfReadUtil.removeArrayDeleminators(raw);
                               cidFontData = objectReader.readObject(raw ,false,null);
                           }
                            // For a composite font the descendant's Subtype decides the class:
                            // CIDFontType0 gives a CompositeFont, and any other value gives a
                            // TrueTypeFont.
                            subType = (String) cidFontData.get("Subtype");

                            // now we have all the info to decide what type of font we should create
                            if (subType.equals("/CIDFontType0"))
                                newFont = new CompositeFont(objectReader);
                            else
                                newFont = new TrueTypeFont(objectReader);

                        }
                    } else {
                        AtDebug.debug("Font type " + subType + " not supported");
                        newFont = new PdfFont(objectReader);
                    }

                    //now we have the object, read the font data
                    if(defaultFontName!=null) newFont.setDefaultFontName(defaultFontName);
                    // cidFontData is null for every subtype except a Type0 font with a descendant.
                    newFont.readFont(fontData, fontName, fontContext, cidFontData);
                } catch (Exception e) {
                    // Any failure while creating or reading a font is logged here. If the font
                    // object was already created, it is still stored below.
                    AtDebug.debug("<<Error>> -- Font reading for type: " + subType);
                    AtDebug.debug(e);
                }
                // Only entries for which no font object was created are skipped.
                if (newFont == null) continue;
                fontTable.put(fontName, newFont);
                    if(newFont.isSubstituted() ) {
                        // Each summary line is prepended, so fontInfo lists fonts in the reverse
                        // of the order processed. substring(1) drops the first character of the
                        // subtype, which is the slash of a PDF name.
                        fontInfo =
                            fontName
                            + "  "
                            + newFont.getFontName()
                            + "  "
                            + subType.substring(1)
                            + "  Substituted "
                            + "\n"
                            + fontInfo;
                    }else if (newFont.embedded) {
                           // hasEmbeddedFonts is only ever set to true here and is never reset in
                           // this class.
                           hasEmbeddedFonts = true;

                           if(newFont.type1C){ 
                                   fontInfo =
                                           fontName
                                           + "  "
                                           + newFont.getFontName()
                                           + " Type1C  Embedded"
                                           + "\n"
                                           + fontInfo;
                           }else{
                                   fontInfo =
                                           fontName
                                           + "  "
                                           + newFont.getFontName()
                                           + "  "
                                           + subType.substring(1)
                                           + "  Embedded"
                                           + "\n"
                                           + fontInfo;
                           }
                    } else {
                       fontInfo =
                           fontName
                           + "  "
                           + newFont.getFontName()
                           + "  "
                           + subType.substring(1)
                           + "\n"
                           + fontInfo;

                   }
	} else {
                // Entries whose Type is anything other than /Font are logged and skipped.
                AtDebug.debug("<<Error>> -- Invalid font object: " + type);
            }
        }
	}

    /**
     * To load all shadings to shadings map
     * @param ss shadings
     */
    final private void loadShadings(Map ss) {
        Map shading;
        String t = "";
        String f = "";
        Iterator keys = ss.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object o = ss.get(key);

            // Only a String ending in " R" is read as a reference. Any other value must be a Map,
            // and a value of another type throws an exception that readResources catches.
            if (o instanceof String && o.toString().endsWith(" R"))
                shading = objectReader.readObject((String) o, false, null);
            else
                shading = (Map) o;

            HashMap shd = new HashMap();
            // The shading is resolved into a fresh map, and that resolved copy is stored under the
            // resource key, replacing any earlier shading with the same key.
            objectReader.resolveDictionary(shading, shd, null, null, null);

            shadings.put(key, shd);
        }
    }

    /**
     * To load patterns map into this patterns
     * @param p the pattern map
     */
    final private void loadPatterns(Map p) {
        Iterator keys = p.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Patterns are stored unresolved as their String value. A non-String value throws
            // ClassCastException, which leaves the remaining patterns unloaded.
            String pattern = (String) p.get(key);
            patterns.put(key, pattern);
        }
    }

}
