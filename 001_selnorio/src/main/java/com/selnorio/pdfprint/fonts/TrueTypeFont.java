package com.selnorio.pdfprint.fonts;

import com.selnorio.common.exception.AtException;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.fonts.reader.FontFlagsTable;
import com.selnorio.pdfprint.fonts.reader.GlyfTable;
import com.selnorio.pdfprint.fonts.reader.GlyphNameMap;
import com.selnorio.pdfprint.fonts.reader.GsubTable;
import com.selnorio.pdfprint.fonts.reader.HeadTable;
import com.selnorio.pdfprint.fonts.reader.HorizontalHeader;
import com.selnorio.pdfprint.fonts.reader.HorizontalMetrics;
import com.selnorio.pdfprint.fonts.reader.LocaTable;
import com.selnorio.pdfprint.fonts.reader.Os2Table;
import com.selnorio.pdfprint.fonts.reader.TableDataReader;
import com.selnorio.pdfprint.fonts.truetype.CffFont;
import com.selnorio.pdfprint.parser.PdfObjectReader;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 *
 * Encapsulates code which handles all
 * True Type fonts.
 *
 */
public class TrueTypeFont extends SimpleFont {

	// glyph table
	private TableDataReader glyphBuffer;

	// tables
	private HeadTable headTable;
	private GsubTable substitutionTable;
	private GlyphNameMap nameMap;
	private Os2Table maxpTable;
	private GlyfTable glyfTable;
	private LocaTable locaTable;
	private HorizontalHeader horizontalHeader;
	private HorizontalMetrics glyphWidths;
	private FontFlagsTable flagsTable;

	int numGlyphs = 0;
	private int textScale;

    /**
     * Initiate the object
     *
     * @param fontObj
     */
    public TrueTypeFont(final PdfObjectReader fontObj) {
        // Set before init so the shared initialisation knows a subclass is calling it.
        initFromSubclass = true;
        init(fontObj);
    }

	/**
	Create a true type Font instance.
	@param fontObj- the reader of the document.
	@param substituteFont- name of a True Type font file which is loaded when the font is not embedded.
	*/
	public TrueTypeFont(PdfObjectReader fontObj, String substituteFont) {
		this(fontObj);

		substituteFontFile =substituteFont;

		if (substituteFont != null)
			AtDebug.debug(getClass().getName() + " - substituteFont [" + substituteFont + ']');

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

        // a CID font (Type0 descendant) takes its widths and glyph map from the CID dictionary
        if (typefaces != null && mapping != null)
            loadCidMapping(fontData, typefaces);

        // The cmap is used through glyph names for a non-symbolic font, through the 0xF000 codes
        // for a symbolic one; the codes of an Identity CID font are glyph numbers.
        encodingTable = !symbolic;
        remapGlyphs = symbolic;
        glyphMapping = mapping != null;
        subsetFont = getFontName() != null && getFontName().indexOf('+') == 6;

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

	/**
	 * Loads an embedded TrueType (or OpenType) font; other font programs go to the font base.
	 * @param data the font file
	 * @param options not used
	 */
	public void loadEmbeddedFont(byte[] data, int options) {
		boolean sfnt = data.length > 4 && ((data[0] == 0 && data[1] == 1 && data[2] == 0 && data[3] == 0)
				|| new String(data, 0, 4).equals("true") || new String(data, 0, 4).equals("OTTO")
				|| new String(data, 0, 4).equals("ttcf"));
		if (!sfnt) {
			super.loadEmbeddedFont(data, options);
			return;
		}
		readEmbeddedFont2(data, subsetFont, false);
		glyphsLoaded = fontLoaded;
	}

	/**
	 * builds the glyph from the TrueType tables once they are loaded.
	 */
	public Glyph buildGlyph(PathSink embeddedGlyph, String id, float[][] at, int currentGlyph,
			String displayText, float size) {
		if (!fontLoaded)
			return super.buildGlyph(embeddedGlyph, id, at, currentGlyph, displayText, size);
		Glyph glyph = getEmbeddedGlyph2(embeddedGlyph, id != null ? id : getGlyphName(currentGlyph),
				at != null ? at : new float[][] {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, currentGlyph, displayText, size);
		if (glyph != null)
			glyph.setWidth(getWidth(currentGlyph));
		return glyph;
	}

	/**
	* Loads the truetype tables from the font data.
	 * @param objInfo a byte[]
	 */
	public void loadFontTables(byte[] objInfo) {

			// The symbolic flag is snapshotted here, before any table is read, so that
			// FontFlagsTable and later glyph lookups use the value this font had when its tables
			// were loaded.
			embeddedSymbolic = symbolic;

			//load the tables we need
			TableDataReader currentFontFile =new TableDataReader(objInfo);

			//fill in tables
			headTable =new HeadTable(currentFontFile);

			// read in name/unicode table
			nameMap =new GlyphNameMap(currentFontFile);
			maxpTable =new Os2Table(currentFontFile);
			// The glyph count from maxp sizes both the loca offsets and the horizontal metrics, so
			// maxp has to be read before either of them.
			numGlyphs = maxpTable.getNumGlyphs();

			//load in the Loca table
			locaTable =new LocaTable(currentFontFile, numGlyphs, headTable.getIndexToLocFormat());
			// When the font carries no glyph names, its glyphs are addressed by number;
			// createGlyph then uses the glyph number instead of the looked-up index.
			indexedGlyphs =locaTable.hasIndexedGlyphs();

			// The glyph table depends on the loca offsets, so loca must be built first.
			glyfTable =new GlyfTable(currentFontFile, numGlyphs,locaTable.getOffsets());

			//check flags to enable any font specific code
			flagsTable =new FontFlagsTable(currentFontFile, embeddedSymbolic);
			customGlyphs =flagsTable.usesCustomGlyphs();

			// Fonts with custom glyphs switch fontType to 6, and getEmbeddedGlyph2 then takes its
			// glyphs from the flags table instead of createGlyph.
			if (customGlyphs)
				fontType = 6;

			//initialise Horizontal Header table
			horizontalHeader =new HorizontalHeader(currentFontFile);
			// fontBounds holds the head table box as left, bottom, right and top.
			fontBounds =headTable.getBounds();

			//initialise Horizontal Metric table
			glyphWidths =new HorizontalMetrics(currentFontFile, numGlyphs,horizontalHeader.getNumberOfHMetrics(),headTable.getUnitsPerEm());

			// A location of 0 means the table is absent, which leaves substitutionTable null;
			// every caller that dereferences it without a check then falls into its catch block.
			int gsubLocation =currentFontFile.getTableLocation(2);
			if (gsubLocation != 0) {
                substitutionTable =new GsubTable(currentFontFile, gsubLocation,glyfTable);
			}

			// textScale is later divided by 1000, so a font with 2048 units per em gives a scale
			// of 2.048.
			textScale =headTable.getUnitsPerEm ();

			// The glyph data is wrapped in its own buffer so each glyph can be read from the glyf
			// table alone.
			glyphBuffer =new TableDataReader(glyfTable.getTableData(), true);

		}//end of method

	/**
	* loads a TrueType font which is bundled as a resource.
	 * @param resourceFontName a String
	 * @param location a String
	 * @exception AtException if the font resource cannot be found
	 */
	public void loadResourceFont(String resourceFontName,
			                     String location) throws AtException {

		InputStream is = null;

		try {

			//get InputStream for the bundled font
			is = getClass().getResourceAsStream("/com/selnorio/pdfprint/resources/font/" + resourceFontName);
		} catch (Exception s) {
			// Any failure here leaves is null, so the check below still throws the AtException.
			AtDebug.debug("ERROR: cid jar required.");
		}

		if (is == null) {
			throw new AtException("Unable to load TrueType font \""
					+ resourceFontName + "\".");
		} else {
			try {
				//create stream for the font data
				ByteArrayOutputStream bufferedStream = new ByteArrayOutputStream();

				//copy font file into memory
				byte[] data = new byte[65535];
				int ii;
				// The font is copied in 65535-byte chunks until read returns -1, so a resource of
				// any size ends up whole in memory.
				while ((ii = is.read((byte[]) data)) != -1)
					bufferedStream.write ( data, 0, ii);

				//close the streams
				bufferedStream.close();
				is.close();

				//setup base tables in font
				loadFontTables( bufferedStream.toByteArray() );

				//setup subset configuration
				configureSubset(subsetFont, getFontEncoding(false), true, embeddedSymbolic);

				// This is set only after tables and subset are set up; if either throws, the font
				// stays unloaded and the error is only logged.
				fontLoaded = true;

			} catch (Exception e) {
				AtDebug.debug("ERROR: reading cid.jar. No such jar perhaps in the classpath.");
				AtDebug.debug(e);
			}
		}
	}//end of method

		/**
		* creates a glyph object for the given glyph index
		 * @param glyphIndex an int
		 * @param currentGlyph a String
		 * @param glyphNumber an int
		 * @param displayGlyph a String
		 * @return a Glyph, or null if the glyph is not in the font
		*/
		private Glyph createGlyph(int glyphIndex,
				                        String currentGlyph,
				                        int glyphNumber,
				                        String displayGlyph,
				                        float textsize) {

			CffFont CFFDataObject = null;

			//if TrueType file has no glyph names, treat is as indexed.
			if (indexedGlyphs)
				glyphIndex = glyphNumber;

			try {
				// An index of -1, or a glyph with no location in the glyf table, means the font
				// has no such glyph, and the caller caches and returns null.
				if (glyphIndex == -1 || glyfTable.getGlyphLocation(glyphIndex) == -1)
					return null;

				CFFDataObject = new CffFont(currentGlyph, CffFont.hintingEnabled, glyfTable,
						glyphBuffer, glyphWidths, glyphIndex,
						textScale / 1000.f);
			} catch (Exception ee) {
				AtDebug.debug(ee);
			}

			return CFFDataObject;
		}//end of method

		/**
		* get the glyph with from the PDF width table to display the text
		 * @param currentGlyph a String
		 * @param nonStandardUnicode an int
		 * @param unicode a String
		 * @return a float
		*/
		public float getCharWidth(String currentGlyph,
                                 int nonStandardUnicode, 
                                 String unicode) {

			int glyphNumber = nonStandardUnicode;
			float width = 0;

			try {

				if (!symbolic)
					glyphNumber = substitutionTable.getGlyphIndex(currentGlyph,
                                                      nonStandardUnicode,
                                                      remapGlyphs,
                                                      encodingTable, glyphMapping);

				// A substitution result below 1 (0 is the missing glyph) falls back to looking the
				// glyph name up in the name map.
				if (glyphNumber < 1)
					glyphNumber = nameMap.getGlyphIndex(currentGlyph);

				width = glyphWidths.getScaledAdvance(glyphNumber) * 1000;

			} catch (Exception e) {
				AtDebug.debug(e);
			}

			// Widths are returned per 1000 units; a width of 500 becomes 0.5. Any lookup failure
			// gives 0.
			return width / 1000.f;
		}

	/**
	 * Loads the substitute TrueType font file when the font is not embedded; without one, or
	 * when it cannot be read, the font base sets up the Java font standing in.
	 */
	public void loadGlyphs() {

				// load the substitute Truetype font when nothing is embedded
			    if ((!fontLoaded) &&(substituteFontFile != null)) {

					// Glyph remapping is switched off for substitute fonts.
					if (remapGlyphs)
						remapGlyphs = false;

					try {
        				byte[] data;
						InputStream isSt;
						// The substitute name is tried first as a classpath resource and then as a
						// file path.
						isSt = getClass().getResourceAsStream(substituteFontFile);

						BufferedInputStream is;

						if (isSt == null)
							is = new BufferedInputStream(new FileInputStream(substituteFontFile));
						else
							is = new BufferedInputStream(isSt);

						ByteArrayOutputStream o = new ByteArrayOutputStream();
						data = new byte[65535];
						int ii;

						while ((ii = is.read(data)) != -1)
							o.write(data, 0, ii);

						o.close();
						is.close();

                    	// The substitute is loaded with subset off and marked as substituted, so
                    	// getFontBBox reports the base class box rather than this font's head
                    	// table.
                    	readEmbeddedFont2(o.toByteArray(), false, true);

						substituted = true;
					} catch (Exception e) {
						AtDebug.debug(e);
					}
				}

				if (fontLoaded)
					glyphsLoaded = true;
				else
					super.loadGlyphs();
	}

	 /**
	  * Loads the tables of an embedded or substitute Truetype font and sets up its encoding.
	  * @param objInfo a byte[]
	  * @param PDF a boolean
	  * @param substituted a boolean
	  */
	 protected final void readEmbeddedFont2(
			                                final byte[] objInfo,
                                            boolean PDF, 
                                            boolean substituted) {

		 try {

			 loadFontTables( objInfo );

			 // fontLoaded is set before configureSubset, so a failure there still leaves the font
			 // marked as loaded.
			 fontLoaded = true;

			 configureSubset(PDF, getFontEncoding(false), substituted, symbolic );

		 } catch (Exception e) {
			AtDebug.debug(9, "ERROR: readEmbeddedFont() processing TrueType font.");
			AtDebug.debug(9, e);
		 }

	 }//end of method

	
	/**
	* extracts a glyph which has been embedded in the PDF file
	 * @param context receives the outline of a CFF glyph
	 * @param currentGlyph a String
	 * @param current_transform a float[][]
	 * @param nonStandardUnicode an int
	 * @param unicode a String
	 * @param textSize a float
	 * @return a Glyph
	 */
		public Glyph getEmbeddedGlyph2(final PathSink context,
			final String currentGlyph, final float[][] current_transform,
			int nonStandardUnicode, final String unicode, final float textSize) {

			if (hasCidMap) {
				// map through the cid table
				nonStandardUnicode = cidToGlyphMap[nonStandardUnicode];
			}

			boolean samePixelSize = ((currentTransform[0][0] == current_transform[0][0])
					&& (currentTransform[1][0] == current_transform[1][0])
					&& (currentTransform[0][1] == current_transform[0][1]) && (currentTransform[1][1] == current_transform[1][1]));

			// Cached glyphs depend on the transform's scale and skew, so a change in any of these
			// four entries empties the whole cache.
			if (!samePixelSize) {
				currentTransform = current_transform;
				glyphCache = null;
			}

			// extract existing glyph from cache in font object
			Glyph glyphData = getCachedGlyph(nonStandardUnicode);

			//need to create glyph
			if (glyphData == null) {

				// save value & use to get text
				// unencoded index
				int glyphIndex = nonStandardUnicode;

				//get glyph from substitution table if not a built in font
				if (!embeddedSymbolic || !isBuiltInFont() ) {

					if (substitutionTable != null)
						glyphIndex =
							substitutionTable.getGlyphIndex(currentGlyph,
                                                 nonStandardUnicode,
                                                 remapGlyphs,
                                                 encodingTable,
                                                 glyphMapping);
				}

			    // Substitution results below 1 fall back to the name map, as in getCharWidth.
			    if (glyphIndex < 1)
			    	glyphIndex = nameMap.getGlyphIndex(currentGlyph);

				try {

					if (customGlyphs) {

						glyphData = flagsTable.getGlyph(context, currentGlyph, current_transform, glyphIndex, unicode, textSize);

						if (glyphData != null)
							glyphData.setWidth(getAdvanceWidth(currentGlyph,
									nonStandardUnicode, unicode, false));

					} else
						glyphData= createGlyph(glyphIndex, currentGlyph,
								nonStandardUnicode, unicode, textSize);

				} catch (Exception e) {
					AtDebug.debug("ERROR: getEmbeddedGlyph() problem.");
					AtDebug.debug(e);
				}

				// A null result is cached too, so a missing glyph is not looked up again until the
				// transform changes.
				cacheGlyph(nonStandardUnicode, glyphData);

			}
		

		return glyphData;

	}//end of method

	 private float getAdvanceWidth(final String currentGlyph,
					final int nonStandardUnicode, final String unicode,
					final boolean borderLine) {

		int glyphIndex = nonStandardUnicode;
		float width = 0;

		try {

			//get glyph from substitution table
			if (!borderLine)
					glyphIndex =
						substitutionTable.getGlyphIndex(currentGlyph,
										 nonStandardUnicode,
										 remapGlyphs,
										 encodingTable,
										 glyphMapping);

			if (glyphIndex < 1)
				glyphIndex = nameMap.getGlyphIndex(currentGlyph);

			width = glyphWidths.getScaledAdvance(glyphIndex) * 1000;

		} catch (Exception e) {
		}

		return width;
	}//end of method

		
		/**
		 * return the bounding box of the font
		 * if one can be found otherwise returns null.
		 * @return a Rectangle
		 */
		public Rectangle getFontBBox() {

			// The head table box is used only for a font that was really loaded and not
			// substituted. For example, bounds of -50, -200, 1000, 900 give x -50, y -200, width
			// 1050 and height 1100.
			if (fontLoaded && !substituted) {
				return new Rectangle((int)fontBounds[0], (int)fontBounds[1],
						 (int)(fontBounds[2]-fontBounds[0]), (int)(fontBounds[3]-fontBounds[1]));
			} else {
				//handle subsitute fonts correctly
				return super.getFontBBox();
			}
		}


/**
 * Sets up the encoding of the substitution table.
 * Fonts without glyph names are always set up as loaded from the PDF.
 *
 *  @param subset a boolean
 *  @param glyphNumber an int
 *  @param PDFLoaded a boolean
 *  @param usesGlyphNames a boolean
 */


	public void configureSubset(boolean subset,
	                            int glyphNumber,
	                            boolean PDFLoaded,
	                            boolean usesGlyphNames) {

		if (substitutionTable != null) {

			// Fonts without glyph names always tell the table they were loaded from the PDF,
			// whatever PDFLoaded says.
			if (indexedGlyphs) {

				substitutionTable.setupEncoding(subset, glyphNumber,
							  true, usesGlyphNames);

			} else {

				substitutionTable.setupEncoding(subset, glyphNumber,
							  PDFLoaded, usesGlyphNames);
			}

		}
	}//end of method

	/**
	 * get the glyph code from the table and return an unencoded value.
	 * @param glyphNumber an int
	 * @return the unencoded value, or glyphNumber if there is no substitution table
	 */
	public int mapCharCode(final int glyphNumber) {

		// Without a substitution table the code is returned unchanged.
		if (substitutionTable == null)
			return glyphNumber;
		else {
			//return unencodes value

			return substitutionTable.getGlyphIndex(null,
										  glyphNumber,
										  false, false, glyphMapping);

		}
	}//end of method


}
