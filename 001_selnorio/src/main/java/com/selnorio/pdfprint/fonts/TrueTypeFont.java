package com.selnorio.pdfprint.fonts;

import com.selnorio.common.exception.AtException;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.common.AtPdfReader;
import com.selnorio.pdfprint.fonts.truetype.CffFont;
import com.selnorio.pdfprint.fonts.truetype.FontFlagsTable;
import com.selnorio.pdfprint.fonts.truetype.GlyfTable;
import com.selnorio.pdfprint.fonts.truetype.GlyphNameMap;
import com.selnorio.pdfprint.fonts.truetype.GlyphWidths;
import com.selnorio.pdfprint.fonts.truetype.GsubTable;
import com.selnorio.pdfprint.fonts.truetype.HeadTable;
import com.selnorio.pdfprint.fonts.truetype.HorizontalHeader;
import com.selnorio.pdfprint.fonts.truetype.LocaTable;
import com.selnorio.pdfprint.fonts.truetype.MaxpTable;
import com.selnorio.pdfprint.fonts.truetype.TtfBuffer;
import com.selnorio.pdfprint.fonts.truetype.hinting.HintingInterpreter;
import com.selnorio.pdfprint.function.PdfDocument;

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
public class TrueTypeFont extends DefaultFont {

	// glyph table
	private TtfBuffer glyphBuffer;

	// tables
	private HeadTable headTable;
	private GsubTable substitutionTable;
	private GlyphNameMap nameMap;
	private MaxpTable maxpTable;
	private GlyfTable glyfTable;
	private LocaTable locaTable;
	private HorizontalHeader horizontalHeader;
	private GlyphWidths glyphWidths;
	private FontFlagsTable flagsTable;

	//lower level interpreter
	private HintingInterpreter hintingInterpreter;

	int numGlyphs = 0;
	private int textScale;

/**
	Create a true type Font instance.
	@param currentFile- pdf reader instance being accessed.
*/
	public TrueTypeFont(AtPdfReader currentFile) {
		super(currentFile);
	}

	/**
	Create a true type Font instance.
	@param dKey-  font object passed on to the base font.
	@param currentFile - pdf reader instance being accessed.
	*/
    public TrueTypeFont(PdfDocument dKey, AtPdfReader currentFile) {

        super(dKey,currentFile);

        setFontKey(dKey);

    }

	/**
	Create a true type Font instance.
	@param currentFile- pdf reader instance being accessed.
	@param substituteFont- name of a True Type font file which is loaded when the font is not embedded.
	*/
	public TrueTypeFont(AtPdfReader currentFile, String substituteFont) {
		super(currentFile);

		substituteFontFile =substituteFont;

		if (substituteFont != null)
			AtDebug.debug(getClass().getName() + " - substituteFont [" + substituteFont + ']');

	}

	/**
	Create a true type Font instance.
	@param dKey- font object passed on to the base font.
	@param currentFile- pdf reader instance being accessed.
	@param substituteFont- name of a True Type font file which is loaded when the font is not embedded.
	 */
	public TrueTypeFont(PdfDocument dKey, AtPdfReader currentFile,
			String substituteFont) {
		super(dKey, currentFile);

		setFontKey(dKey);

		substituteFontFile = substituteFont;

		if (substituteFont != null)
			AtDebug.debug(getClass().getName() + " - substituteFont [" + substituteFont + ']');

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
			TtfBuffer currentFontFile =new TtfBuffer(objInfo);

			//fill in tables
			headTable =new HeadTable(currentFontFile);

			// read in name/unicode table
			nameMap =new GlyphNameMap(currentFontFile);
			maxpTable =new MaxpTable(currentFontFile);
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
			flagsTable =new FontFlagsTable(getPdfReader(), currentFontFile, embeddedSymbolic);
			customGlyphs =flagsTable.usesCustomGlyphs();

			// Fonts with custom glyphs switch fontType to 6, and getEmbeddedGlyph2 then takes its
			// glyphs from the flags table instead of createGlyph.
			if (customGlyphs)
				fontType = 6;

			// hinting is only used when switched on in the setup parameters
			Boolean PDFImagesMode =
				(Boolean)getPdfReader().getPdfParserInfoHolder().getPdfSetupParams().getSetupParam("USE_TT_FONT_HINTING");

			//initialise a new low level interpreter for Truetype
			if ((PDFImagesMode != null) && (PDFImagesMode))
				hintingInterpreter =new HintingInterpreter(currentFontFile, maxpTable);

			//initialise Horizontal Header table
			horizontalHeader =new HorizontalHeader(currentFontFile);
			// fontBounds holds the head table box as left, bottom, right and top; its top value
			// also feeds the metrics table below.
			fontBounds =headTable.getFontBBox();

			//initialise Horizontal Metric table
			glyphWidths =new GlyphWidths(currentFontFile, numGlyphs,horizontalHeader.getNumberOfHMetrics(),(int)fontBounds[3]);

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
			glyphBuffer =new TtfBuffer(glyfTable.getTableData(), true);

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
		 * @return a FontGlyph, or null if the glyph is not in the font
		*/
		private FontGlyph createGlyph(int glyphIndex,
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

				if (CffFont.hintingEnabled){
            		CFFDataObject = new CffFont(getPdfReader(), currentGlyph, false, glyfTable,
                                    glyphBuffer, glyphWidths, glyphIndex,
                                    textScale / 1000.f, hintingInterpreter);
        		}else{
					CFFDataObject = new CffFont(getPdfReader(), currentGlyph, false, glyfTable,
							glyphBuffer, glyphWidths, glyphIndex,
							textScale / 1000.f, glyphRenderer);
				}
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

				width = glyphWidths.getWidth(glyphNumber);

			} catch (Exception e) {
				AtDebug.debug(e);
			}

			// Widths are returned per 1000 units; a width of 500 becomes 0.5. Any lookup failure
			// gives 0.
			return width / 1000.f;
		}

	/**
	 * @param Fontobj a Map
	 * @param lookupTable a String
	 * @param fatalError a boolean
	 * @param objInfo a Map
	 * @return a Map
	 * @exception Exception if the substitute font cannot be read
	 */
	public Map readFontDictionary(Map Fontobj,
                                   String lookupTable,
                                   boolean fatalError,
                                   Map objInfo) throws Exception {

			// The type is set before the base class reads the dictionary; a font found to use
			// custom glyphs later becomes type 6.
			fontType = 2;

			Map FontObj2 = super.readFontDictionary(Fontobj,
                             lookupTable,
                             fatalError,
                             objInfo);

			if (fatalError) {

				if (FontObj2 != null) {
					// Embedded data is looked for as FontFile2 first, then FontFile, then
					// FontFile3, and the first present entry is used.
					Object fontRef = FontObj2.get("FontFile2");

					if (fontRef == null)
						fontRef = FontObj2.get("FontFile");

					if (fontRef == null)
					    fontRef = FontObj2.get("FontFile3");

					try {
                        byte[] objectData = null;

                        if (fontRef != null) {
                                //extract the embedded font file
                                if (fontRef instanceof String) {
                                	// A String entry is a reference to be read as a stream;
                                	// anything else is taken to be a dictionary that already holds
                                	// the decoded bytes.
                                	objectData = objectReader.readStream((String)fontRef);
                                }else {
                                    objectData = (byte[])((Map)fontRef).get("DecodedStream");
                                }

								// Failures while reading the embedded font are swallowed, so a
								// broken font falls through to the substitute font below.
								readEmbeddedFont2(objectData, subsetFont, false);
						}

					} catch (Exception e) {
					}

				}

				// load the substitute Truetype font when nothing is embedded
			    if ((!fontLoaded) &&(substituteFontFile != null)) {

					// Glyph remapping is switched off for substitute fonts.
					if (remapGlyphs)
						remapGlyphs = false;

        				byte[] data;
						InputStream isSt;
						// The substitute name is tried first as a classpath resource and then as a
						// file path; a missing file throws out of this method.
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
				}
			}

			readFontMetrics(Fontobj);

			// Mapping is applied only on the fatalError path, where font data may have been
			// loaded.
			if (fatalError)
			 applyMapping(fontMapping, 1);

			return FontObj2;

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
	 * @param context a RenderContext
	 * @param currentGlyph a String
	 * @param current_transform a float[][]
	 * @param nonStandardUnicode an int
	 * @param unicode a String
	 * @param textSize a float
	 * @return a FontGlyph
	 */
		public FontGlyph getEmbeddedGlyph2(final RenderContext context,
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
			FontGlyph glyphData = getCachedGlyph(nonStandardUnicode);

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

			width = glyphWidths.getAdvanceWidth(glyphIndex);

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
