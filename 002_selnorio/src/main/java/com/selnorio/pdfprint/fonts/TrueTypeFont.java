package com.selnorio.pdfprint.fonts;

import com.selnorio.common.exception.AtException;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.common.AtPdfReader;
import com.selnorio.pdfprint.parser.PdfObjectResolver;
import com.selnorio.pdfprint.fonts.hinting.FixedMath;
import com.selnorio.pdfprint.fonts.reader.GlyphTable;
import com.selnorio.pdfprint.fonts.reader.GsubTable;
import com.selnorio.pdfprint.fonts.reader.HeadTable;
import com.selnorio.pdfprint.fonts.reader.HorizontalHeader;
import com.selnorio.pdfprint.fonts.reader.HorizontalMetrics;
import com.selnorio.pdfprint.fonts.reader.CmapTable;
import com.selnorio.pdfprint.fonts.reader.LocaTable;
import com.selnorio.pdfprint.fonts.reader.OutlineSelector;
import com.selnorio.pdfprint.fonts.reader.Os2Table;
import com.selnorio.pdfprint.fonts.reader.TableDataReader;
import com.selnorio.pdfprint.fonts.reader.TrueTypeGlyph;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * <p> Loads glyph data from embedded TrueType fonts, or from a
 * substitute font file or resource.</p>
 */
public class TrueTypeFont extends BaseFont {

    private HeadTable headTable;

    private GsubTable gsubTable;

    private CmapTable cmapTable;

    private Os2Table os2Table;

    private GlyphTable glyphTable;

    private LocaTable locaTable;

    private HorizontalHeader hheaTable;

    private HorizontalMetrics hmtxTable;

    private OutlineSelector outlineSelector;

    /**
     * scaling of embedded font
     */
    private int fontUnits;

    private FixedMath hinter;

    /**
     * reader for the glyf table
     */
    private TableDataReader glyphReader;


    /** number of glyphs in this font */
    int numGlyphs = 0;

    /**
     * default constructor
     *
     * @param pdfReader reference to pdf reader
     */
    public TrueTypeFont(AtPdfReader pdfReader) {
        super(pdfReader);
    }

    /**
     * Constructor with parameters
     *
     * @param resolver
     * @param pdfReader reference to pdf reader
     */
    public TrueTypeFont(PdfObjectResolver resolver, AtPdfReader pdfReader) {
        super(resolver, pdfReader);

        setLenientEncoding(resolver);
    }

    /**
     * Constructor with parameters
     *
     * @param pdfReader     reference to pdf reader
     * @param substitutedFs filename of font to use
     */
    public TrueTypeFont(AtPdfReader pdfReader, String substitutedFs) {
        super(pdfReader);

        substituteFontPath = substitutedFs;

        if (substitutedFs != null) {
            AtDebug.debug(getClass().getName() + " - substituteFont [" + substitutedFs + ']');
        }
    }

    /**
     * Constructor with parameters
     *
     * @param pdfReader     reference to pdf reader
     * @param substitutedFs filename of font to use
     * @param resolver
     */
    public TrueTypeFont(PdfObjectResolver resolver, AtPdfReader pdfReader, String substitutedFs) {
        super(resolver, pdfReader);

        setLenientEncoding(resolver);

        substituteFontPath = substitutedFs;

        if (substitutedFs != null) {
            AtDebug.debug(getClass().getName() + " - substituteFont [" + substitutedFs + ']');
        }
    }

    /**
     * load the tables necessary to render the data
     *
     * @param fontData byte data of embedded font
     */
    public void loadTables(byte[] fontData) {

        cidOnLoad=isCid;

        //used by parser to process data
        TableDataReader tables = new TableDataReader(fontData);

        headTable = new HeadTable(tables);

        cmapTable = new CmapTable(tables);

        os2Table = new Os2Table(tables);
        numGlyphs = os2Table.getNumGlyphs();

        locaTable = new LocaTable(tables, numGlyphs, headTable.getIndexToLocFormat());
        useCidIndex = locaTable.isCidIndexed();

        // glyphTable uses the loca table offsets to find the required glyph
        glyphTable = new GlyphTable(tables, numGlyphs, locaTable.getOffsets());

        outlineSelector = new OutlineSelector(getPdfReader(), tables, cidOnLoad);
        useOutlineSelector = outlineSelector.isAlternateOutline();
        if(useOutlineSelector){
            fontType=6;
        }

        Boolean enableTT = (Boolean) getPdfReader().getPdfParserInfoHolder().getPdfSetupParams().getSetupParam("USE_TT_FONT_HINTING");

        if (enableTT != null && enableTT) {

            hinter = new FixedMath(tables, os2Table);
        }

        hheaTable = new HorizontalHeader(tables);

        fontBounds = headTable.getBounds();

        hmtxTable = new HorizontalMetrics(tables, numGlyphs, hheaTable.getNumberOfHMetrics(), headTable.getUnitsPerEm());

        // GSUB table (index 2), only read if present
        final int gsubOffset = tables.selectTable(2);
        if (gsubOffset != 0)
            gsubTable = new GsubTable(tables, gsubOffset, glyphTable);

        // identify font scaling
        fontUnits = headTable.getUnitsPerEm();

        tables = null;

        //create from a fresh reader
        this.glyphReader = new TableDataReader(glyphTable.getTableData(),true);
    }


    /**
     * load a TrueType font bundled as a resource
     *
     * @param name               file name of the font resource
     * @param substituteEncoding encoding (ignored for this type)
     * @throws AtException
     */
    public void loadResourceFont(final String name, final String substituteEncoding)
            throws AtException {

        InputStream in = null;

        try {
            in = this.getClass().getResourceAsStream("/com/selnorio/pdfprint/resources/font/" + name);
        } catch (Exception e) {
            AtDebug.debug("ERROR: cid jar required.");
        }

        if (in == null) {
            throw new AtException("Unable to load TrueType font \"" + name + "\".");
        }

        try {

            //read into buffer
            final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[0xffff];

            int bytesRead;

            while ((bytesRead = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }

            outStream.close();

            in.close();

            //load into the object
            loadTables(outStream.toByteArray());

            applyFeatures(embedded, getFeatureMask(false), true, cidOnLoad);

            //ensure we don't replace the embedded fonts
            embeddedRead = true;

        } catch (Exception e) {
            AtDebug.debug("ERROR: reading cid.jar. No such jar perhaps in the classpath.");
            AtDebug.debug(e);
        }
    }

    /**
     * @param charCode
     * @return Glyph of a font construction key
     */
    private PdfGlyph createGlyph(final int charCode, final String glyph,final int glyphCID,
                                  final String encoding, final float currTF) {

        int PDFchar = charCode;

        if (useCidIndex) {
            PDFchar = glyphCID;
        }

        PdfGlyph gd = null;

        try {

            //embedded characters found as -1, so we will not insert a glyph
            if ((PDFchar != -1) &&
                    (glyphTable.getGlyphOffset(PDFchar) != -1)) {

                if (TrueTypeGlyph.useHinting)
                    gd = new TrueTypeGlyph(getPdfReader(), glyph,false, glyphTable, glyphReader, hmtxTable,
                            PDFchar, fontUnits / 1000f, hinter);
                else {
                    gd = new TrueTypeGlyph(getPdfReader(), glyph,false, glyphTable, glyphReader, hmtxTable,
                            PDFchar, fontUnits / 1000f, defaultHinting);
                }
            }
        } catch (Exception e) {
            AtDebug.debug(e);

        }

        return gd;
    }


    /**
     * Return width for embedded character, scaled to 1/1000
     *
     * @return embedded width of a Glyph
     */
    public float getWidth(final String glyph, final int charCode, final String currentEncoding) {

        int PDFchar = charCode;
        float untrustedWidth = 0;

        try {

            //needed for cid fonts using one to many mappings in charToGlyph array
            if (!isCid && gsubTable != null) {
                PDFchar = gsubTable.lookupGlyph(glyph, charCode, symbolEncoding, glyphRemap, glyphMapping);
            }

            //rely on cmap if no data
            if (PDFchar < 1) {
                PDFchar = cmapTable.getGlyphIndex(glyph);
            }

            // hmtx table is arranged so if font doesn't specify a value
            // it filles in the last value for all those missing values
            untrustedWidth = hmtxTable.getWidth(PDFchar);

        } catch (Exception e) {
            AtDebug.debug(e);
        }

        return untrustedWidth / (float) 1000;
    }

    /**
     * read a font embedded in the pdf
     */
    public Map loadFontDictionary(final Map Fonts,
                                  final String fontID, final boolean createWidthTable, final Map medbox) throws Exception {

        fontType=2;

        Map fontObj = super.loadFontDictionary(Fonts, fontID, createWidthTable, medbox);

        if (createWidthTable) {

            if (fontObj != null) {

                Object embeddedFont = fontObj.get("FontFile2");
                if (embeddedFont == null) {
                    embeddedFont = fontObj.get("FontFile");
                }

                if (embeddedFont == null) {
                    embeddedFont = fontObj.get("FontFile3");
                }

                try {
                    if (embeddedFont != null) {
                        byte[] fontStream = null;

                        if (embeddedFont instanceof String) {
                            fontStream = objectReader.readStream((String) embeddedFont);
                        } else {
                            fontStream = (byte[]) (((Map) embeddedFont).get("DecodedStream"));
                        }

                        /**read embedded TrueType fonts from pdf*/
                        readEmbeddedFont2(fontStream, embedded, false);

                    }
                } catch (Exception e) {
                }
            }

            //use a substitute font from resources or file
            if (!embeddedRead && substituteFontPath != null) {

                if (symbolEncoding) {
                    symbolEncoding = false;
                }

                InputStream inTtf = this.getClass().getResourceAsStream(substituteFontPath);

                BufferedInputStream ttfStream = null;

                if(inTtf==null){

                    ttfStream=new BufferedInputStream(new FileInputStream(substituteFontPath));

                } else {

                    ttfStream=new BufferedInputStream(inTtf);

                }

                //read into buffer
                final ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                byte[] buffer = new byte[0xffff];

                int bytesRead;

                while ((bytesRead = ttfStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, bytesRead);
                }

                outStream.close();

                ttfStream.close();

                //load into the object
                readEmbeddedFont2(outStream.toByteArray(), false, true);

                substituted = true;
            }
        }

        readFontObjects(Fonts);

        // already calculated from widths array
        if (createWidthTable)
            applyWidths(widths, 1);

        return fontObj;
    }


    /**
     * read embedded TrueType fonts from pdf
     * using any table in the PDF
     *
     * @param stream     stream contain TrueType data
     * @param isEmbedded Type of font
     * @param usejava
     */
    final protected void readEmbeddedFont2(final byte[] stream, final boolean isEmbedded, final boolean usejava) {

        try {

            // create tables
            loadTables(stream);

            /**
             * flag readEmbedded called for TrueType fonts, even if Widths not created(standard font)
             * as bounding box still required, and readEmbeddedFont creates it
             */
            embeddedRead = true;

            applyFeatures(isEmbedded, getFeatureMask(false), usejava, isCid);

        } catch (Exception e) {
            AtDebug.debug(9, "ERROR: readEmbeddedFont() processing TrueType font.");
            AtDebug.debug(9, e);
        }
    }

    /**
     * <p/>
     * Returns the glyph for a character, from the cache or created from the font.
     *
     * @param gs       graphics state
     * @param glyph    glyph name
     * @param Trm      text rendering matrix
     * @param charCode character code
     * @param encoding encoding
     * @param currTF   current font size
     */
    public PdfGlyph getEmbeddedGlyph2(final GraphicsState gs,final String glyph,
                                       final float[][] Trm, final int charCode,final String encoding, final float currTF) {

        int PDFchar = charCode;

        if (remapCharCodes) {
            PDFchar = charCodeMap[charCode];
        }

        //ensure TrueType fonts scaled to scaling matrix
        if ((fontMatrix[0][0] != Trm[0][0]) | (fontMatrix[1][0] != Trm[1][0]) |
                (fontMatrix[0][1] != Trm[0][1]) | (fontMatrix[1][1] != Trm[1][1])) {
            fontMatrix = Trm;

            scaledGlyphs = null;
        }

        //try cache first
        PdfGlyph gd = getCachedGlyph(PDFchar);

        //read from font and create glyph
        if (gd == null) {
            int newIndex = PDFchar;

            final boolean ignoreGsub = (cidOnLoad && isIdentityMapping());

            if ((!ignoreGsub) && (gsubTable != null)) {
                newIndex = gsubTable.lookupGlyph(glyph, PDFchar, symbolEncoding, glyphRemap, glyphMapping);
            }

            //rely on cmap if no data
            if (newIndex < 1) {
                newIndex = cmapTable.getGlyphIndex(glyph);
            }

            try {

                if (useOutlineSelector) {

                    gd = outlineSelector.getGlyph(gs, glyph,Trm,
                            newIndex,encoding, currTF);

                    if (gd != null) {
                        gd.setWidth(getEmbeddedWidth(glyph, PDFchar,encoding,false));
                    }
                } else {

                    gd = createGlyph(newIndex, glyph,PDFchar,encoding, currTF);
                }

            } catch (Exception e) {
                AtDebug.debug("ERROR: getEmbeddedGlyph() problem.");
                AtDebug.debug(e);
            }

            //cache Glyph
            cacheGlyph(PDFchar, gd);
        }


        return gd;
    }

    /**
     * Return unscaled advance width for embedded character
     *
     * @return embedded width of a Glyph
     */
    private float getEmbeddedWidth(final String glyph, final int charCode,
                                   final String currentEncoding, final boolean ignore_gsub) {

        int PDFchar = charCode;
        float untrustedWidth = 0;

        try {

            //needed for cid fonts using one to many mappings in charToGlyph array
            if (!ignore_gsub && gsubTable != null) {
                PDFchar = gsubTable.lookupGlyph(glyph, charCode, symbolEncoding, glyphRemap, glyphMapping);
            }

            //rely on cmap if no data
            if (PDFchar < 1) {
                PDFchar = cmapTable.getGlyphIndex(glyph);
            }

            // hmtx table is arranged so if font doesn't specify a value
            // it filles in the last value for all those missing values
            untrustedWidth = hmtxTable.getAdvance(PDFchar);

        } catch (Exception e) {
        }

        return untrustedWidth;
    }

    /**
     * Return bounding box for this font
     *
     * @return values in Rectangle form
     */
    public Rectangle getBoundingBox() {

        Rectangle bbox;

        if (embeddedRead && !substituted) {

            bbox = new Rectangle((int) fontBounds[0], (int) fontBounds[1], (int) (fontBounds[2] - fontBounds[0]), (int) (fontBounds[3] - fontBounds[1]));

        } else {

            bbox = super.getBoundingBox();
        }

        return bbox;
    }

    /**
     * pass glyph substitution settings to the GSUB table, if present
     */
    public void applyFeatures(final boolean isEmbedded, final int featureMask, final boolean enable, final boolean cid) {
        if (gsubTable != null) {

            if (useCidIndex) {

                gsubTable.setFeatures(isEmbedded, featureMask, true, cid);
            } else {

                gsubTable.setFeatures(isEmbedded, featureMask, enable, cid);
            }
        }
    }

    /**
     * get Glyph index
     */
    public int substituteGlyph(final int glyphNumber) {
        if (gsubTable == null) {
            return glyphNumber;
        }
        return gsubTable.lookupGlyph(null, glyphNumber, false, false, glyphMapping);
    }
}
