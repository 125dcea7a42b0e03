/*
 * Loads a PDF from a file, a URL or a byte array through PdfDocument, then walks the catalog and
 * page tree to build per-page references, media boxes, rotations and crop data, and collects
 * AcroForm fields for painting. printPage sends each page to viewPage for screen drawing or to
 * renderPageContent for printing, depending on the page's rendering reason. Both renderers resolve
 * the page dictionary, parse its annotations, build a Graphics2D transform that flips the PDF y
 * axis, and hand the content stream to AtPdfStreamDataReader before painting annotations and form
 * fields. One of the open methods has to run first, because the renderers look up pageRefs and
 * mediaBoxes by one-based page number, and closePdfFile sets every map and helper to null.
 * TrueType directories can be registered so that lowercase font names map to font file paths in
 * the shared PdfParseInfoHolder.
 */
package com.selnorio.pdfprint.common;

import com.selnorio.common.object.PasswordProvider;
import com.selnorio.common.page.AbstractPage;
import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.utils.Base64;
import com.selnorio.common.utils.DataCommUtil;
import com.selnorio.common.utils.JreUtil;
import com.selnorio.common.utils.MediaUtil;
import com.selnorio.pdfprint.AtPdfException;
import com.selnorio.pdfprint.PdfSetupParams;
import com.selnorio.pdfprint.annotation.AnnotationCollector;
import com.selnorio.pdfprint.annotation.AnnotationParser;
import com.selnorio.pdfprint.annotation.painter.AnnotationPainter;
import com.selnorio.pdfprint.annotation.painter.FormFieldPainter;
import com.selnorio.pdfprint.annotation.painter.StandardAnnotationPainter;
import com.selnorio.pdfprint.function.BookmarkBuilder;
import com.selnorio.pdfprint.function.PageDataStore;
import com.selnorio.pdfprint.function.PageObjectIndex;
import com.selnorio.pdfprint.function.PdfDocument;
import com.selnorio.pdfprint.function.PdfObjectCache;
import com.selnorio.pdfprint.function.PdfReaderListener;
import com.selnorio.pdfprint.function.PdfUtil;
import com.selnorio.pdfprint.fonts.StandardFonts;
import com.selnorio.pdfprint.render.PdfPagePrintable;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.RepaintManager;

import org.w3c.dom.Document;

/**
 * Acts as the PdfReaderListener handed to its painters and stream reader, and as the
 * PdfPagePrintable that print code calls page by page; state from the last loaded document and the
 * last rendered page lives in the fields below.
 */
public final class AtPdfReader implements PdfReaderListener, PdfPagePrintable {
	
	/**
	 * Returns null until a page with a Contents entry has been rendered, because the stream reader
	 * is created lazily during the first render.
	 */
	public AtPdfStreamDataReader getPdfStreamDataReader() {
		return streamReader;
	}
	/**
	 * Maps the one-based page number (Integer) to the AtPdfMediaBox built for that leaf page by
	 * parsePageTree; loadDocument clears it for each new document.
	 */
	private Hashtable mediaBoxes = new Hashtable(); 
	private AtPdfContentRenderer contentRenderer;
	private AtPdfStreamDataReader streamReader;
	

	
	// page number to page object reference
	private Map pageRefs;
	/**
	 * Resources resolved from the /Pages node visited most recently during the tree walk; each
	 * /Pages node overwrites it, and it is passed to the stream reader as the page-level
	 * resources.
	 */
	private Map pageResources;

	
	private Map pageCache;
	/**
	 * Keyed by the node's Type string, so a later /Pages node that has a MediaBox replaces the box
	 * of an earlier one.
	 */
	private Map mediaInfo; // media boxes inherited through the page tree

	private PdfDocument pdfReader;
	private PdfParseInfoHolder parseInfo;
	private Object outlines;//here we have the bookmarks of a PDF, if any
	/**
	 * Set by loadDocument from whether the catalog has an Outlines entry; hasOutline reports it.
	 */
	private boolean outlinePresent;
	private String metadataRef;
	/**
	 * Number of leaf pages found by the last tree walk, computed as pageSequence minus one.
	 */
	private int pageCount;
	/**
	 * Links page object references to page numbers; parseAcroForm uses it to turn a field's P
	 * entry into a PageNumber.
	 */
	private PageObjectIndex pageObjectIndex;
	/**
	 * Next page number to assign while walking the page tree; it is 1 at the start of the walk and
	 * reset to 0 once the walk ends.
	 */
	private int pageSequence;
	private Set pageTreeNodes; // page tree nodes already visited while reading the page tree
	private PdfObjectCache objectCache;
	
	private int pageCursor;

	/**
	 * When false, the Annots entry is still resolved, but it is neither parsed nor loaded into the
	 * form field painter.
	 */
	private boolean annotationsEnabled = true;
	/**
	 * Collector of AcroForm field dictionaries, created lazily by parseAcroForm; it stays null
	 * when no field qualifies, and then the annotation painter is skipped during rendering.
	 */
	private AnnotationCollector annotations;
	/**
	 * Passed together with annotationStep to both painters' load calls; both stay 0 in this class.
	 */
	private int annotationBase = 0;
	private int annotationStep = 0;
	private PageDataStore pageData = new PageDataStore();
	/**
	 * Flags value passed unchanged to the stream reader's init on every render.
	 */
	private int renderFlags = 7;
	
	/**
	 * Set by parseAcroForm when the AcroForm has an XFA entry; in that case no fields are
	 * collected.
	 */
	boolean isXFA;
	/**
	 * Resources of the page rendered last, replaced on each render and handed to
	 * decodePageContent.
	 */
	private Map resourcesMap;
	
	/**
	 * Paints the collected AcroForm annotations; the constructor creates it with this reader as
	 * its listener.
	 */
	private AnnotationPainter annotationPainter;
	/**
	 * Loaded per page with that page's parsed Annots and painted only when the page has an Annots
	 * entry.
	 */
	private AnnotationPainter formFieldPainter;
	
	
	private PasswordProvider passwordProvider;
	/**
	 * Shape drawn by drawDemoWatermark after each page, built in the constructor from a decoded
	 * string.
	 */
	PdfDemoShape demo = null;
	
	
	/**
	 * True after printPage last took the printing branch and false after it took the viewing
	 * branch; isPrinting reports it.
	 */
	private boolean printing=false;
	
	
	/**
	 * Creates the parse info holder from setupParams, then the content renderer, indexes, caches,
	 * maps and both painters; field initializers such as fileSeparator have already run, so the
	 * TTF registration at the end can use them.
	 */
	public AtPdfReader (AbstractPrinter abstractPrinter, PasswordProvider p, PdfSetupParams setupParams) {
		// The constant is Base64-decoded and turned into a String with the platform default
		// charset; only PdfDemoShape consumes the result.
		String b = "U21hcnRKUHJpbnQ6IFRyaWFsIE9ubHk=";
		byte[] bk= b.getBytes();
		byte[] key = Base64.decode(bk);
		
		String l = new String(key);
		
		demo = new  PdfDemoShape(l);
		passwordProvider = p;
		parseInfo = new PdfParseInfoHolder();
		parseInfo.setPdfSetupParams(setupParams);
		contentRenderer = new AtPdfContentRenderer(parseInfo);
		pageObjectIndex = new PageObjectIndex();
		outlines = null;
		outlinePresent = false;
		pageCursor = 0;
		lastPageIndex = -1;
		objectCache = new PdfObjectCache();
		pageCount = 0;
		pageRefs = new Hashtable();
		pageCache = new Hashtable();
		mediaInfo = new Hashtable();
		annotationPainter=new StandardAnnotationPainter(this); 
		formFieldPainter=new FormFieldPainter(this);
		
		// A TTF_FONT_DIRS setup value is a comma-separated list of directories whose .ttf files
		// are registered while the reader is being built.
		if (setupParams!=null && setupParams.getSetupParam("TTF_FONT_DIRS")!=null)
			addTtfDirectories((String)setupParams.getSetupParam("TTF_FONT_DIRS"));
		
	}
	
	
	public boolean isPrinting() {
		return printing;
		
	}

	/**
	 * Always drops the annotation collector; the shared object cache is flushed only when flag is
	 * true.
	 */
	public final void flushObjectValues(boolean flag) {

		if (annotations != null) {
			annotations = null;
		}
		if (objectCache != null && flag) {
			objectCache.flush();
		}

	}


	public final int getPageCount() {
		return pageCount;
	}


	public PdfDocument getCurrentPdfReader() {
		return pdfReader;
	}


	/**
	 * Returns false when no document is loaded; otherwise it delegates to the PdfDocument.
	 */
	public final boolean isEncrypted() {
		if (pdfReader != null) {
			return pdfReader.isEncrypted();
		}

		return false;
	}


	public final boolean isPasswordSupplied() {
		if (pdfReader != null) {
			return pdfReader.isPasswordSupplied();
		}

		return false;
	}


	public final boolean isFileViewable() {
		if (pdfReader != null) {
			return pdfReader.isViewable();
		}

		return false;
	}


	/**
	 * Each call creates a new PdfDocument with the stored password provider, loads the file and
	 * reads its catalog; load and parse errors propagate to the caller.
	 */
	public final void openPdfFromFile(File file) throws Throwable {
		// we will not catch it and pass it forward...
		pdfReader = new PdfDocument(passwordProvider);
		pdfReader.loadFile(file);
		loadDocument();

	}


	/**
	 * Charge a PDF file from an URL.
	 *
	 * @param url
	 * 
	 * @return the bytes read
	 * @throws Throwable
	 */
	public final byte[] openPdfFileFromURL(URL url) throws Throwable {
		
		// The URL content is read fully into memory through DataCommUtil and then parsed as bytes;
		// the same array is returned to the caller.
		byte[] bts=null;
			bts = DataCommUtil.getByteData(url,passwordProvider);

			
			openPdfFromBytes(bts);
			AtDebug.debug("Done parsing page info.");

			
		
		return bts;
		
	}
	/**
	 * Charge PDF contents from an array of bytes.
	 *
	 * @throws Throwable
	 */
	public final void openPdfFromBytes(byte[] bytes)  throws Throwable  {
	
		// Same flow as openPdfFromFile, except that the PdfDocument reads from memory.
		pdfReader = new PdfDocument(passwordProvider);

		pdfReader.loadBytes(bytes);


		
			loadDocument();


	}


	/**
	 * Returns null for any failure, including when no document is loaded and pdfReader is null.
	 */
	public final String getPdfVersion() {
		try {
			return pdfReader.getVersion();
		} catch (Throwable t) {
			return null;
		}
	}
	
	public final Map getMediaInfo() {
		return mediaInfo;
	}
	
	public final Hashtable getMediaBoxes() {
		// The clone is shallow: the caller gets its own table, but the AtPdfMediaBox values are
		// the same objects the reader holds.
		Hashtable clonedHashtable=(Hashtable) mediaBoxes.clone();
		return clonedHashtable;
	}


	public final PdfParseInfoHolder getPdfParserInfoHolder() {
		return parseInfo;
	}


	/**
	 * Get the bookmark as a DOM Document
	 *
	 * @return document the bookmark as a DOM Document
	 */
	public final Document getBookmark() {
		// Returns null when the document has no outlines or when building the DOM fails; the
		// failure is only logged.
		BookmarkBuilder bb = new BookmarkBuilder(pageCount);
		if (outlines != null) {
			try {
				bb.build(outlines, pdfReader, pageObjectIndex);

				return bb.getDocument();
			} catch (Throwable e) {
				AtDebug.debug(e);

				return null;
			}

		}

		return null;

	}


	/**
	 * Runs two passes over the standard fonts, first mapping font names and then file names to
	 * Java font names, all lowercased; the second pass also enters each file name in the Java font
	 * list. The font-name and Java-name arrays need at least as many entries as the file-name
	 * array.
	 */
	public final void doFontMapping() {
		StandardFonts sfi = StandardFonts.getInstance();
		int length = sfi.getFileNames().length;

		for (int i = 0; i < length; i++) {
			parseInfo.getSubstitutionAliasTable().put(sfi.getFontNames()[i].toLowerCase(), sfi.getJavaFontNames()[i].toLowerCase());
		}

		for (int i = 0; i < length; i++) {
			parseInfo.getSubstitutionAliasTable().put(sfi.getFileNames()[i].toLowerCase(), sfi.getJavaFontNames()[i].toLowerCase());

			sfi.getJavaFontList().put(sfi.getFileNames()[i], "myFont");

		}

	}


	/**
	 * Every Java name in the array maps to the same lowercased PDF font name; font_pdf must be
	 * non-null whenever the array has elements.
	 */
	public final void mapJava2PdfFont(String[] font_java, String font_pdf) {
		if (font_java != null) {
			int len = font_java.length;
			for (int i = 0; i < len; i++) {
				parseInfo.putSubstitutionAliasTable(font_java[i].toLowerCase(), font_pdf.toLowerCase());
			}
		}
	}

	/**
	 * Appended to a directory path that ends in neither slash nor backslash, so that file names
	 * can be concatenated to it directly.
	 */
	private String fileSeparator = System.getProperty("file.separator");


	/**
	 * Any Throwable, such as a null array element, is logged and ends the loop, so the directories
	 * after it are not registered.
	 */
	public final void setTTFontSourceDirectories(String[] trueTypeFontDirs) {
		try {
			if (trueTypeFontDirs == null) {
				AtDebug.debug("NULL font argument");
			} else {
				for (String ttfd : trueTypeFontDirs) {
					// The non-short-circuit & evaluates both tests but gives the same result as
					// &&; for example "fonts" becomes "fonts/" on a system that uses slash as
					// separator.
					if (!ttfd.endsWith("/") & !ttfd.endsWith("\\")) {
						ttfd += fileSeparator;
					}

					AtDebug.debug(ttfd + "...as TT font");
					registerTtfFontsFromDir(ttfd);
				}
			}
		} catch (Throwable e) {
			AtDebug.debug(e);
		}
	}



	public final boolean hasOutline() {
		return outlinePresent;
	}


	/**
	 * Closes the resources in use by the PdfReader.
	 *
	 */
	public final void closePdfFile() {
		// Closes the underlying document, then releases every helper and map; fields that are
		// already null are skipped, so calling this again is harmless.
		if (pdfReader != null) {
			pdfReader.close();
		}

		pdfReader = null;

		releaseResources();
	}


	/**
	 * Finalize code
	 *
	 * @throws Throwable
	 */
	protected void finalize() throws Throwable {
		// Releasing on garbage collection works because releaseResources and closePdfFile check
		// each field for null first.
		try {
			super.finalize();
			closePdfFile();
		} catch (Throwable t) {
			AtDebug.debug(t);
		}
	}


	/**
	 * Each helper is cleaned and then set to null in turn; a Throwable is logged and leaves the
	 * helpers after it unreleased.
	 */
	private void releaseResources() {
		try {
			if (parseInfo != null) {
				parseInfo.clean();
				parseInfo = null;
			}
			if (pageRefs != null) {
				pageRefs.clear();
				pageRefs = null;
			}
			if (pageResources != null) {
				pageResources.clear();
				pageResources = null;
			}
			if (pageCache != null) {
				pageCache.clear();
				pageCache = null;
			}
			if (mediaInfo != null) {
				mediaInfo.clear();
				mediaInfo = null;
			}
			
			if (mediaBoxes != null) {
				mediaBoxes.clear();
				mediaBoxes = null;
			}

			if (pageData != null) {
				pageData.clean();
				pageData = null;
			}

			if (contentRenderer != null) {
				contentRenderer.clean();
				contentRenderer = null;
			}

			if (annotations != null) {
				annotations.release();
				annotations = null;
			}
			
			if (streamReader != null) {
				streamReader.clean();
				streamReader = null;
			}
			
			if (pageObjectIndex != null) {
				pageObjectIndex.clean();
				pageObjectIndex = null;
			}
		
			outlines = null;
			
			if (annotationPainter != null) {
				annotationPainter.dispose();
				annotationPainter = null;
			}
			
			if (formFieldPainter != null) {
				formFieldPainter.dispose();
				formFieldPainter = null;
			}
			
			if (resourcesMap != null) {
				resourcesMap.clear();
				resourcesMap = null;
			}
			
		} catch (Throwable t) {
			AtDebug.debug(t);
		}



	}



	public PageDataStore getPageData() {
		return pageData;
	}


	public Map getResourcesMap() {
		return resourcesMap;
	}


	/**
	 * Set to -1 by the constructor and not changed by any method of this class.
	 */
	private int lastPageIndex = -1;
	/**
	 * When false, parseAcroForm returns at once and no form fields are collected.
	 */
	boolean useForms = true;
	
	final boolean inDemo=false;

	/**
	 * Renders a page, for printing or for viewing depending on the
	 * rendering reason of the given page.
	 * 
	 * @param g2
	 * @param pageFormat
	 * @param pageIndex zero based page index
	 * @param mediaBox
	 * @param isSafe
	 * @param scale zoom factor used when viewing
	 * @param isViewMode
	 * @param abstractPage
	 * @return the one based number of the rendered page
	 * @throws Throwable
	 */
	public final int printPage(Graphics g2,
			PageFormat pageFormat, int pageIndex, AtPdfMediaBox mediaBox, boolean isSafe,
			double scale, boolean isViewMode, AbstractPage abstractPage) throws Throwable {

		
		// Page numbers used as keys in pageRefs and mediaBoxes start at 1, so a zero-based index
		// of 0 renders page 1.
		int pageNo = pageIndex+1;

		
		
		// The parse info is told the current page before any rendering branch runs.
		parseInfo.setCurentParsingPageNumber(pageNo);
		
		
		
		long t0 = (new Date()).getTime();

		
		
		try{
			Object pageRenderingReason=abstractPage.getRenderingReason();
		// A null reason or the exact string PageRenderingReasonPrinting selects printing; any
		// other non-null reason, such as a viewer's reason object, selects viewPage.
		if (pageRenderingReason!=null && !pageRenderingReason.equals("PageRenderingReasonPrinting")) {
			printing=false;
			viewPage(g2, pageNo,mediaBox, scale,abstractPage);
		} else {
			printing=true;
			renderPageContent(g2, pageNo, pageFormat, mediaBox, abstractPage);
		}
		} catch (Throwable t) {
			throw t;
		} 

		// streamReader is only created while rendering, so it may still be null here.
		AtDebug.debug("Cached Form elements AFTER page loading...");
		if (streamReader != null) {
			streamReader.debugCache();
			streamReader.clearCache();
		}
		// The static image counter is reset in viewPage but not in the printing branch, so after
		// prints it holds a running total.
		AtDebug.debug("IMG_X_OBJECT_COUNT="+AtPdfStreamDataReader.IMG_X_OBJECT);
		AtDebug.debugPerformence("Rendering PAGE# " + pageNo, t0, 1);

		return pageNo;

	}

	/**
	 * Does nothing when the page number has no entry in pageRefs; otherwise it lays the page's
	 * printable area onto the printer's PageFormat, decodes the content and paints annotations on
	 * top.
	 */
	private void renderPageContent(Graphics g2, int pageNo, PageFormat pageFormat, AtPdfMediaBox mediaBox, AbstractPage abstractPage) throws Throwable {
		
		
		String pgnum = (String) pageRefs.get(new Integer(pageNo));
		Map pDict;
		String contents;
		
		if (pgnum != null) {

			if (pdfReader == null) {
				throw new AtPdfException("PDF file was closed before processing requested pages.");
			}

			// The page dictionary is fetched fresh on each render rather than taken from a cache.
			pDict = pdfReader.getDictionary(pgnum, false,null);

			String annotString=null;
			try {
				// Annots may be a direct array or a reference; the literal text null is treated as
				// no annotations.
				annotString = (String) pdfReader.resolve((String) pDict.get("Annots"));	
				if (annotString!=null && annotString.equals("null")){
					annotString=null;
				}
				// Parse errors in the annotations are logged and rendering continues without the
				// form fields.
				if (annotationsEnabled && annotString != null) {
					AnnotationParser p = new AnnotationParser(pdfReader,pageObjectIndex);
					p.parse(annotString);
					
					formFieldPainter.load(p, annotationBase, annotationStep, pageData, pdfReader);
				}
			} catch (Exception e) {
				AtDebug.debug("ERROR: When reading Annots " + e + " with annotation");
			}

			 // A page without Contents ends in an AtPdfException at the end of this method.
			 contents = (String) pDict.get("Contents");

			Graphics2D g2d = (Graphics2D) g2;

			 
				if (contents != null) {
					Object rr = pDict.get("Resources");
					// Resources come from the page dictionary itself; inherited resources arrive
					// separately through pageResources.
					resourcesMap = pdfReader.resolveResources(rr);

					// One stream reader is reused for all pages, and init resets it to this page,
					// its resources and pageData.
					if ( streamReader == null){
						streamReader = new AtPdfStreamDataReader(this);
					} 
					streamReader.init(true,
							 annotationsEnabled, renderFlags, 0, pageData,
								pageNo, pdfReader,pageResources,resourcesMap);
					
					AtDebug.debug("Cached Form elements B4 page loading...");
					streamReader.debugCache();
					
					
					
					AtDebug.debug("");
					AtDebug.debug("Page Number (" + pageNo + ")-----Page Rotation=" + mediaBox.getRotation());
					AtDebug.debug(JreUtil.getMemoryInfo());
					AtDebug.debug("MediaBox=" + mediaBox.getMediaBox());
					AtDebug.debug("CropBox=" + mediaBox.getCropBox());
					AtDebug.debug("BleedBox=" + mediaBox.getBleedBox());
					AtDebug.debug("TrimBox=" + mediaBox.getTrimBox());
					AtDebug.debug("ArtBox=" + mediaBox.getArtBox());
					// Computed from the media box and its crop data; every later size in this
					// method is derived from it.
					Rectangle2D.Double printableArea = PdfUtil.getPrintableArea(mediaBox);

					
					AtDebug.debug("PrintableArea=" + printableArea);

					String pf = MediaUtil.getDebugString(pageFormat);
					
					
					AtDebug.debug("current printer pf=" + pf);

				
					
					double zoomFactor = mediaBox.getZoom();
					
					
					// Scaling mode, automatic media selection and rotate-and-center come from the
					// AbstractPage, so each page can be handled differently.
					int pageScaling = abstractPage.getPageScaling();
					boolean autoSelectMediaSize=abstractPage.isAutoSelectMediaSize();
					boolean autoRotateAndCenter=abstractPage.isAutoRotateAndCenter();
					


					
					// Centering is on except in scaling mode 10 without auto rotate-and-center.
					boolean doCenter=true;
					if (pageScaling==10 && ! autoRotateAndCenter) {
							doCenter=false;
					}
					
					double px = printableArea.getX();
					double py = printableArea.getY();
					double pw = printableArea.getWidth();
					double ph = printableArea.getHeight();
					
					double pageRotation=abstractPage.getPageRotation();
					
					double startImgX = pageFormat.getImageableX();
					double startImgY = pageFormat.getImageableY();
					
					double pageFormatWidth=pageFormat.getWidth();
					double pageFormatHeight=pageFormat.getHeight();
					pageFormat.getOrientation();

				
					boolean pageRotated = false;
					boolean doRotate=false;
					// The page counts as rotated when the paper and the printable area differ in
					// orientation, for example portrait 612x792 paper against a 842x595 landscape
					// area.
					if (	(pageFormatWidth>pageFormatHeight && pw<ph)
							|| (pageFormatWidth<pageFormatHeight && pw>ph)) {
						pageRotated = true;
					}
					if (pageRotated||(pw>ph)) {
						if (!doCenter) {
							doRotate=true;
						}	
					} 
					
					// Without centering or automatic media selection, the page's own rotation
					// decides: 90 or 270 flips the orientation test and any other value turns it
					// off.
					if (!doCenter && !autoSelectMediaSize) {
						
						if (pageRotation==90 ||pageRotation==270) {
							pageRotated = !pageRotated;
						} else {
							pageRotated = false;
						}
					}
					// For a rotated page the width and height are swapped, so the fit below
					// compares the page's long side with the paper's long side.
					if (pageRotated) {
						px = printableArea.getX();
						py = printableArea.getY();
						pw = printableArea.getHeight();
						ph = printableArea.getWidth();
					}

					// calculate scaling
					double scaleToUse;
					double realZoom = zoomFactor;
					// Fits both axes inside the paper minus equal margins on each side; with
					// 612x792 paper, a 36 point imageable origin and a 595x842 area this gives
					// min(540/595, 720/842) = min(0.908, 0.855) = 0.855.
					double realScaleToUse = Math.min(
							(pageFormatWidth - startImgX * 2)
									/ pw, (pageFormatHeight - startImgY * 2)
									/ ph);

					scaleToUse = realScaleToUse; // default: shrink to printable
												// area
					
					if (pageScaling == 10) {
						// Mode 10 always uses the media box zoom instead of the fit.
						scaleToUse = realZoom;
					} else if (pageScaling == 12) {
						
						// Mode 12 uses the zoom only when the fit would enlarge the page, that is
						// when the fit factor is above 1; otherwise the page shrinks to fit.
						if (realScaleToUse>1) {
							scaleToUse = realZoom;
						}
						
					}
					
					AtDebug.debug("scaleToUse="+scaleToUse);

					// ************************************************************
					// MEDIABOX INTO PAGEFORMAT WITH COMPENSATION
					// ************************************************************
					
					double mediaImageableWidth = px * scaleToUse;
					// The printable area's origin scaled into device units, used below to move
					// that origin to the start point.
					double mediaImageableHeight = py * scaleToUse;
					
					// Size of the page on paper after scaling, used both for centering and for
					// placing the flipped y axis.
					double scaledMediaWidth = pw * scaleToUse;
					double scaledMediaHeight = ph * scaleToUse;
					
					AtDebug.debug("scaledMediaWidth="+scaledMediaWidth+", scaledMediaHeight="+scaledMediaHeight);

					Point2D.Double mediaImageStartPoint = new Point2D.Double(0, 0);
					mediaImageStartPoint.x =pageFormat.getImageableX();
					mediaImageStartPoint.y = pageFormat.getImageableY();

					// center the page within the imageable area
					if (doCenter) {
						// Half of the space left over is added only when it moves the start point
						// forward; for example an imageable width of 540 and a scaled width of
						// 508.7 leave dw 31.3, so x moves by 15.65, while a page larger than the
						// area keeps the imageable origin.
						double dw;
						double dh;
						dw = pageFormat.getImageableWidth() - scaledMediaWidth;
						dh = pageFormat.getImageableHeight() - scaledMediaHeight;
						
						AtDebug.debug("dw="+dw+", dh="+dh+", curr mediaImageStartPoint="+mediaImageStartPoint);

						if (mediaImageStartPoint.x + (dw / 2) > pageFormat.getImageableX()) {
							mediaImageStartPoint.x += (dw / 2);
						}

						if (mediaImageStartPoint.y + (dh / 2) > pageFormat.getImageableY()) {
							mediaImageStartPoint.y += (dh / 2);
						}

					}

					AffineTransform compensateTransform = new AffineTransform();  
				
					
					// The transform is built step by step: move to the start point, place the
					// page, flip or rotate, and finally scale.
					compensateTransform.translate(mediaImageStartPoint.x, mediaImageStartPoint.y);
					
				if (!pageRotated) {
					// For an unrotated page the printable origin is shifted away, then the scaled
					// height is added, so the flip below maps PDF y = 0 to the bottom edge of the
					// placed page.
					compensateTransform.translate(-mediaImageableWidth, mediaImageableHeight);
					compensateTransform.translate(0, scaledMediaHeight);
					compensateTransform.scale(1, -1);
				} 
				else {
					
						// A rotated page that is not centered and whose own rotation is 0 or 180
						// gets a vertical flip; every other rotated case gets a horizontal mirror
						// before the quarter turn.
						if ((!doCenter) && (pageRotation==0 || pageRotation==180)) {
							
							compensateTransform.scale(1, -1);
						}
						else {
						compensateTransform.scale(-1, 1);
					} 
					compensateTransform.rotate(Math.PI / 2);
					
					compensateTransform.translate(mediaImageableHeight, -mediaImageableWidth);
				}

				// Scaling comes last, so the content stream works in PDF units; pageData stores
				// the same factor for the painters.
				compensateTransform.scale(scaleToUse, scaleToUse);
				pageData.setScale(scaleToUse);
							
				double originX = mediaImageStartPoint.x;
				double originY = mediaImageStartPoint.y;

				// constrain rendering to the page
				Rectangle2D clipRect = new Rectangle2D.Double(0.0, 0.0, pageFormatWidth, pageFormatHeight);
				
				// Drawing is clipped to the whole sheet, not only to the imageable area.
				g2d.setClip(clipRect);
				try {
					// Swing double buffering is turned off while drawing and turned back on
					// afterwards; failures in either call are ignored.
					RepaintManager.currentManager(null)
					.setDoubleBufferingEnabled(false);
				} catch (Throwable t) {
						
				}

				// rendering hints																
				g2d.setRenderingHints(parseInfo.getRenderingHints());

				
				// The transform is combined with the device's existing transform rather than
				// replacing it.
				g2d.transform(compensateTransform);

				streamReader.setDirectRendering(g2d);

				try {
					streamReader.decodePageContent(contents, 0, 0,resourcesMap);
					
				} catch (Throwable e1) {
					
					throw e1;
				} 
				
				

				try {

					
					// The annotation painter runs only when parseAcroForm built a collector; the
					// form field painter runs only when this page has an Annots entry.
					if (annotationPainter != null && annotations != null)
					{
						annotationPainter.preparePage(pageNo, null, (float) scaleToUse, 0);
						annotationPainter.paintPage(g2d, pageNo, (float) scaleToUse, 0);
					}
					if (formFieldPainter != null && annotString!=null)
					{
						formFieldPainter.preparePage(pageNo, null, (float) scaleToUse, 0);
						formFieldPainter.paintPage(g2d, pageNo, (float) scaleToUse, 0);
					}
		
					

				} catch (Throwable e) {
					// Painting errors are logged, so the page content drawn so far is still
					// printed.
					AtDebug.debug(e);
				}
												
				try {
					RepaintManager.currentManager(null).setDoubleBufferingEnabled(true);
				} catch (Throwable t) {
				
				}
				
				// Drawn last, so it sits above page content and annotations.
				drawDemoWatermark(g2d, printableArea);
				
				
			} else {
				throw new AtPdfException("No \"Contents\" element found. Not a valid page " + pageNo + " to render.");
			}
			
	

		}
		

	}


	/**
	 * Renders a page for on-screen viewing at the given zoom factor,
	 * taking the page rotation into account.
	 * <p>
	 * This method is NOT for printing!
	 * 
	 * @throws Throwable
	 */
	public final void viewPage(Graphics g2, int renderPageNo, AtPdfMediaBox mediaBox, double zoomFactor,AbstractPage abstractPage ) throws Throwable {
		
		
		// Resets the static image counter, which is shared by all reader instances, so that the
		// count logged afterwards covers this page view.
		AtPdfStreamDataReader.IMG_X_OBJECT=0; 
		
		long t0 = (new Date()).getTime();


			try {

			

			Map pDict;
			String contents;

			// Unknown page numbers render nothing; a page without Contents raises an
			// AtPdfException, and every failure is logged and rethrown.
			String pgnum = (String) pageRefs.get(new Integer(renderPageNo));



			if (pgnum != null) {

				if (pdfReader == null) {
					throw new AtPdfException("PDF file was closed before processing requested pages.");
				}

				 pDict = pdfReader.getDictionary(pgnum, false,null);
				
				String annotString=null;
				try {
					annotString = (String) pdfReader.resolve((String) pDict.get("Annots"));	
					if (annotString!=null && annotString.equals("null")){
						annotString=null;
					}
					if (annotationsEnabled && annotString != null) {
						AnnotationParser p = new AnnotationParser(pdfReader,pageObjectIndex);
						p.parse(annotString);
						
						// Form fields are loaded from this page's Annots before the content is
						// decoded, mirroring the printing path.
						formFieldPainter.load(p, annotationBase, annotationStep, pageData, pdfReader);
					}
				} catch (Exception e) {
					AtDebug.debug("ERROR: When reading Annots " + e + " with annotation");
				}

				 contents = (String) pDict.get("Contents");

				Graphics2D g2d = (Graphics2D) g2;

				 
					if (contents != null) {
						Object rr = pDict.get("Resources");
						resourcesMap = pdfReader.resolveResources(rr);

						if ( streamReader == null){
							streamReader = new AtPdfStreamDataReader(this);
						} 
						streamReader.init(true,
								 annotationsEnabled, renderFlags, 0, pageData,
									renderPageNo, pdfReader,pageResources,resourcesMap);
						
						AtDebug.debug("Cached Form elements B4 page loading...");
						streamReader.debugCache();
						
						
						
						AtDebug.debug("");
						AtDebug.debug("Page Number (" + renderPageNo + ")-----Page Rotation=" + mediaBox.getRotation());
						AtDebug.debug(JreUtil.getMemoryInfo());
						Rectangle2D.Double printableArea = PdfUtil.getPrintableArea(mediaBox);

						
						AtDebug.debug("PrintableArea=" + printableArea);

						double pdfPageFullWidth = printableArea.width;
						double pdfPageFullHeight = printableArea.height;

						// The absolute value is taken, so a rotation of -90 is handled like 90.
						double pdfPageRotation = Math.abs(mediaBox.getRotation());

						AtDebug.debug("pdfPageFullWidth=" + pdfPageFullWidth + ", pdfPageFullHeight=" + pdfPageFullHeight + " pdfPageRotation=" + pdfPageRotation);

						// The page size at the viewer's zoom; for example 612x792 at zoom 1.5
						// gives 918x1188.
						double scaledMediaWidth = pdfPageFullWidth * (zoomFactor);
						double scaledMediaHeight = pdfPageFullHeight * (zoomFactor);
					
						AtDebug.debug("scaledMediaWidth=" + scaledMediaWidth + ", scaledMediaHeight=" + scaledMediaHeight);

						// ************************************************************
						// COMPENSATE FOR ROTATION
						// ************************************************************
						if (pdfPageRotation == 270) {
							
							// compensate rotation

							g2d.rotate(-Math.PI / 2, (scaledMediaWidth / 2), (scaledMediaHeight / 2));
							// After the quarter turn around the page center, the current
							// translation is read back and compensated, so the rotated page starts
							// at the origin.
							AffineTransform tr = g2d.getTransform();
							double tx = tr.getTranslateX();
							g2d.translate(scaledMediaHeight - tr.getTranslateY(), -tx);
							g2d.translate(0, scaledMediaHeight);
					
						} else if (pdfPageRotation == 180) {
							// A half turn around the center, then a shift by the scaled height, so
							// that the flip below keeps the page in view.
							g2d.rotate(Math.PI, scaledMediaWidth / 2, scaledMediaHeight / 2);
							g2d.translate(0, scaledMediaHeight);
						} else if (pdfPageRotation == 90) {
							// Only a quarter turn about the origin is applied, with no
							// translation.
							g2d.rotate(Math.PI / 2);
						} else if (pdfPageRotation == 0) {
							// for pdf
							g2d.translate(0, scaledMediaHeight);
						}
						
						// for pdf
						g2d.scale(1, -1);

						// After the flip the zoom is applied, and the printable area's origin is
						// shifted to 0,0 so that cropped-away margins are not drawn.
						g2d.scale(zoomFactor, zoomFactor);
						g2d.translate(-printableArea.x,-printableArea.y);	

						// pageData gets the zoom as its scale, the same value that is passed to
						// the painters.
						pageData.setScale(zoomFactor);

						try {
							RepaintManager.currentManager(null)
							.setDoubleBufferingEnabled(false);
						} catch (Throwable t) {
								
						}

						// rendering hints																
						g2d.setRenderingHints(parseInfo.getRenderingHints());

						
						streamReader.setDirectRendering(g2d);

						try {
							streamReader.decodePageContent(contents, 0, 0,resourcesMap);
							
						} catch (Throwable e1) {
							
							throw e1;
						} 
						
						

						try {

							
							if (annotationPainter != null && annotations != null)
							{
								annotationPainter.preparePage(renderPageNo, null, (float) zoomFactor, 0);
								annotationPainter.paintPage(g2d, renderPageNo, (float) zoomFactor, 0);
							}
							if (formFieldPainter != null && annotString!=null)
							{
								formFieldPainter.preparePage(renderPageNo, null, (float) zoomFactor, 0);
								formFieldPainter.paintPage(g2d, renderPageNo, (float) zoomFactor, 0);
							}
				
							

						} catch (Throwable e) {
							AtDebug.debug(e);
						}
														
						try {
							RepaintManager.currentManager(null).setDoubleBufferingEnabled(true);
						} catch (Throwable t) {
						
						}
						drawDemoWatermark(g2d, printableArea);

					} else {
						throw new AtPdfException("No \"Contents\" element found. Not a valid page " + renderPageNo + " to render.");
					}
			}				
			} catch (Throwable e) {
				AtDebug.debug(e);
				throw e;
			}
			

		AtDebug.debug("Cached Form elements AFTER page loading...");
		if (streamReader != null) {
			streamReader.debugCache();
			streamReader.clearCache();
		}
		AtDebug.debug("IMG_X_OBJECT_COUNT="+AtPdfStreamDataReader.IMG_X_OBJECT);
		AtDebug.debugPerformence("Rendering PAGE# " + renderPageNo, t0, 1);

	}
	


	/**
	 * Hands demo a new default PageFormat and draws the shape on g2d, on top of everything already
	 * painted.
	 */
	private void drawDemoWatermark(Graphics2D g2d, Rectangle2D.Double printableArea ) {
		PageFormat pf=new PageFormat();
		Paper p=new Paper();
		p.setSize(printableArea.getWidth(),printableArea.getHeight());
		p.setImageableArea(printableArea.getX(),printableArea.getY(),printableArea.getWidth(),printableArea.getHeight());	
		demo.drawDemoShape(g2d, pf);
		
	}



	/**
	 * Reads the catalog of the opened document: the page tree, the
	 * names, the outlines and the AcroForm.
	 */
	private final void loadDocument() throws AtPdfException {

		// State from a previous document is reset before the new catalog is read; pageData is
		// replaced rather than cleaned.
		pageData = new PageDataStore();
		annotations = null;
		pageRefs.clear();
		mediaInfo.clear();
		mediaBoxes.clear();

		// do we have a PDF file?
		
		String pdfVersionString = pdfReader.getVersion();

		AtDebug.debug("PDF version: " + pdfVersionString);

		// A missing or empty version string rejects the data before the catalog is touched.
		if (pdfVersionString == null || pdfVersionString.length() <= 0) {
			throw new AtPdfException("Not a PDF document.");
		}
		

		String pgs;
		String rootref = pdfReader.getRootRef();

		Map rp;
		Object pagesObj;

		// The catalog dictionary is found through the root reference from the trailer.
		rp = pdfReader.getDictionary(rootref, false,null);

		
		// The catalog is read only when the document is unencrypted or a password was supplied;
		// the non-short-circuit | still calls both methods.
		if (!isEncrypted() | isPasswordSupplied()) {
			
			metadataRef = (String) rp.get("Metadata");
			pgs = (String) rp.get("Pages");
			
			// read page refs
			pagesObj = pgs;

			if (pagesObj != null) {

				AtDebug.debug("Pages being read " + pagesObj);
				// Leaf pages are numbered from 1; after a tree with 3 pages the sequence stands at
				// 4, so pageCount becomes 3, and the visited set exists only during the walk.
				pageSequence = 1;
				pageTreeNodes = new HashSet();
				parsePageTree((String) pagesObj);
				pageTreeNodes = null;
				pageCount = pageSequence - 1;
				pageSequence = 0;
				if (getPageCount() == 0) {
					AtDebug.debug("No pages found");
				}
			}

			
			

			Object nameDict=null;
			try {
				// Errors while reading the name tree are logged and do not stop the load.
				nameDict=(Object) rp.get("Names");
				if (nameDict != null) {
					pdfReader.readNames(nameDict);
				}
				
			} catch (Exception e) {
				AtDebug.debug(e);  
			}

			
			
			
			outlines = rp.get("Outlines");
			if (outlines != null) {
				outlinePresent = true;
			} else {
				outlinePresent = false;
			}

		    // The AcroForm is read after the page tree, so field P references can already be
		    // matched to page numbers.
		    Object acromForm=rp.get("AcroForm");
			if (acromForm != null) {
			parseAcroForm(acromForm);
			}
			
			// The painters are loaded after the AcroForm so they receive the filled collector,
			// which may still be null when the document has no qualifying fields.
			if (annotationPainter != null) {
				annotationPainter.setPageCount(pageCount);
				annotationPainter.load(annotations, annotationBase, annotationStep, pageData, pdfReader);
			}
			
			if (formFieldPainter != null) {
				formFieldPainter.setPageCount(pageCount);
			}
		}
	}


	/**
	 * Depth-first walk that visits kids in array order, so page numbers follow document order;
	 * media boxes stored by ancestors are kept for pages that lack their own.
	 */
	private final void parsePageTree(String n) {
		String mb = "";
		String cropBox = "";
		String bleedBox = "";
		String trimBox = "";
		String artBox = "";
		
		if (pageTreeNodes == null) {
			pageTreeNodes = new HashSet();
		}
		// Null or already visited references, compared after trimming, are skipped, which stops
		// cycles and duplicate pages.
		if (n == null || !pageTreeNodes.add(n.trim())) {
			return;
		}
		
		Map pdict = pdfReader.getDictionary(n, false,null);

		String pdfType = (String) pdict.get("Type");

		
		String rotation;

		// A node without Type is treated as a /Pages node.
		if (pdfType == null) {
			pdfType = "/Pages";
		}

		// A missing Rotate becomes "0"; the value must be an integer, because it is later parsed
		// with Integer.parseInt.
		rotation = pdfReader.resolve((String) pdict.get("Rotate"));

		if (rotation == null) {
			rotation = "0";
		}
		
		
		// The rotation is stored under the current sequence number before it is known whether this
		// node is a page.
		pageData.setRotation(rotation,pageSequence);
	
		
		mb = (String) pdict.get("MediaBox");
		cropBox = (String) pdict.get("CropBox");
		bleedBox = (String) pdict.get("BleedBox");
		trimBox = (String) pdict.get("TrimBox");
		artBox = (String) pdict.get("ArtBox");
		
		if (mb != null) {
			// if MediaBox or Crop box is with reference,
			// then, get the mb and crop number from this reference.
			// otherwise just use them
			Map rfMbOrCropMap;
			// Any letter R marks a box as an indirect reference, so the array [0 0 612 792] is
			// used directly, while 5 0 R is fetched and its raw array text is used.
			String mbOrCropInfo;
			if (isIndirectRef(mb)) {
				rfMbOrCropMap = this.pdfReader.getDictionary(mb, false,null);
				if (rfMbOrCropMap!=null) {
					mbOrCropInfo = extractMediaBox(rfMbOrCropMap, "MediaBox"); 
					mb=mbOrCropInfo;
				}
			}
		
			if (isIndirectRef(cropBox)) {
				rfMbOrCropMap = this.pdfReader.getDictionary(cropBox, false,null);
				if (rfMbOrCropMap!=null) {
					extractMediaBox(rfMbOrCropMap, "CropBox"); 
				}
			}


			//read the page data and put it
		
			pageData.setMediaBox(mb);
			
		} else {
			// media box inherited from an ancestor
			String boxSource = pdfType;
			// A page without its own MediaBox takes the box stored for /Pages first, then tries
			// the Kids and Catalog keys in that order.
			if (pdfType.equals("/Page") ) {
				mb = (String) mediaInfo.get("/Pages");
				if (mb == null) {
					boxSource = "Kids";
				}
			}
		
			if (mb == null && boxSource.equals("Kids")) {
				mb = (String) mediaInfo.get("Kids");
				if (mb == null) {
					boxSource = "Catalog";
				}
			}
			if (mb == null && boxSource.equals("Catalog")) {
				mb = (String) mediaInfo.get("Catalog");
			}
		}
		
		
		// The CropBox is resolved again from the dictionary, so both direct and referenced values
		// reach pageData.
		String pageCropValues=pdfReader.resolve((String) pdict.get("CropBox"));
		if (pageCropValues!=null) {
			pageData.setCropBox(pageCropValues);
		}
		
		// Only non-page nodes store their box for inheritance, keyed by their Type.
		if (!pdfType.equals("/Page") && mb != null) {
			mediaInfo.put(pdfType, mb);
		}

		// The /Pages test must come before the /Page test, because the string /Pages also contains
		// /Page.
		if (pdfType.indexOf("/Pages") != (-1)) {
			
			Object temp =  pdict.get("Resources");

			
			pageResources = pdfReader.resolveResources(temp);

			

			String kids = (String) pdict.get("Kids");

			

			// Kids are split on R and the R is added back; for example "3 0 R 4 0 R" yields "3 0
			// R" and "4 0 R", each walked recursively.
			kids = PdfUtil.stripArray(pdfReader.resolve(kids));

			if (kids.length() > 0) {

				StringTokenizer stk = new StringTokenizer(kids, "R");

				while (stk.hasMoreTokens()) {
					String t = stk.nextToken().trim() + " R";
					parsePageTree(t);
				}
			}
		} else if (pdfType.indexOf("/Page") != (-1)) {
			
			
			// We use this for non-linear printing and use of "from" and "to"
			// attributes
			pageRefs.put(new Integer(pageSequence), n);
			// The reference is recorded under its page number in both pageRefs and the page index,
			// which lets pages be printed out of order and lets fields find their page.
			pageObjectIndex.addPage(n, pageSequence);
			pageData.addPage(pageSequence);
			String fullMb;
			String fullCrop;
			
			// Fallback order: own or inherited MediaBox, then CropBox, then a default box; the
			// crop box defaults to the media box.
			fullMb = mb != null ? mb : pageCropValues;
			fullCrop = pageCropValues != null ? pageCropValues : fullMb;
			
			if (fullMb==null){
				fullMb=defaultPageBox();  
				fullCrop=fullMb;
			}
			
			AtPdfMediaBox mediaBox=null;
			mediaBox=new AtPdfMediaBox(fullMb,fullCrop);
			mediaBox.setBleedBox(bleedBox);
			mediaBox.setTrimBox(trimBox);
			mediaBox.setArtBox(artBox);

			
			mediaBox.setRotation(Integer.parseInt(rotation));
			
			// Only leaf pages advance the sequence, so /Pages nodes never take a page number.
			mediaBoxes.put(new Integer(pageSequence),mediaBox);
			pageSequence++;
		}
				

	}

	/**
	 * Prefers the crop geometry already in pageData when its width is positive; otherwise it uses
	 * the size of a default java.awt.print PageFormat, which gives "0 0 612.0 792.0".
	 */
	private String defaultPageBox() {
	
		double cropWidth=pageData.getCropWidth();
		String values="";
		if (cropWidth>0){ 
			 double cropX=pageData.getCropX();
			 double cropY=pageData.getCropY();
			 double cropHeight=pageData.getCropHeight();

			 values=cropX+" " +cropY+" " +cropWidth+" " +cropHeight;
		}
		else { 
			PageFormat pf = new PageFormat();
		 
			 values="0 0 "+pf.getWidth()+" "+pf.getHeight();
		}
		return values;
	}


	/**
	 * Returns true when the text contains the letter R in either case and false for null.
	 */
	private boolean isIndirectRef(String cropBox) {
		if (cropBox ==null) {
			return false;
		}
		else if (cropBox.toUpperCase().indexOf("R")>=0) {
				return true;
		}
		return false;
	}


	/**
	 * Returns the raw "rawValue" text of the referenced object when it contains both '[' and ']'.
	 * It returns null when the named key is present or no brackets are found. A map lacking both
	 * the key and "rawValue" makes indexOf fail on null.
	 */
	private String extractMediaBox(Map rfMap, String boxName) {
		Object mbOrCrop=(String) rfMap.get(boxName);
		if (mbOrCrop==null) {
			String encodedArray=(String) rfMap.get("rawValue");
			int openBracketIndex=encodedArray.indexOf('[');
			int closeBracketIndex=encodedArray.indexOf(']');
			if (openBracketIndex>=0&&closeBracketIndex>=0) {
				return encodedArray;
			}
		}
		return null;
	}

	/**
	 *
	 * @param fontFilesPath comma separated list of font directories
	 */
	private void addTtfDirectories(String fontFilesPath) { 
		// Registration errors are logged and not thrown, so a bad directory list does not stop
		// construction.
		try {
			if (fontFilesPath!=null){
				registerTtfDirs(fontFilesPath);
			}  
		} catch (Throwable e) {
			AtDebug.debug("Error reading TTfontDirs " + e.getMessage());
		}
	}


	
	/**
	 * Registers the TrueType fonts found in the given directory.
	 */
	private void registerTtfFontsFromDir(String ttFontsPath ) {

		// Every registered font is entered with the type tag "/TrueType".
		String[] testStrings = {"/TrueType"};

		File ttPathFile = new File(ttFontsPath);

		// A missing path or one that is not a directory is ignored, as is a listing that returns
		// null after an I/O error.
		if (ttPathFile.exists() && ttPathFile.isDirectory()) {
			String[] ttfiles = ttPathFile.list();

			if (ttfiles == null) {
				return;
			}
			for (String fl : ttfiles) {
				String ll = fl.toLowerCase();

				// Matching on the lowercased name accepts both .ttf and .TTF.
				if (ll.endsWith(".ttf")) {
				
					
					String fileFullPath = ttFontsPath + fl;
				
					FileInputStream fis = null;

					// The stream is opened only to confirm the file can be read and is closed
					// again at once; a file that cannot be opened is skipped for the base-name
					// entry.
					try {
						fis = new FileInputStream(ttFontsPath + fl);
					} catch (FileNotFoundException e) {
						AtDebug.debug(e);
					}

					if (fis != null) {
						String fontTempName;

						// The key is the file name up to its first dot, lowercased, so
						// Arial.Bold.ttf registers as arial.
						int indx = fl.indexOf(".");

						if (indx == -1) {
							fontTempName = fl;
						} else {
							fontTempName = fl.substring(0, indx);
						}

						parseInfo.putSubstitutionTable(fontTempName.toLowerCase(), testStrings[0]);
						parseInfo.putSubstitutionLocation(fontTempName.toLowerCase(), ttFontsPath + fl);

						try {
							fis.close();
						} catch (IOException e) {
							AtDebug.debug(e);
						}
					}

					
					try {
						// The name table is read only when the location map does not already list
						// this file's full path; the name found there is lowercased and registered
						// as a second key.
						if (parseInfo.getSubstitutionLocation() == null || 
								parseInfo.getSubstitutionLocation().containsValue(fileFullPath) == false) {
							TrueTypeNameReader ttnr = new TrueTypeNameReader();
							String realFontName = ttnr.readFontName(fileFullPath);
																					
							if (realFontName != null) {														
								String realFontNameLC = realFontName.toLowerCase();
									
								parseInfo.putSubstitutionTable(realFontNameLC, testStrings[0]);										
								parseInfo.putSubstitutionLocation(realFontNameLC, fileFullPath);
							
								
							}
						}
						} catch (Throwable th) { 
							// A file that is not a supported font or has no name entry is logged
							// and skipped.
							AtDebug.debug(9, th, "Could not read the substitution font: " + fileFullPath); 
						}

				} // end if (ll.endsWith(".ttf")) {
			} // end for (String fl : ttfiles) {

		} // end if

	}


	/**
	 * Tokens are not trimmed, so a list such as "a, b" keeps the leading space in " b".
	 */
	private void registerTtfDirs(String ttFontsPath) {

		StringTokenizer st = new StringTokenizer(ttFontsPath, ",");

		while (st.hasMoreTokens()) {
			String path = st.nextToken();

			if (!path.endsWith("/") & !path.endsWith("\\")) {
				path += fileSeparator;
				
			}

			AtDebug.debug("[" + path + "] -- added TTF Dir.");
			registerTtfFontsFromDir(path);

		}

	}


	/**
	 * Parses the AcroForm fields and stores the ones to be painted in
	 * the AnnotationCollector, with their full names and page numbers.
	 * XFA forms are not parsed.
	 */
	private void parseAcroForm(Object acromFormContainer) {
		// Walks the field tree iteratively, using v as a first-in, first-out queue of object
		// references, so fields are visited breadth first.
		Map afo;

		String objectRef = "";
		String objRef;
		StringTokenizer st;
		Map interestingElements= new HashMap();

		if (!this.useForms){
			return;
		}
		Vector v = new Vector();
		
		// The AcroForm entry may be a reference, which is fetched, or an inline dictionary.
		if (acromFormContainer instanceof String) {
			afo = pdfReader.getDictionary((String) acromFormContainer, false,null);
		}
		else {
			afo = (Map) acromFormContainer;
		}
		

		boolean keepLooping=true;
		Map m;
		String ffp;
		Map tt;
		
		
		isXFA = afo.get("XFA") != null;
		if (isXFA){
			return;
		}
		ffp = (String) afo.get("Fields");
		
		if (ffp != null) {

			// The Fields text is cut after its first closing bracket, so "[5 0 R 6 0 R] x" becomes
			// "[5 0 R 6 0 R]" before the brackets are stripped.
			int firstEndSquareBracketIndex=ffp.indexOf("]");
			if (firstEndSquareBracketIndex!=0) {
				ffp=ffp.substring(0,firstEndSquareBracketIndex+1);
			}

			ffp =PdfUtil.stripArray(ffp);

	

			st = new StringTokenizer(ffp, "R");
			

			keepLooping = true;
			// The same key set is passed as the third argument to every getDictionary call made
			// for field objects.
			tt = new HashMap();
			 tt.put("T", "DUMMY");
			 tt.put("TM", "DUMMY");
			 tt.put("TU", "DUMMY");
			 tt.put("CA", "DUMMY");
			 tt.put("R", "DUMMY");
			 tt.put("V", "DUMMY");
			 tt.put("RC", "DUMMY");  
			 tt.put("DA", "DUMMY");
			 tt.put("DV", "DUMMY");
			 tt.put("JS", "DUMMY");
			
			if (st.hasMoreTokens()) {
				// The first field reference becomes the current one and the rest are queued; when
				// there are no tokens at all, the loop never starts.
				objectRef = stripNullPrefix(st.nextToken().trim() + " R");
				
				
			while (st.hasMoreTokens()) {
				objRef = stripNullPrefix(st.nextToken().trim() + " R");
				v.addElement(objRef);
			}
			} 
			else 
			{
				keepLooping=false;

			}
			
			
			StringTokenizer kidsObjectsTokens=null;
			Map commonsFields= new HashMap();
			while (keepLooping) {
				m = pdfReader.getDictionary(objectRef, false,tt);
				// Dictionaries stored here under a kid's reference come from its parent, and keys
				// the kid lacks are copied in from them below.
				Map oldTokens=(Map) interestingElements.get(objectRef);
				if (m.containsKey("T")) {
					// A field with Kids gets a dotted full name built by walking up the Parent
					// chain, for example "address" under "form" gives "form.address"; the visited
					// set stops a looping chain.
					if (m.containsKey("Kids")) {
						String fullname=(String)pdfReader.decodeString("T",m.get("T"));
						String parentRef=(String) m.get("Parent");
						Set visitedParents = new HashSet();
						while (parentRef != null && visitedParents.add(parentRef.trim())) {
							Map tmpM=pdfReader.getDictionary(parentRef,false,tt);
							String objectFullName=(String) pdfReader.decodeString("T",tmpM.get("T"));
							if (objectFullName != null) {
								fullname=objectFullName + "." +fullname;
							}
							parentRef=(String) tmpM.get("Parent");
							
							
						}
						commonsFields.put(objectRef,fullname);
					}
					else {
						Object parentObj=m.get("Parent");
						if (parentObj==null) {
							m.put("T",pdfReader.decodeString("T",m.get("T")));
						}
						else {
						
							// A terminal field with a parent takes the parent's recorded full name
							// plus its own decoded T.
							m.put("T",commonsFields.get(parentObj)+"."+pdfReader.decodeString("T",m.get("T")));
						}
					}
						
				}
				
				if (oldTokens!=null) {
					Iterator it=oldTokens.keySet().iterator();
					while (it.hasNext()) {
						Object keyMaster=it.next();
						Object objectTo=oldTokens.get(keyMaster);
						if (!m.containsKey(keyMaster)) {
							m.put(keyMaster,objectTo);
						}
						objectTo=null;
					}
					
					oldTokens=null;
				}
				Object kidsObjectToReturn=m.get("Kids");
				int numberOfElements=0;
				if (kidsObjectToReturn!=null) {
					String kidstring=(String) kidsObjectToReturn;
					if (kidstring.startsWith("[")) {
						// Kids may arrive with or without brackets; the tokens are split on R,
						// just like page kids.
						kidstring=PdfUtil.stripArray(kidstring).trim();
					}
					kidsObjectsTokens=new StringTokenizer(kidstring,"R");

					if (m.get("FT") != null) {
						if (((String) m.get("FT")).indexOf("Btn") != -1) {
						
							// A button field counts one element per kid, except a radio group,
							// where the flag bit 65536 is set in Ff, which counts as 1; for
							// example Ff 98304 includes that bit, so three kids give 1.
							numberOfElements = kidsObjectsTokens.countTokens();

							// here check if is radiobutton - in that case should be 1
							String flag=(String)m.get("Ff");
							if (flag!=null) {
								int flare=Integer.parseInt(flag);
								int isRadioButton = 65536;
								if ((flare & isRadioButton) == isRadioButton) {
									numberOfElements=1;
								}
								flare=0;
								
							}
							flag=null;
						}
						else {
						// Kids of a non-button field, or of a field with no FT, count as a single
						// element, so they are queued below rather than stored as a group.
						numberOfElements=1;	
						}
					}
					else
					 numberOfElements=1;
				}
				
				String type=(String) m.get("Type");
				// A field is stored when it has several button kids or is itself an /Annot; the
				// non-short-circuit | evaluates both tests.
				if ((numberOfElements>1) | ((type != null) && (type.equals("/Annot")))) {
					if (annotations==null){
						annotations = new AnnotationCollector(false);
					}
					
					// A field with no kids still reserves one slot.
					if (numberOfElements==0) numberOfElements=1;
					annotations.reserve(numberOfElements);

					
					// Documents with fewer than two pages default to page 1; a P reference known
					// to the page index overrides it, and lookup errors leave the default in
					// place.
					if (getPageCount() < 2) {
						m.put("PageNumber", "1");
					}
					if (m.containsKey("P")) {
						try {
							Object pe=m.get("P");
							
							if (pe!= null && pageObjectIndex!=null && pe instanceof String) {
								int kpNo=pageObjectIndex.getPageNumber((String) pe);
								m.put("PageNumber", new StringBuffer().append("").append(kpNo).toString());
							}	
						} catch (Exception e) {
						}
					}
					
					
					if (numberOfElements>1 ) {
						kidsObjectToReturn=m.get("Kids");
						// Kids are replaced by a map from reference to kid dictionary, each kid
						// with its own PageNumber, which defaults to 1.
						String tmpKidStr=PdfUtil.stripArray( (String)kidsObjectToReturn);
						kidsObjectsTokens = new StringTokenizer(tmpKidStr ,"R");
						Map mKids = new HashMap();
						String lObjRef;
						while (kidsObjectsTokens.hasMoreTokens()) {
							lObjRef=kidsObjectsTokens.nextToken().trim()+" R";
							Map mKid=pdfReader.getDictionary(lObjRef, false,tt);
							mKid.put("PageNumber", "1");
							if (mKid.containsKey("P")) {
								try {
									Object pe=mKid.get("P");
									
									if (pe != null && pageObjectIndex!=null && pe instanceof String) {
										int kpNo=pageObjectIndex.getPageNumber((String) pe);
										mKid.put("PageNumber", new StringBuffer().append("").append(kpNo).toString());
									}	
								} catch (Exception e) {
								}
							}
							
							mKids.put(lObjRef,mKid);
							mKid=null;
						}
						m.put("Kids", mKids);
						
					}
					// The field's own reference travels with the dictionary under obj.
					m.put("obj", objectRef);
					try {
						
						annotations.add(m);
						
					} catch (Exception e) {
						AtDebug.debug(e); 
					}
					
				}
				else if (numberOfElements==1) {
					// Single-element kids are queued for later visits, and the parent dictionary,
					// with Kids removed, is remembered under each kid's reference for inheritance.
					while (kidsObjectsTokens.hasMoreTokens()) {
						objRef = kidsObjectsTokens.nextToken().trim() + " R";
						// extract ref numbers from "KIDS" array of objects.
						v.addElement(objRef);
						m.remove("Kids");
						interestingElements.put(objRef,m);
					}
				}
				// The loop ends when the queue is empty; otherwise the oldest queued reference is
				// taken next.
				if (v.isEmpty()) {
					keepLooping = false;
				} else {
				

					objectRef = (String) v.firstElement();
					v.removeElement(objectRef);
				}
				
			}
			
			
		}
		return ;

	}


	/**
	 * Drops everything up to and including the last "null" of an object reference.
	 */
	private String stripNullPrefix(String objectRef) {
		// For example "null 12 0 R" becomes "12 0 R"; a reference without null is returned
		// unchanged.
		int startindx=objectRef.lastIndexOf("null");
		if (startindx==-1) {
			return objectRef;
		}
		return objectRef.substring(startindx+4).trim();
	}


/**
 * Reads the table directory of a TrueType or OpenType file and returns the string of one
 * name-table entry; the finally block sets tableDirectory to null, so each instance can read only
 * one file.
 */
private class TrueTypeNameReader {
   
/** Default encoding, used for reading Mac platform encoded font names. */
static final String DEFAULT_ENCODING = "Cp1252";

/** Flag, indicates TrueType flavor 0x00010000. */
static final int TRUETYPE_FLAVOR = 0x00010000;

/** Flag, indicates TrueType flavor "true" (0x74727565). */
static final int TRUE_FLAVOR = 0x74727565;

/** Flag, indicates TrueType flavor "OTTO" (0x4F54544F). */
static final int OPENTYPE_FLAVOR = 0x4F54544F;

/** Length (in bytes) of data in the Offset Subtable. */
static final int OFFSET_SUBTABLE_SKIP = 2 + 4;

/**
 * Character set for table tags and for names outside the Unicode platforms.
 */
String encoding = DEFAULT_ENCODING; 

String fontPath;

RandomAccessFile fontFile;

/**
 * Maps a lowercased table tag to its offset and length in the file; a repeated tag overwrites the
 * earlier entry.
 */
Map tableDirectory = new HashMap();

/**
 * Method for reading real name of font from the name table of True Type Font (TTF) file.
 * 
 * @param fontPath path to the file
 * @return font name
 * @throws Throwable if the file is not a supported font or the name is not found
 */
private String readFontName(String fontPath) throws Throwable {
	// Validates the version tag, reads the table directory, then reads name ID 6 from the name
	// table; the file is closed even when reading fails.
	this.fontPath = fontPath;
	fontFile = new RandomAccessFile(fontPath, "r");
	
	try {
		fontFile.seek(0);  
		
		// Check and read the TrueType flavor version
		readSfntVersion();

		// Read the Offset Table 
		int numTables  = fontFile.readUnsignedShort();
		fontFile.skipBytes(OFFSET_SUBTABLE_SKIP);

		// Read the Table Directory and extract "name" table offset
		for (int i1 = 0; i1 < numTables; i1++) {
			// Each directory record is 16 bytes: a 4-byte tag, a checksum that is skipped, then
			// the offset and length.
			String tag      = readByteString(4);
			fontFile.skipBytes(4); // checksum
			int[]  offset   = new int[] { fontFile.readInt(), fontFile.readInt() };
			
			String tagLower = tag.toLowerCase();

		
			tableDirectory.put(tagLower, offset);
		}

		// Read the Name Table; name entry 6 holds the font name
		String fontName = readNameEntry(6);
		
		return fontName;
	} finally {
		fontFile.close();
		fontFile = null;
		tableDirectory.clear();
		tableDirectory = null;
	}
}

private void readSfntVersion() throws Throwable {
	// Only the three accepted version tags pass; any other value, such as a font collection
	// header, throws and the caller logs it.
	int scalerType = fontFile.readInt();

	switch (scalerType) {
	case TRUETYPE_FLAVOR:
	case OPENTYPE_FLAVOR:
	case TRUE_FLAVOR:
			return;
			
	default:
		throw new Throwable("Unsupported font flavor \"" + scalerType + "\"");			
	}
}

private String readNameEntry(int nameEntryId) throws IOException {
	// Fails with an IOException when the font has no name table.
	int[] ntOffset = (int[]) tableDirectory.get("name");
	
	if (ntOffset == null) {
		throw new IOException("name: " + "table entry is not found" + " - " + "could not read font name" + " (font file: " + fontPath + ")");
	}
	
	long fileOffset = ntOffset[0];
	int count, stringOffset;
	
	// Read the Name Table header 
	fontFile.seek(fileOffset + 2);
	// The name table header is format, count and string storage offset; seeking past the 2-byte
	// format lands on the count.
	count        = fontFile.readUnsignedShort();
	stringOffset = fontFile.readUnsignedShort();
	
	// Search for the name entry until nameEntryId is found 
	for (int i = 0; i < count; i++) {
		
		// Each 12-byte record holds platform, encoding, language, name ID, length and offset;
		// encoding and language are read and ignored, so the first record with the requested ID
		// wins.
		int platformId = fontFile.readUnsignedShort();
		fontFile.readUnsignedShort();
		fontFile.readUnsignedShort();
		
		int nameId         = fontFile.readUnsignedShort();
		int textLength   = fontFile.readUnsignedShort();
		int textOffset = fontFile.readUnsignedShort();
		
		if (nameId == nameEntryId) {
			// nameEntryId located, read it's content
			fontFile.seek(fileOffset + stringOffset + textOffset);
			
			// The string's absolute position is the table offset plus the storage offset plus the
			// record's own offset.
			String name = null;
			
			// For Unicode encoding, decode the the string
			if (platformId == 0 || platformId == 3) {
				// Platforms 0 and 3 store the name as two-byte big-endian units; other platforms
				// are read as single bytes in the default encoding.
				name = readUnicodeString(textLength);
			
			
			} else {
				name = readByteString(textLength);
			}
			
			return name;
		}
	}
	// Reached when no record carries the requested name ID.
	throw new IOException("name: " + "table was found but font name is not found" + " (font file: " + fontPath + ")");
}

private String readByteString(int length) throws IOException {
	byte[] buffer = new byte[length];
	fontFile.readFully(buffer);
	return new String(buffer, encoding);
}

private String readUnicodeString(long length) throws IOException {
	StringBuffer sb     = new StringBuffer();
	// Two bytes make one char, and readChar reads big-endian, so a 10-byte name gives 5 chars and
	// an odd trailing byte is dropped.
	long     count = length / 2;
	for (int i = 0; i < count; i++) {
		sb.append((char) fontFile.readChar());
	}
	return sb.toString();
}

}

}
