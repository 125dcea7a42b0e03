package com.selnorio.pdfprint.fonts;

import com.selnorio.pdfprint.fonts.cff.CffFont;
import com.selnorio.pdfprint.fonts.reader.TableDataReader;
import com.selnorio.pdfprint.fonts.type1.Type1Font;
import com.selnorio.pdfprint.objects.PdfFunction;
import com.selnorio.pdfprint.parser.PdfObjectReader;
import com.selnorio.utils.AtDebug;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The font base: reads a font dictionary (BaseFont, Encoding with Differences, Widths or W,
 * FontDescriptor and its embedded font file) and builds glyph outlines from the embedded Type 1
 * or CFF program, or, for a font that is not embedded, from the Java font standing in for it.
 * Used as it is for Type 1, Type1C and MMType1 fonts and for fonts of an unknown type.
 */
public class PdfFont {

    /** the font program is embedded in the file */
    public boolean embedded;

    /** the embedded program is CFF (FontFile3) */
    public boolean type1C;

    protected PdfObjectReader objectReader;

    /** 1 Type 1, 2 TrueType, 3 Type 3, 4 CID-keyed, 5 CID TrueType, 6 OpenType CFF outlines */
    protected int fontType = 1;

    /** the encoding asked for by the caller, used when the dictionary names none */
    protected String encodingName;

    protected byte[] embeddedFontData;

    protected boolean glyphsLoaded;

    /** set by a subclass before init */
    protected boolean initFromSubclass;

    /** options passed on when the embedded program is loaded */
    protected int loadOptions;

    /** glyph names by code of the program's own encoding */
    protected String[] defaultMapping;

    /** a font file to load instead of the missing embedded program */
    protected String substituteFontFile;

    protected boolean substituted;

    /** the font is symbolic (FontDescriptor flag 3) */
    protected boolean symbolic;

    /** FontBBox as left, bottom, right, top */
    protected float[] fontBounds = new float[4];

    /** CID to glyph (CIDToGIDMap stream) */
    protected int[] cidToGlyphMap;

    protected boolean hasCidMap;

    /** the Type 1 or CFF program of the font */
    protected GlyphProgram glyphProgram;

    /** the Java font that stands in for a font not embedded */
    protected Font javaFont;

    private String fontName;

    private String defaultFontName = "SansSerif";

    /** glyph names by code */
    private String[] glyphNames = new String[256];

    /** the dictionary gave an Encoding (or Differences) */
    private boolean hasEncoding;

    /** widths by code in 1000 units, -1 where not given */
    private float[] widths;

    private float missingWidth;

    /** the CID font dictionary of a Type0 font */
    private Map cidFontData;

    /** widths by CID from W, and DW */
    private Map cidWidths;

    /**
     * This DW value applies when the descendant font gives none.
     */
    private float defaultCidWidth = 1000;

    protected Map glyphCache;

    public PdfFont() {
    }

    public PdfFont(PdfObjectReader objectReader) {
        init(objectReader);
    }

    /**
     * @param objectReader the document's reader
     * @param substituteFontFile a font file to use when the font is not embedded, or null
     */
    public PdfFont(PdfObjectReader objectReader, String substituteFontFile) {
        init(objectReader);
        this.substituteFontFile = substituteFontFile;
    }

    /** set the reader the font's objects are read through */
    public void init(PdfObjectReader objectReader) {
        this.objectReader = objectReader;
    }

    /** the Java font name used when no other stands in */
    public void setDefaultFontName(String defaultFontName) {
        this.defaultFontName = defaultFontName;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isSubstituted() {
        return substituted;
    }

    /**
     * read the font from its dictionary
     *
     * @param fontData the font dictionary
     * @param fontName its resource name
     * @param fontContext not used by the font classes
     * @param cidFontData the descendant CID font dictionary of a Type0 font, else null
     */
    public void readFont(Map fontData, String fontName, Object fontContext, Map cidFontData) throws Exception {
        // The fontName and fontContext arguments are not read; the name comes from BaseFont, and
        // the fallback encoding is whatever encodingName already holds.
        loadFont(fontData, encodingName, true, cidFontData);
    }

    /**
     * load the font: dictionary, embedded program or the font standing in for it
     *
     * @param fontData the font dictionary
     * @param altencoding encoding to use if the dictionary names none
     * @param keepEmbedded load the embedded program
     * @param mapping the descendant CID font dictionary of a Type0 font, else null
     * @return the font descriptor
     */
    public Map loadFont(final Map fontData, final String altencoding, final boolean keepEmbedded,
                        final Map mapping) throws Exception {
        // Every load starts as Type 1, whatever an earlier call left.
        fontType = 1;
        encodingName = altencoding;
        Map typefaces = readFontDetails(fontData, mapping);
        // The program is read first so that its built-in encoding is in defaultMapping before
        // setDefaultMapping runs. loadGlyphs then runs only if no program was loaded, either
        // because the font is not embedded or because reading it failed.
        if (keepEmbedded && embeddedFontData != null)
            loadEmbeddedFont(embeddedFontData, loadOptions);
        if (keepEmbedded)
            setDefaultMapping(defaultMapping);
        if (!glyphsLoaded)
            loadGlyphs();
        return typefaces;
    }

    /**
     * read name, encoding, widths and descriptor of the font, and the embedded font file
     *
     * @param fontData the font dictionary
     * @param cidData the descendant CID font of a Type0 font, else null
     * @return the font descriptor, null if there is none
     */
    public Map readFontDetails(Map fontData, Map cidData) {
        cidFontData = cidData;
        // For a Type0 font, the descriptor comes from the descendant, and so does BaseFont when
        // the Type0 dictionary has none.
        Map dict = cidData != null ? cidData : fontData;
        String baseFont = (String) fontData.get("BaseFont");
        if (baseFont == null)
            baseFont = (String) dict.get("BaseFont");
        if (baseFont != null)
            fontName = baseFont.startsWith("/") ? baseFont.substring(1) : baseFont;

        Map descriptor = readMap(dict.get("FontDescriptor"));
        if (descriptor != null) {
            String flags = resolve(descriptor.get("Flags"));
            if (flags != null)
                symbolic = (((int) Float.parseFloat(flags)) & 4) != 0;
            String missing = resolve(descriptor.get("MissingWidth"));
            if (missing != null)
                missingWidth = Float.parseFloat(missing);
            float[] box = readNumbers(descriptor.get("FontBBox"));
            // A box of any other length keeps the zero box.
            if (box.length == 4)
                fontBounds = box;
            String[] files = {"FontFile", "FontFile2", "FontFile3"};
            // All three keys are tried. When several are present, the last one read sets the data,
            // embedded and type1C; type1C is true only for FontFile3.
            for (int i = 0; i < files.length; i++) {
                Object file = descriptor.get(files[i]);
                if (file != null) {
                    embeddedFontData = readFontFile(file);
                    embedded = embeddedFontData != null;
                    type1C = i == 2;
                }
            }
        } else if (fontName != null && StandardFonts.getInstance().isSymbolFont(fontName)) {
            symbolic = true;
        }

        // Encoding and Widths are read only for simple fonts; a CID font takes its widths from
        // loadCidMapping.
        if (cidData == null) {
            readEncoding(fontData.get("Encoding"));
            float[] list = readNumbers(fontData.get("Widths"));
            if (list.length > 0) {
                String first = resolve(fontData.get("FirstChar"));
                // Codes not covered stay -1, and entries that fall outside 0 to 255 are dropped.
                // For example, FirstChar 32 with three widths fills codes 32 to 34.
                int firstChar = first == null ? 0 : (int) Float.parseFloat(first);
                widths = new float[256];
                java.util.Arrays.fill(widths, -1);
                for (int i = 0; i < list.length && firstChar + i < 256; i++)
                    if (firstChar + i >= 0)
                        widths[firstChar + i] = list[i];
            }
        }
        return descriptor;
    }

    /** read the CID widths (W, DW) and the CIDToGIDMap of the descendant font */
    public void loadCidMapping(Map fontData, Map typefaces) {
        if (cidFontData == null)
            return;
        String dw = resolve(cidFontData.get("DW"));
        if (dw != null)
            defaultCidWidth = Float.parseFloat(dw);
        // Once set, even empty, this map makes getWidth answer from W or DW for every code.
        cidWidths = new HashMap();
        String w = resolve(cidFontData.get("W"));
        if (w != null) {
            // W holds "c [w1 w2 ...]" and "cfirst clast w" entries
            StringTokenizer tokens = new StringTokenizer(w.replace("[", " [ ").replace("]", " ] "));
            // Skips the outer opening bracket of W; its closing bracket is ignored below.
            tokens.nextToken();
            java.util.List pending = new java.util.ArrayList();
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                if (token.equals("[")) {
                    // The number before "[" is the first CID, and the widths inside go to
                    // consecutive CIDs. For example, 120 [400 410] gives CID 120 width 400 and CID
                    // 121 width 410.
                    int cid = (int) Float.parseFloat((String) pending.remove(0));
                    pending.clear();
                    while (tokens.hasMoreTokens() && !(token = tokens.nextToken()).equals("]"))
                        cidWidths.put(Integer.valueOf(cid++), Float.valueOf(resolve(token)));
                } else if (!token.equals("]")) {
                    pending.add(token);
                    // Three bare numbers form a range; for example, 7 9 500 gives CIDs 7, 8 and 9
                    // width 500.
                    if (pending.size() == 3) {
                        int firstCid = (int) Float.parseFloat((String) pending.get(0));
                        int lastCid = (int) Float.parseFloat((String) pending.get(1));
                        Float width = Float.valueOf(resolve((String) pending.get(2)));
                        for (int cid = firstCid; cid <= lastCid; cid++)
                            cidWidths.put(Integer.valueOf(cid), width);
                        pending.clear();
                    }
                }
            }
        }
        Object map = cidFontData.get("CIDToGIDMap");
        // With /Identity or no map, cidToGlyphMap stays null. The stream holds two bytes per CID,
        // high byte first, so bytes 01 02 give glyph 258. An odd last byte is dropped.
        if (map != null && !"/Identity".equals(map)) {
            byte[] data = readFontFile(map);
            if (data != null) {
                cidToGlyphMap = new int[data.length / 2];
                for (int i = 0; i < cidToGlyphMap.length; i++)
                    cidToGlyphMap[i] = ((data[2 * i] & 0xff) << 8) | (data[2 * i + 1] & 0xff);
                hasCidMap = true;
            }
        }
    }

    private void readEncoding(Object value) {
        int base = -1;
        String[] differences = null;
        // A name also becomes encodingName; a dictionary leaves encodingName as it was.
        if (value instanceof String && ((String) value).startsWith("/")) {
            base = StandardEncodings.getEncodingNumber((String) value);
            encodingName = (String) value;
        } else if (value != null) {
            Map encoding = readMap(value);
            if (encoding != null) {
                base = StandardEncodings.getEncodingNumber((String) encoding.get("BaseEncoding"));
                String text = resolve(encoding.get("Differences"));
                if (text != null)
                    differences = text.replace("[", " ").replace("]", " ").replace("/", " /").trim().split("\\s+");
            }
        }
        // Any Encoding entry counts, even one StandardEncodings does not know.
        hasEncoding = value != null;
        // The order is dictionary, then the caller's encoding, then Symbol or ZapfDingbats for
        // symbol fonts, else Standard.
        if (base < 0 && encodingName != null)
            base = StandardEncodings.getEncodingNumber(encodingName);
        if (base < 0) {
            // a symbolic font keeps its built-in encoding
            if (fontName != null && StandardFonts.getInstance().isSymbolFont(fontName))
                base = fontName.indexOf("Dingbats") >= 0 ? StandardEncodings.ZAPF_DINGBATS : StandardEncodings.SYMBOL;
            else
                base = StandardEncodings.STANDARD;
        }
        String[] names = StandardEncodings.getEncoding(base);
        // Copied so that Differences change only this font's names; getEncoding must return at
        // least 256 entries.
        System.arraycopy(names, 0, glyphNames, 0, 256);
        if (differences != null) {
            int code = 0;
            for (int i = 0; i < differences.length; i++) {
                String item = differences[i];
                if (item.startsWith("/")) {
                    // A number sets the next code, and each name takes that code and advances it.
                    // For example, 39 /quotesingle /parenleft gives codes 39 and 40. Codes outside
                    // 0 to 255 are counted but not stored.
                    if (code >= 0 && code < 256)
                        glyphNames[code] = item.substring(1);
                    code++;
                } else if (item.length() > 0) {
                    code = (int) Float.parseFloat(item);
                }
            }
        }
    }

    /**
     * use the program's own encoding where the dictionary gave none
     *
     * @param mapping glyph names by code, or null
     */
    public void setDefaultMapping(String[] mapping) {
        // With no Encoding, the program's names replace every code they give. With an Encoding,
        // only a symbolic font takes them, and only for codes the encoding left null.
        if (mapping != null && (!hasEncoding || symbolic)) {
            for (int code = 0; code < 256 && code < mapping.length; code++)
                if (mapping[code] != null && (!hasEncoding || glyphNames[code] == null))
                    glyphNames[code] = mapping[code];
        }
    }

    /**
     * read the Type 1 (FontFile) or CFF (FontFile3) program of the font
     *
     * @param data the font program
     * @param options not used by these programs
     */
    public void loadEmbeddedFont(byte[] data, int options) {
        try {
            // An OpenType program starts with "OTTO". Otherwise a first byte of 1 (CFF major
            // version 1) marks a bare CFF program, and anything else is read as Type 1.
            if (data.length > 4 && new String(data, 0, 4, "ISO-8859-1").equals("OTTO")) {
                // an OpenType font program (FontFile3 /OpenType) carries its CFF program as a table
                TableDataReader tables = new TableDataReader(data);
                int start = tables.selectTable(10);
                glyphProgram = new CffFont(java.util.Arrays.copyOfRange(data, start, start + tables.getTableSize(10)));
            } else if (data.length > 0 && data[0] == 1)
                glyphProgram = new CffFont(data);
            else
                glyphProgram = new Type1Font(data);
            defaultMapping = glyphProgram.getEncoding();
            glyphsLoaded = true;
        } catch (Exception e) {
            AtDebug.debug("ERROR: reading embedded font " + fontName);
            AtDebug.debug(e);
            glyphProgram = null;
        }
    }

    /** set the embedded font program */
    public void setEmbeddedFontData(byte[] data) {
        embeddedFontData = data;
        embedded = data != null;
    }

    /**
     * the decoded data of a font file stream
     *
     * @param file a reference "n g R" or the stream's dictionary
     */
    public byte[] readFontFile(Object file) {
        // A string counts as a reference only when a reader is set.
        if (file instanceof String && objectReader != null)
            return objectReader.readReferencedData((String) file);
        if (file instanceof Map)
            return (byte[]) ((Map) file).get("DecodedStream");
        return null;
    }

    /**
     * set up the font that stands in for a font which is not embedded: the substitute font
     * file if one was given, else the Java font for its name
     */
    public void loadGlyphs() {
        if (substituteFontFile != null) {
            try {
                // A .pfb file becomes a Type 1 program; any other file is read as TrueType.
                if (substituteFontFile.toLowerCase().endsWith(".pfb")) {
                    glyphProgram = new Type1Font(java.nio.file.Files.readAllBytes(new File(substituteFontFile).toPath()));
                } else {
                    javaFont = Font.createFont(Font.TRUETYPE_FONT, new File(substituteFontFile));
                }
                // Reached only when the file loaded.
                substituted = true;
            } catch (Exception e) {
                AtDebug.debug(e);
            }
        }
        // Also reached when the substitute file failed to load.
        if (glyphProgram == null && javaFont == null) {
            javaFont = StandardFonts.getInstance().getJavaFont(fontName, defaultFontName);
            substituted = true;
        }
        glyphsLoaded = true;
    }

    /** the glyph name of a code in the font's encoding */
    public String getGlyphName(int code) {
        return code >= 0 && code < 256 ? glyphNames[code] : null;
    }

    /**
     * the advance width of a character, in 1000 units per em
     *
     * @param code the character code (the CID for a CID font)
     */
    public float getWidth(int code) {
        // The order is CID widths, then Widths (MissingWidth for gaps), then the standard 14
        // metrics by glyph name, then the Java font's advance, then MissingWidth.
        if (cidWidths != null) {
            Float width = (Float) cidWidths.get(Integer.valueOf(code));
            return width == null ? defaultCidWidth : width.floatValue();
        }
        if (widths != null)
            return code >= 0 && code < 256 && widths[code] >= 0 ? widths[code] : missingWidth;
        String name = getGlyphName(code);
        if (fontName != null && name != null) {
            int width = StandardEncodings.getStandardWidth(StandardFonts.getInstance().getStandardName(fontName), name);
            if (width >= 0)
                return width;
        }
        if (javaFont != null) {
            // At size 1000, the advance is already in 1000 units per em.
            FontRenderContext context = new FontRenderContext(null, false, false);
            return (float) javaFont.deriveFont(1000f).createGlyphVector(context, getText(code, name))
                    .getGlyphMetrics(0).getAdvance();
        }
        return missingWidth;
    }

    private String getText(int code, String name) {
        int unicode = StandardEncodings.getUnicode(name);
        // Falls back to the code itself as the character when the name has no Unicode value.
        return String.valueOf((char) (unicode >= 0 ? unicode : code));
    }

    /**
     * build the glyph of a character
     *
     * @param embeddedGlyph receives the outline and builds the glyph
     * @param id the glyph name, or null to take it from the encoding
     * @param at the text transform (not used for the outline)
     * @param currentGlyph the character code (the CID for a CID font)
     * @param displayText the Unicode text of the character, or null
     * @param size the font size (not used for the outline)
     * @return the glyph, in 1000 units per em; null if the font has no such glyph
     */
    public Glyph buildGlyph(PathSink embeddedGlyph, String id, float[][] at, int currentGlyph,
                            String displayText, float size) {
        String name = id != null ? id : getGlyphName(currentGlyph);
        // The cache is keyed by code alone, so a different id for the same code returns the glyph
        // built first.
        Glyph glyph = getCachedGlyph(currentGlyph);
        if (glyph != null)
            return glyph;
        if (glyphProgram != null) {
            // Nothing is cached when the program lacks the glyph.
            if (!glyphProgram.writeGlyph(name, currentGlyph, embeddedGlyph))
                return null;
        } else if (javaFont != null) {
            String text = displayText != null && displayText.length() > 0 ? displayText : getText(currentGlyph, name);
            GlyphVector vector = javaFont.deriveFont(1000f).createGlyphVector(new FontRenderContext(null, false, false), text);
            // the stand-in glyph is scaled across to the width the font gives, so the text keeps its length
            double advance = vector.getLogicalBounds().getWidth(), width = getWidth(currentGlyph);
            // For example, a Java advance of 500 and a font width of 600 stretch the outline by
            // 1.2; a zero on either side keeps a scale of 1.
            double scale = advance > 0 && width > 0 ? width / advance : 1;
            // Y is negated because Java outlines point y down, while glyph space points up.
            writeOutline(vector.getOutline().getPathIterator(AffineTransform.getScaleInstance(scale, -1)), embeddedGlyph);
        } else {
            return null;
        }
        glyph = embeddedGlyph.buildShape();
        glyph.setWidth(getWidth(currentGlyph));
        cacheGlyph(currentGlyph, glyph);
        return glyph;
    }

    /** pass a Java outline on to the sink; quadratic segments become cubic */
    private static void writeOutline(PathIterator path, PathSink sink) {
        float[] p = new float[6];
        float x = 0, y = 0;
        boolean open = false;
        while (!path.isDone()) {
            switch (path.currentSegment(p)) {
                case PathIterator.SEG_MOVETO:
                    // A move while a contour is open closes it first, as GlyphProgram.moveTo does.
                    if (open)
                        sink.reset();
                    sink.moveTo(p[0], p[1]);
                    x = p[0];
                    y = p[1];
                    open = true;
                    break;
                case PathIterator.SEG_LINETO:
                    sink.lineTo(p[0], p[1]);
                    x = p[0];
                    y = p[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    // Each cubic control point lies two thirds of the way from an end point toward
                    // the quadratic control. For example, (0,0) via (3,3) to (6,0) gives (2,2) and
                    // (4,2).
                    sink.curveTo(x + 2 * (p[0] - x) / 3, y + 2 * (p[1] - y) / 3, p[2] + 2 * (p[0] - p[2]) / 3,
                            p[3] + 2 * (p[1] - p[3]) / 3, p[2], p[3]);
                    x = p[2];
                    y = p[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    sink.curveTo(p[0], p[1], p[2], p[3], p[4], p[5]);
                    x = p[4];
                    y = p[5];
                    break;
                case PathIterator.SEG_CLOSE:
                    sink.reset();
                    open = false;
                    break;
            }
            path.next();
        }
        if (open)
            sink.reset();
        // One reset more than the contours, matching the extra close in GlyphProgram.writeGlyph.
        sink.reset();
    }

    /** a glyph built before, by code */
    protected Glyph getCachedGlyph(int code) {
        return glyphCache == null ? null : (Glyph) glyphCache.get(Integer.valueOf(code));
    }

    protected void cacheGlyph(int code, Glyph glyph) {
        if (glyphCache == null)
            glyphCache = new HashMap();
        glyphCache.put(Integer.valueOf(code), glyph);
    }

    /** the FontBBox of the dictionary */
    public Rectangle getFontBBox() {
        // Width and height come from the edges, and the casts truncate toward zero. For example,
        // [-50 -200 1000 900] gives x -50, y -200, width 1050 and height 1100.
        return new Rectangle((int) fontBounds[0], (int) fontBounds[1], (int) (fontBounds[2] - fontBounds[0]),
                (int) (fontBounds[3] - fontBounds[1]));
    }

    /** the font is one of the standard 14 fonts */
    protected boolean isBuiltInFont() {
        return fontName != null && java.util.Arrays.asList(StandardFonts.getInstance().getFontNames()).contains(fontName);
    }

    /** the encoding in use, one of the StandardEncodings numbers (STANDARD if another) */
    protected int getFontEncoding(boolean unused) {
        int number = StandardEncodings.getEncodingNumber(encodingName);
        // A name getEncodingNumber does not know counts as STANDARD.
        return number < 0 ? StandardEncodings.STANDARD : number;
    }

    /** a dictionary given directly or by reference */
    protected Map readMap(Object value) {
        if (value instanceof Map)
            return (Map) value;
        // Only a string ending in " R" is read as a reference; other strings give null.
        if (value instanceof String && ((String) value).endsWith(" R") && objectReader != null)
            return objectReader.readObject((String) value, false, null);
        return null;
    }

    /** the text of a value given directly or by reference */
    protected String resolve(Object value) {
        if (!(value instanceof String))
            return null;
        String text = (String) value;
        return text.endsWith(" R") && objectReader != null ? objectReader.resolveValue(text) : text;
    }

    /** the numbers of an array given directly or by reference */
    protected float[] readNumbers(Object value) {
        String text = resolve(value);
        // A missing value gives an empty array, never null.
        return text == null ? new float[0] : PdfFunction.readFloats(text);
    }
}
