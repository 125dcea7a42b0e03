/*
 * Loads a PDF from a file, URL or byte array into a PdfDictionary parser, walks its page tree and
 * AcroForm fields once per load, and then draws requested pages onto AWT Graphics for printing.
 * parseDocument fills the per-page maps (page number to page reference, reference to page number,
 * page number to media box) that printPage2 later reads. readAcroForm2 builds the form field list
 * and the renderer that printPage2 paints over each page. Static font tables (types, paths,
 * aliases) are filled from TrueType directories or class-path resources and are shared by every
 * instance. A document must be loaded before printing; close drops the parser, after which
 * printing a page that has contents fails with a PrinterException.
 */
package com.selnorio.pdfprint;

import com.selnorio.pdfprint.render.ImageConstants;
import com.selnorio.pdfprint.forms.FormFieldManager;
import com.selnorio.pdfprint.forms.ResourceReader;
import com.selnorio.pdfprint.exception.AtPdfException;
import com.selnorio.pdfprint.fonts.FontRegistry2;
import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.pdfprint.objects.BoundsCollector;
import com.selnorio.pdfprint.objects.FormFieldList;
import com.selnorio.pdfprint.objects.ImageCache;
import com.selnorio.pdfprint.objects.OutlineDocumentBuilder;
import com.selnorio.pdfprint.objects.PageBox;
import com.selnorio.pdfprint.objects.PdfDictionary;
import com.selnorio.pdfprint.objects.StringIntMap;
import com.selnorio.pdfprint.objects.TextRunList;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.RepaintManager;

import org.w3c.dom.Document;

/**
 * This is the main class which manages reading, parsing pdf documents and printing
 */
final public class PdfDocument extends PdfPanel {
	
	/**
	 * Page number to AtPdfMediaBox. parsePageTree fills it only for tree nodes that carry their
	 * own MediaBox entry, keyed by the page counter current when the node is read.
	 */
	private Hashtable mediaBoxes = new Hashtable();
	
	
    protected static boolean enabled2 = true;
 
    /**
     * Parser for the loaded document. It is null before any load and after close, and every object
     * read in this class goes through it.
     */
    private PdfDictionary parser;
 
    protected static int defaultResolution = 72;
    
    public static boolean verbose = false;
    /**
     * Maps a page object reference such as "15 0 R" to its 1-based page number. It is handed to
     * the outline builder and to the annotation reader.
     */
    private StringIntMap pageIndex = new StringIntMap();
 
    /**
     * Raw Outlines entry of the catalog, or null when the catalog has none; buildDocument parses
     * it on demand.
     */
    private Object outlines = null;
    private String metadata;
 
    private boolean hasOutlines = false;                               			
    /**
     * firstPage and lastPage let printPage2 turn a printer page index into a document page number;
     * setPageRange sets both.
     */
    private int firstPage = 0;
    private int lastPage = -1;			// -1 means all pages.

	/**
	 * Cleared by resetAnnotations only when it is asked to undo changes.
	 */
	private TextRunList resourceTracker = new TextRunList();
	protected final static boolean ENABLE_TRACE = true;
    
	private boolean compatibilityMode = false;

	
	/**
	 * Single-bit values, so they can be OR-ed into one render flag word.
	 */
	public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    protected final static int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    public static final int FLAG_32 = 32;
    public static final int FLAG_64 = 64;
    public static final int FLAG_128 = 128;
  
    
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    
    
    
    /**
     * Maps each content stream operator to a one-letter category filled by the static block: "t"
     * text, "i" inline image, "s" path construction and painting, "g" graphics state, marked
     * content and the rest. For example "Tj" gives "t", "re" gives "s" and "q" gives "g".
     */
    protected static Map operatorTypes = new Hashtable();
    static {
		String[] inlineImageOps = {"BI", "ID"};
		String[] textOps = {"Tc", "Tw", "Tz", "TL", "Tf", "Tr", "Ts", "Td", "TD", "Tm", "T*", "Tj", "TJ", "'", "\""};
		String[] graphicsStateOps = {"BT", "ET", "Do",
					  "w" , "j" , "J" , "M" , "ri" , "i" , "gs",					  
					  "q" , "Q" , "cm",
					  "d0" , "d1",					  
					  "cs", "CS", "sc", "scn", "SC", "SCN",
					  "g" , "G"  , "rg", "RG" , "k" , "K",
					  "sh", "BMC" ,"BDC" ,"EMC" ,"MP" , "DP" ,
					  "BX", "EX"					  
					  };

		String[] pathOps = {"m", "l", "c", "d", "v", "y", "h", "re", "S", "s", "f", "F", "f*", "B", "B*", "b", "b*", "n", "W", "W*"};
		for(int i=0; i<textOps.length;i++)
		    operatorTypes.put(textOps[i], "t");				
		for(int i=0; i<inlineImageOps.length;i++)
			operatorTypes.put(inlineImageOps[i], "i");	
		for(int i=0; i<pathOps.length;i++)
			operatorTypes.put(pathOps[i], "s");	
		for(int i=0; i<graphicsStateOps.length;i++)
			operatorTypes.put(graphicsStateOps[i], "g");	    			
    }	


	public static FontRegistry2 fontManager = null;
 
	/**
	 * FLAG_1 | FLAG_2 | FLAG_4, which is 7.
	 */
	private final static int DEFAULT_RENDER_FLAG = FLAG_1 | FLAG_2 |  FLAG_4; 
 
	/**
	 * Static, so one value serves every instance; printPage2 passes it to each painter.init call.
	 */
	private static int renderFlags = DEFAULT_RENDER_FLAG;
    /**
     * Set by parseDocument from the page counter once the page tree has been walked.
     */
    private int pageCount = 0;
 
    /**
     * Page number (Integer) to page object reference string. printPage2 draws nothing for a number
     * that is not present here.
     */
    private Map pageContents = new Hashtable();
    /**
     * Resources of the last /Pages node read. printPage2 passes them to the painter alongside the
     * page's own resources.
     */
    private Map resources;
    /**
     * Lowercased font name to a type suffix such as "/TrueType", "/Type1C" or "/Type1". It is
     * static, so fonts registered through any instance are seen by all.
     */
    public static Map fontTypes = new Hashtable();
    /**
     * Lowercased font name to a file path, or to a class-path resource path when fonts come from
     * resources.
     */
    public static Map fontPaths = new Hashtable();
    /**
     * Lowercased alias to lowercased target font name.
     */
    public static Map fontAliases = new Hashtable();
    public static boolean fontFromResource = false;
    public static boolean useFontAliases = true;
    public static final String DEFAULT_FONT_NAME = "SansSerif";
    /**
     * Keyed by page number; getPageFormat reads it with the firstPage offset added.
     */
    private Map pageFormats = new Hashtable(); // printerPageformats cached for each page
 
    
    /**
     * Appended to directory names that lack a trailing slash, so that directory plus file name
     * forms a full path.
     */
    private static final String FILE_SEPARATOR = System.getProperty("file.separator"); 
 
    
 private static boolean initialized = true;

    /**
     * Holds the last box string seen for each node type (for example "/Pages"). parsePageTree
     * writes it and consults it when a node has no MediaBox.
     */
    private Map catalogEntries = new Hashtable();

    /**
     * References already visited in the current page tree walk. A reference listed twice, or a
     * tree that loops back on itself, is read only once instead of recursing without end.
     */
    private Set visitedPageNodes = new HashSet();
    
    // return outline document...have to read pdf document in a different thread
    final public Document buildDocument()
    {
        OutlineDocumentBuilder builder = new OutlineDocumentBuilder(pageCount);
        Document doc = null;

        // Gives null when the catalog had no Outlines, and also when parsing them throws; the
        // error is only logged.
        if (outlines != null)
        {
            try
            {
                builder.parse(outlines, parser, pageIndex);
                doc = builder.getDocument();
            }
            catch(Throwable e)
            {
            	AtDebug.debug(e);
            }
        }

        return doc;
    }

    

    
    /**
     * Map specified aliases to given font name.
     */
	public void addFontAliases(String[] aliasList, String toName) {
		// A null list is ignored. toName must be non-null once the list has entries, because it is
		// lowercased for each alias.
		if (aliasList != null) {
			int count = aliasList.length;
			for (int i = 0; i < count; i++) {
				// Both alias and target are stored in lower case. Registering the same alias again
				// replaces the earlier target.
				fontAliases.put(aliasList[i].toLowerCase(), toName.toLowerCase());
			}
		}
	}

    
	private void addFontDirList(String ttfList)
    {
		// Directories are separated by commas, for example "/usr/share/fonts,/opt/fonts".
		StringTokenizer st = new StringTokenizer(ttfList, ",");
		String dir;
		
    	while(st.hasMoreTokens()) {    		
    		dir = st.nextToken();
    		// A name ending in either kind of slash is kept as given. Otherwise the platform
    		// separator is added, so "/opt/fonts" becomes "/opt/fonts/" where the separator is
    		// "/".
    		if ( (!dir.endsWith("/")) & (!dir.endsWith("\\")) ) {
    			dir = dir + FILE_SEPARATOR;
    		}
    		AtDebug.debug("["+dir+"] -- added TTF Dir.");
    		scanFontDirectory(dir);
    	}
    }

    /**
     * Add directories that contain TrueType fonts to map.
     */
    public void addFontDirectories(String[] dirList) {
    	// The try wraps the whole loop, so an exception while scanning one directory is logged and
    	// the directories after it are not scanned.
    	try {
    		if (dirList != null) {
    			for(String dir:dirList) {
		    		if ( (!dir.endsWith("/")) & (!dir.endsWith("\\")) ) {
		    			dir = dir + FILE_SEPARATOR;
		    		}
		    		AtDebug.debug(dir + "...as TT font");
		    		scanFontDirectory(dir);
    			}
    		} else {
    			AtDebug.debug("Null font parameter passed");
    		}
    	} catch(Exception ex) {
    		AtDebug.debug(ex);
    	}
    }
    
    /**
     * Scan fonts in the specified directory.
     */
	private void scanFontDirectory(String pathname) {
		// Every file found here is registered with the "/TrueType" type.
		final String[] dirnames = { "/TrueType" };
		final String TTFONT_SUFFIX = ".ttf";
		
		File dir = new File(pathname);
		String fontSuffix;		
		FileInputStream stream;

        // Paths that are missing, are plain files, or cannot be listed (list returns null) add
        // nothing.
        if (dir.exists() && dir.isDirectory()) {
        	String fileList[] = dir.list();
        	if(fileList == null) {
        		return;
        	}
        		
            for (String filename:fileList) {
            	// The suffix is compared in lower case, so "ARIAL.TTF" is also picked up.
            	if (filename.toLowerCase().endsWith(TTFONT_SUFFIX)) {
                    stream = null;
					// The file is opened and closed only to test that it can be read. If the
					// constructor throws, stream stays null and the file is skipped.
					try {
						stream = new FileInputStream(pathname+filename);
						stream.close();
					} catch (IOException e) {					
					}
	
					if (stream != null) {						
						// The key is the name up to the first dot, so "Arial.Bold.ttf" registers
						// as "arial". A later file with the same base name overwrites the earlier
						// entry.
						int pos = filename.indexOf(".");
						String fname = "";
						if(pos==-1)
							fname = filename;
						else
							fname = filename.substring(0, pos);
						fontSuffix = dirnames[0];
						fontTypes.put(fname.toLowerCase(), fontSuffix);
						// Plain concatenation works because both callers make sure pathname ends
						// with a separator.
						fontPaths.put(fname.toLowerCase(), pathname+filename);
						AtDebug.debug("["+fname+"] added.");
					}
            	}
            }
        }
	}

    /** whether text helpers treat tags in text as markup */
    public static boolean isMarkupEnabled()
    {
        // Reads the static enabled2 flag, which starts true.
        return enabled2;
    }

    public final void setVerbose(boolean v)
    {
        // verbose is static, so this setting affects every instance.
        verbose = v;
    }

    public PdfDocument(boolean compatibilityMode)
    {
            // Kept and passed to every painter.init call when pages are drawn.
            this.compatibilityMode = compatibilityMode;
            
    }
 

    
   
    
    /*
     *  Reads font dirs from System properties if set
     */
    private void loadFontDirsFromProperty() {
    	try {
        	// TTF_DIRS takes a comma-separated list of directories. If it is unset and the OS name
        	// starts with "windows" (case ignored), the Windows font folder is used; other systems
        	// without the property add nothing.
        	String ttfString = System.getProperty("TTF_DIRS");
        	String osName;
        	if(ttfString==null) {
        		osName = System.getProperty("os.name");	
        		if (osName!=null) {
        			osName = osName.toLowerCase();
        		}
        		if(osName!=null&&osName.startsWith("windows")) {
        			ttfString = "C:\\WINDOWS\\Fonts";
        		}
        	}
        	if (ttfString!=null) {
            	addFontDirList(ttfString);			
        	}

    	} catch (Exception ex) {
    		AtDebug.debug("Error reading TTfontDirs "+ ex.getMessage());
    	}
    }
    
    
    public final void close()
    {
        // The null check lets close run before any load or a second time.
        if (parser != null) {
            parser.close();
        }
        
        parser = null;
    	// The image cache is cleared through a static call, not through this instance.
    	ImageCache.clearCache();
    	        
    }

    
    /**
     *   Returns byte representing PDF document
     */
    public final byte[] getPdfBytes()
    {
        byte[] pdfBytes = null;

        // Null when nothing has been loaded or after close.
        if (parser != null)
            pdfBytes = parser.getPdfBytes();

        return pdfBytes;
    }

  
    public final PageBox getDocumentInfo()
    {
        // pageModel is replaced with a fresh PageBox on every parse, so a reference kept from an
        // earlier load goes stale.
        return pageModel;
    }

    /**
     * Returns true if document contains outlines (document structure)
     */
    public final boolean hasOutlines()
    {
        return hasOutlines;
    }

    
    public final PageBox getDocument()
    {
        return pageModel;
    }

    /*
     * Set page range for printing.  Pass highValue=-1 for all pages.
     */
    public void setPageRange(int lowValue, int highValue)
    {
    	// Stored without checks. For example, setPageRange(3, 5) makes printer index 0 print
    	// document page 3, while highValue -1 selects all pages.
    	this.firstPage = lowValue;
        lastPage = highValue;
    }

    
    
   
    
          
    /**
     * Printable entry point. It builds a media box string from the page format's imageable origin
     * and paper size, then prints fitted to the printable area at scale 1 without rotate-to-fit.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
    {
    	new AtPdfMediaBox();
        String bboxStr = "["+pf.getImageableX()+" "+pf.getImageableY()+" "+pf.getWidth()+" "+pf.getHeight();
        return printPage2(g, pf, pageIndex, new AtPdfMediaBox(bboxStr, bboxStr), true, 1.0, false);
    }

                    
    /** PageRenderer's page drawing is printPage2 */
    public int render(Graphics g, PageFormat pf, int pageIndex, AtPdfMediaBox mediaBoxInfo, boolean isFitToPrintableArea, double scale, boolean rotateToFit) throws PrinterException
    {
        // Passes all arguments to printPage2 unchanged.
        return printPage2(g, pf, pageIndex, mediaBoxInfo, isFitToPrintableArea, scale, rotateToFit);
    }

    /**
     * Maps the printer index to a page number and sets up the painter. It then scales and centres
     * the page inside the imageable area and builds a transform that flips PDF's upward y axis and
     * applies the page rotation. Finally it renders the content stream and then the form
     * annotations.
     */
    public int printPage2(Graphics g, PageFormat pf, int pageIndex, AtPdfMediaBox mediaBoxInfo,  boolean isFitToPrintableArea, double scale, boolean rotateToFit) throws PrinterException
    {
    	// get pdf printer page number, cannot assume starting at page 1 from first page of pdfdoc necessarily
        int securePageIndex = (firstPage > lastPage && lastPage != -1)? lastPage - pageIndex : firstPage + pageIndex;
        // With no range, the index becomes a 1-based page number: firstPage 0, lastPage -1 and
        // printer index 0 give page 1. With range 3..5 there is no shift and index 0 gives page 3.
        // When firstPage > lastPage and lastPage is set, numbering counts down from lastPage.
        if (lastPage==-1) securePageIndex +=1;
        
        int rotation = 0;   
        
        // status stays PAGE_EXISTS even when the page is outside the range or has no contents, so
        // the printer gets a blank page rather than the end of the job.
        int status = Printable.PAGE_EXISTS;

        // & binds tighter than |. The job therefore ends past the last page of the document, or
        // past lastPage when a range is set; with pageCount 10, page 11 returns NO_SUCH_PAGE.
        if( (securePageIndex > pageCount) | (lastPage != -1) & (securePageIndex > lastPage) )
        {
            return Printable.NO_SUCH_PAGE;
        }

        // if pagerange is not selected, pass all pages
        if( (lastPage == -1) | (securePageIndex >= firstPage) & (securePageIndex <= lastPage) )              
        {
            try
            {
                // Keys are the 1-based page numbers filled by parsePageTree. A missing key means
                // nothing is drawn for this index.
                String contentIds = (String) pageContents.get(new Integer(securePageIndex));

                if (contentIds != null)
                {
                	// close sets parser to null. Printing afterwards stops here, and the outer
                	// catch rethrows the error as a PrinterException.
                	if(parser == null) {
						throw new AtPdfException("PDF file was closed before processing requested pages."); 
                	}
                
                    // Reads the page dictionary; its Contents entry is the string later passed to
                    // painter.render.
                    Map pageTrailer = parser.readObject(contentIds, false, null);
                    String pageOcs = (String) pageTrailer.get("Contents");

                    Graphics2D g2d = (Graphics2D) g;

                    if (pageOcs != null) {
				    	
				    	

                        // The page's own Resources are read for every page and given to the
                        // painter together with the document-level resources.
                        Map ph = parser.readResources(pageTrailer.get("Resources"));

	                    // Without loaded form fields, each page gets a new ResourceReader.
	                    // Otherwise the painter created by readAcroForm2 is reused and
	                    // re-initialised for this page, so it keeps the helper the form renderer
	                    // was given.
	                    if( (renderer == null) & (layout == null) ) { // if no cloned annotations no form data too	                        
	                    	painter = new ResourceReader();    	
                    		helper = painter.getHelper();
	                    	painter.init(true, compatibilityMode, renderFlags, 0, pageModel,  securePageIndex, helper, parser, resources, ph);		                    	
	                    	AtDebug.debug("AtPdfFormStreamDataReader()...NO FORM DATA...new StreamDataReader created.");
                    	
	                    } else {
		                    
	                    	if (painter == null) {
		                    	painter = new ResourceReader();   	
	                    		helper = painter.getHelper();
		                    	AtDebug.debug("AtPdfFormStreamDataReader()...printPage()");		                    	
	                    	}
	                    	
	                    	painter.init(true, compatibilityMode, renderFlags, 0, pageModel,  securePageIndex, helper, parser, resources, ph);	                    	                    	
	                    }
	                    

						AtDebug.debug("\nPage Number ("+securePageIndex+")-----Page Rotation="+mediaBoxInfo.getRotation());
						AtDebug.debug("MediaBox="+mediaBoxInfo.getMediaBox());
						AtDebug.debug("CropBox="+mediaBoxInfo.getCropBox());					
						AtDebug.debug("BleedBox="+mediaBoxInfo.getBleedBox());
						AtDebug.debug("TrimBox="+mediaBoxInfo.getTrimBox());			
						AtDebug.debug("ArtBox="+mediaBoxInfo.getArtBox());
						
					    // The width and height of this area drive the fit scale, the centring and
					    // the rotation pivots below.
					    Rectangle2D.Float printableArea = AtPdfReadUtil.getPrintableArea(mediaBoxInfo);					    
					    AtDebug.debug("PrintableArea="+printableArea);
					    
					    double printableAreaW = (double) printableArea.width;
					    double printableAreaH = (double) printableArea.height;
					    
						// abs makes a rotation of -90 behave like 90.
						rotation = Math.abs( mediaBoxInfo.getRotation());

		                double actualScale = scale;
						Point2D.Double mediaImageStartPoint = new Point2D.Double(0.0, 0.0);
						boolean isJre15x = false;

						// With no page format there is no fit scaling and no centring. actualScale
						// keeps the scale argument and the clip becomes the scaled page size.
						if(pf!=null) {
							pf.setOrientation(PageFormat.PORTRAIT);

							// A page wider than tall switches to landscape unless rotateToFit is
							// set. On JRE 1.5 a cloned PageFormat is changed instead, and the
							// transform below rotates the graphics.
							if(printableAreaW>printableAreaH) {
								try {
									isJre15x = System.getProperty("java.version").startsWith("1.5");								
								} catch(Throwable ex) {
									AtDebug.debug("WARNING!! -- was trying to get java.version string but got problem.");
									AtDebug.debug(ex);
								}
								// JRE 1.5: clone the PageFormat and use a rotation instead of LANDSCAPE orientation
								if(isJre15x) {
									pf = AtComponentUtil.getClonedPageFormat(pf);									
									AtDebug.debug("JRE 1.5.x: use rotation instead of LANDSCAPE format.");
								}
								if(!rotateToFit)
									pf.setOrientation(PageFormat.LANDSCAPE);
							}
							
							mediaImageStartPoint.x = pf.getImageableX();
							mediaImageStartPoint.y = pf.getImageableY();
							// The fit scale is the smaller ratio, so the page fits both ways. A
							// 612 x 792 area in a 540 x 720 imageable area gives 0.882 and 0.909,
							// so 0.882 is used.
							double widthResizeFactor = pf.getImageableWidth()/printableAreaW;
							double heightResizeFactor = pf.getImageableHeight()/printableAreaH;
							AtDebug.debug("widthResizeFactor="+widthResizeFactor+", heightResizeFactor="+heightResizeFactor);
							actualScale = Math.min(widthResizeFactor, heightResizeFactor);
						} 
						
						if(!isFitToPrintableArea) {
							actualScale = scale;
						}
						double scaledMediaImageW = printableAreaW * actualScale;
					    double scaledMediaImageH = printableAreaH * actualScale;

						double dw = 0.0;
						double dh = 0.0;

						if(pf!=null) {
							// In the same example the scaled page is 540 x 698.8, so dw is 0 and
							// dh is 21.2. Only the y start moves, by 10.6, centring the page
							// vertically; x stays put because its test fails when dw is 0.
							dw = pf.getImageableWidth() - scaledMediaImageW;					
							dh = pf.getImageableHeight() - scaledMediaImageH;
							AtDebug.debug("dw="+dw+", dh="+dh+", curr mediaImageStartPoint="+mediaImageStartPoint);
							if(mediaImageStartPoint.x+dw/2.0 > pf.getImageableX()) {
								// it's >  unless the target paper is same size as origin
								mediaImageStartPoint.x += dw/2.0;   // only change it by half the difference for center print
							}
							if(mediaImageStartPoint.y+dh/2.0 > pf.getImageableY()) {
								// it's >  unless the target paper is same size as origin
								mediaImageStartPoint.y += dh/2.0;   // only change it by half the difference for center print
							}
						}
				
											    
						double clipWidth = isFitToPrintableArea? scaledMediaImageW : scaledMediaImageW;
						double clipHeight= isFitToPrintableArea? scaledMediaImageH : scaledMediaImageH;
						Rectangle2D.Double printClipArea = null;
						
						// With a page format the clip covers the whole paper.
						if (pf!=null) {							
							printClipArea = new Rectangle2D.Double(0, 0, pf.getWidth(), pf.getHeight());
							AtDebug.debug("clipRect="+printClipArea);							
						} else {
							printClipArea = new Rectangle2D.Double(0, 0, clipWidth, clipHeight);
							AtDebug.debug("Using scaled w, h...clipRect="+printClipArea);
						}
						
						// isJre15x can only be true when pf != null
						if (isJre15x) {
							// now print in Landscape mode, here must flip-spin w and h
							printClipArea = new Rectangle2D.Double(printClipArea.x, printClipArea.y, printClipArea.height, printClipArea.width);
						}
						// The clip is set before the transforms below, so it is in the graphics'
						// original coordinates.
						g.setClip(printClipArea);						

						if (pf!=null) {
							AtDebug.debug("printerPageFormat=("+pf.getImageableX()+","+pf.getImageableY()+","+pf.getImageableWidth()+","+pf.getImageableHeight()+"), pageWidth="+pf.getWidth()+", pageHeight="+pf.getHeight());
						}
						AtDebug.debug("media image start="+mediaImageStartPoint+", scaledMediaWidth="+scaledMediaImageW+", scaledMediaHeight="+scaledMediaImageH);
						AtDebug.debug("isFitToPrintableArea="+isFitToPrintableArea+", printerPageFormat is null? "+(pf==null));
						AtDebug.debug("actual scale="+scale+" vs. scaleToUse="+actualScale+", ("+Math.round((actualScale*100.0))+"%)");
					    if(isJre15x) {

							// JRE 1.5: landscape pages are printed by rotating the graphics
							AtDebug.debug("printing as isJre15x = true.");
					    	
					    	// For example, a rotation of 90 gives pi/2 radians.
					    	double angleInRadian = (Math.PI/180.0) * rotation ;	
							// On JRE 1.5, rotations 0 and 180 turn the page by -(90 degrees + page
							// rotation) about the printable area centre. It then shifts by half
							// the width-height difference to bring the turned page back over the
							// area. Rotations 90 and 270 only flip and scale, and other values get
							// no transform here.
							if(rotation==0||rotation==180) {
								
								g2d.translate(0.0, scaledMediaImageH);
								g2d.scale(1.0, -1.0);								
								g2d.scale(actualScale, actualScale);
								
								g2d.translate(mediaImageStartPoint.y, -mediaImageStartPoint.x);							
								g2d.rotate(-1*(Math.PI/2.0+angleInRadian), printableArea.getCenterX(), printableArea.getCenterY());
								double dx = printableArea.width-printableArea.height;
								double dy = printableArea.width-printableArea.height;
								g2d.translate(Math.abs(dx)/2.0, -Math.abs(dy)/2.0);

							} else if(rotation==90||rotation==270){
								
								g2d.translate(0.0, scaledMediaImageW);
								g2d.translate(mediaImageStartPoint.y, mediaImageStartPoint.x);
								g2d.scale(1.0, -1.0);								
								g2d.scale(actualScale, actualScale);
						
							}
					    	
						} else {	
							
													
							// PDF y grows upward and Java2D y grows downward. So the origin moves
							// down by the scaled page height, y is reversed, and the page is then
							// scaled. The translations come before the scale so they stay in
							// device units.
							g2d.translate(0.0, scaledMediaImageH);								
							g2d.translate(mediaImageStartPoint.x, mediaImageStartPoint.y);
							g2d.scale(1.0, -1.0);								
							g2d.scale(actualScale, actualScale);
							
							// Rotation 90 turns -90 degrees about the area centre, then shifts by
							// half of |width - height|; a 612 x 792 area shifts by 90. Rotation
							// 180 applies two -90 degree turns. Rotation 270 turns +90 degrees
							// with the same offset. Any other value rotates about the origin and
							// moves the area origin to 0,0.
							if(rotation==90) {
								g2d.rotate(-1*(java.lang.Math.PI/2.0), printableArea.getCenterX(), printableArea.getCenterY());
								double dx = printableArea.width-printableArea.height;
								double dy = printableArea.width-printableArea.height;
								g2d.translate(Math.abs(dx)/2.0, -Math.abs(dy)/2.0);
							} else if(rotation==180) {
								double vcenterX = printableArea.getCenterX();
								double vcenterY = printableArea.getCenterY();
								g2d.rotate(-1*(java.lang.Math.PI/2.0), vcenterX, vcenterY);
								g2d.rotate(-1*(java.lang.Math.PI/2.0), vcenterX, vcenterY);
							} else if(rotation==270) {
								g2d.rotate(Math.PI/2.0, printableArea.getCenterX(), printableArea.getCenterY());
								double offset = Math.abs(printableArea.width-printableArea.height)/2.0f;
								g2d.translate(offset, -offset);
							} else {
								g2d.rotate((rotation*Math.PI)/180.0);
								g2d.translate(-printableArea.x, -printableArea.y);								
							}
						}

					    
                        
					    // Swing double buffering is switched off while the page draws into these
					    // graphics and switched back on after the annotations.
					    RepaintManager currentManager = RepaintManager.currentManager(this);
					    currentManager.setDoubleBufferingEnabled(false);
                        g2d.setRenderingHints( ImageConstants.RENDERING_HINTS );
                                                                          
                        painter.setGraphics((Graphics2D) g);
                    	// The content stream is drawn at 0,0 through the transform built above.
                    	painter.render(pageOcs, 0, 0);		
                    	
						try {														
							// Annotations are drawn over the page content, and only when
							// readAcroForm2 found annotations. The calls go showPage with null,
							// then setDocument, paint, and showPage with this document. A failure
							// is logged without stopping the page.
							if ((renderer!=null&& layout!=null)) {
								renderer.showPage(securePageIndex, null, actualScale, rotation);
								renderer.setDocument(this);
								renderer.paint(g2d, securePageIndex, actualScale, rotation);
								renderer.showPage(securePageIndex, this, actualScale, rotation);
							} 
						} catch (Throwable ioEx) {
							AtDebug.debug(ioEx);
						}
						currentManager.setDoubleBufferingEnabled(true);							
                    }
                }
            }
            catch(Throwable everything)
            {
                // Any error is logged and rethrown as a PrinterException carrying only its
                // message.
                AtDebug.debug(everything);

                throw new PrinterException(everything.getMessage());
            }
        }

        return status;
    }
    
    
	/**
	 * Draw the trial watermark text.
	 */
	public void drawTrialWatermark(Graphics2D g2, Rectangle2D.Double clipArea, double zoomFactor) {
		// Draws the fixed warning text in red 8-point Helvetica, centred horizontally on the clip
		// area's centre and one line height below its top edge. The text is drawn after the
		// transform is replaced by the identity, so it lands in the graphics' untransformed
		// coordinates.
		final double angleInRadian = 6.283185307179586;		
		final String warningText = "SmartJPrint - Trial Only";
		
		Color pColor = SystemColor.red;
		Font font = new Font("Helvetica", Font.PLAIN, 8);
		double pageW = clipArea.getCenterX();
		double pageH = clipArea.y;			

		g2.setColor(pColor);
		g2.setFont(font);
		
		// Metrics come from this component, not from g2, so the width used for centring follows
		// this component's font rendering.
		FontMetrics fm = getFontMetrics(font);
		int w = fm.stringWidth(warningText);
		double h = fm.getHeight() + pageH;
	
		double centerX = pageW - (w/2);
		double centerY = h;
		g2.rotate(angleInRadian, centerX, centerY);
		g2.setTransform(new AffineTransform());
		g2.drawString(warningText, (int)centerX, (int)centerY);	
	}

    
	public final void resetAnnotations(boolean undoChanges) {
		
		// Once layout is null, printPage2 no longer draws annotations and readAcroForm2's list is
		// gone until the document is parsed again.
		if (layout != null) {        
			layout = null;        
		}
		
	    // The tracker is cleared only when undoChanges is true.
	    if ((resourceTracker != null) & undoChanges) {
	        resourceTracker.clear();
	    }
	}
    	
		    
 /**
  * Walks the AcroForm field tree breadth-first with a FIFO work list. Kids inherit missing entries
  * from their parent, and each /Annot field becomes one entry in the form field list.
  */
 private final void readAcroForm2(Object acroForms)
    {
        Map ph;
        String st = "";
        String line = "";
        HashMap clonedAnnotations = new HashMap();

     
        Vector worklist = new Vector();

        // The AcroForm entry may be an indirect reference string or an inline dictionary.
        if( acroForms instanceof String)
            ph = parser.readObject((String)acroForms, false, null);
        else
            ph = (Map)acroForms;

        String forms = (String) ph.get("Fields");

        if(forms!=null)
        {
            // Fields is cut at its first "]", stripped of delimiters and split on "R". For example
            // "[5 0 R 6 0 R]" yields "5 0 R" and "6 0 R".
            int pos =  forms.indexOf("]");

            if(pos>0)
                st =  forms.substring(0, pos+1) ;
            else
                st = forms;

            st = AtPdfReadUtil.removeArrayDeleminators(st);
            boolean processing = true;
			StringTokenizer lines = new StringTokenizer(st, "R");

			// These keys are passed to readObject and readAnnotation for every field.
			HashMap defaultFormFields = new HashMap();
			defaultFormFields.put("T", "DUMMY");    // partial name of field
			defaultFormFields.put("TM", "DUMMY");   // mapping name of field
			defaultFormFields.put("TU", "DUMMY");	// alternative name for text
			defaultFormFields.put("CA", "DUMMY");   // Caption
			defaultFormFields.put("R", "DUMMY");	// # of rotation
			defaultFormFields.put("V", "DUMMY");	// Value of field
			defaultFormFields.put("RC", "DUMMY");	// Rich text string
			defaultFormFields.put("DA", "DUMMY");	// Default appearance string
			defaultFormFields.put("DV", "DUMMY");   // default value for field
			 
            String nextField = null;
            
            // The first reference is processed at once and the rest are queued. An empty list
            // skips the loop.
            if(lines.hasMoreTokens())
            {
            	line = lines.nextToken().trim() + " R";
            	
               while(lines.hasMoreTokens())
               {
                   nextField = lines.nextToken().trim();
                   worklist.addElement(nextField+" R");
               }
            }
            else
                processing = false;

            HashMap annotations = null;

			
            while(processing)
            {
                Map workingMap = parser.readObject(line, false, defaultFormFields);

            	// inherit entries of the parent field that are missing here
            	Map previousMap = (Map) clonedAnnotations.get(line);

            	// Every entry the parent has and the kid lacks is copied into the kid. The parent
            	// map had Kids removed before being stored, so Kids is never inherited.
            	if (previousMap!=null) {
            		Object aKey = null;
            		for(Iterator keys = previousMap.keySet().iterator();keys.hasNext(); ) {
            			aKey = keys.next();
            			Object aVal = previousMap.get(aKey);
            			if (!workingMap.containsKey(aKey)) {
            				workingMap.put(aKey, aVal);
            			}
            		}
            	}
            	
                String terminal = (String) workingMap.get("Kids");

                String strType = (String) workingMap.get("Type");
				// A field of type /Annot is handled as a widget and its Kids are not followed. The
				// renderer and list are created on the first one. Each annotation is read into a
				// fresh map, and errors are logged so one bad field does not stop the rest.
				if(strType!=null&&strType.equals("/Annot")) {										
					if(renderer==null) {						
						renderer = new FormFieldManager();
					}
					if(layout==null) {	                    	
						layout = new FormFieldList(true);
					}
					annotations = new HashMap();
					try {
						parser.readAnnotation((Map)workingMap, annotations, defaultFormFields, pageIndex, line);
					} catch(Throwable ex) {
						AtDebug.debug(ex);
					}
					try {
						layout.addField(annotations);
                    	} catch(Throwable ex) {
                    		AtDebug.debug(ex);
                    	}
                } else if (terminal != null) {
                	String fieldKids = terminal;
                	
                	// Brackets are stripped from the Kids array, which is then split on "R" as for
                	// Fields.
                	if (fieldKids.startsWith("[")) {
                		fieldKids = fieldKids.substring(1, fieldKids.length() - 1).trim();
                	}
                	
                	StringTokenizer kidList = new StringTokenizer(fieldKids, "R");	// add widgets into worklist
                	String token;
                	
                    while(kidList.hasMoreTokens()) {
                    	token = kidList.nextToken().trim() + " R";
                        worklist.addElement(token);
                        // The same parent map object is stored under every kid reference; the kids
                        // share it rather than each getting a copy.
                        workingMap.remove("Kids");  // remove so that when reprocessed will not come here again
                        clonedAnnotations.put(token, workingMap);
                    }
                    
                }
                
                // The next reference comes from the head of the queue, so fields are visited level
                // by level; the loop ends when the queue is empty.
                if(worklist.isEmpty())
                    processing = false;
                else {
                	line = (String) worklist.firstElement();
                	worklist.removeElement(line);
                }
            }
        }

        // Runs only when at least one annotation was read. It creates the painter if needed and
        // gives the renderer all rows, the page count, the page model and the parser.
        if((renderer!=null&&layout!=null)) {
        	if(painter == null) {
        		painter = new ResourceReader();        		
            	AtDebug.debug("AtPdfFormStreamDataReader()...readAcroForm()");
        	}
			renderer.initialize(layout.getRows(), pageCount, 0, 0, pageModel, parser, painter.getHelper(), painter);
        }
	}

 	public final int getPageCount()
 	{
 		return pageCount;
 	}

 	/**
 	 * False when nothing is loaded.
 	 */
 	public final boolean isEncrypted()
 	{
 		if(parser!=null)
             return parser.isEncrypted();
 		else
 			return false;
 	}

 	public final boolean isRepairedDocument()
 	{
 		if(parser!=null)
             return parser.isRepaired();
 		else
 			return false;
 	}

 	public boolean hasDamagedPages(){
 		if(parser!=null)
             return parser.hasDamagedPages();
 		else
 			return false;
 	}
 	
 	public final void reloadDocument()
	{
	    // Does nothing when nothing is loaded. Parse errors are logged, not thrown.
	    if(this.parser!=null)
	        try
	        {
	            parseDocument();
	        }
	        catch (Throwable e)
	        {
	        	AtDebug.debug(e);
	        }
	}
	

	public final void setUserPassword(String pw){
	    // Needs a loaded parser. Call reloadDocument or decrypt afterwards so the pages are read
	    // with the password.
	    parser.setUserPassword(pw);
	}
	
	/**
	 * Load file into memory for subsequent printing.
	 */
	public final void loadFile(File chosenFile) throws Throwable {
		// Each load creates a new parser and rereads the whole document through parseDocument.
		parser = new PdfDictionary();
		
		parser.loadFile(chosenFile);
		parseDocument();
	}

	
	public final void loadUrl(URL chosenUrl) throws Throwable {
		InputStream is = null;
		byte[] bytes = null;

		try {
			is = chosenUrl.openStream();

			// Reads in 40960-byte chunks; the whole content is held in memory before parsing.
			final int bufferSize = 4096*10;
			byte[] buffer = new byte[bufferSize];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			int bytesRead = 0;
			
			while( (bytesRead=is.read(buffer))!=-1 ) {
				bos.write(buffer, 0, bytesRead);
			} 
		
			is.close();	
			bos.close();
			bytes = bos.toByteArray();
			AtDebug.debug("...pdfBytes from URL = ["+bytes.length+"]");
			
			loadBytes(bytes);
			 
			AtDebug.debug("Done parsing page info...");
		} catch(Throwable e) {
			AtDebug.debug(e);
			// Logged and then rethrown to the caller.
			throw e;
		}
	}

	
	public final void loadBytes(byte[] bytes) throws Throwable {

		parser = new PdfDictionary();
		parser.loadBytes(bytes);
		
		parseDocument();
	}
	
	/**
	 * Returns the pdf version in the header of the pdf document, or null on failure.
	 */
	public String getPdfVersion() {
		try{
			// Null on any failure, including when no document is loaded.
			return parser.getVersion(); // contains pdf version in the header
		} catch(Throwable ex){
			return null;
		}
	}	
	
	public final void open(File file) throws Throwable { loadFile(file); }

	public final void open(URL url) throws Throwable { loadUrl(url); }

	public final void open(byte[] bytes) throws Throwable { loadBytes(bytes); }

	public final void setPassword(String password) { setUserPassword(password); }

	/** Reads the document again after setPassword. */
	public final void decrypt() { reloadDocument(); }

	/** True unless the document is encrypted and no password has opened it. */
	public final boolean isAccessible() { return !isEncrypted(); }

	public String getVersion() { return getPdfVersion(); }

	public final Document getOutline() { return buildDocument(); }

	public void addFontAlias(String[] aliasList, String toName) { addFontAliases(aliasList, toName); }

	/** Whether the aliases given by addFontAlias are used when fonts are looked up. */
	public void setUseFontAliases(boolean use) { useFontAliases = use; }

	private final void parseDocument() throws Throwable {
		// Clears everything from the previous load. Renderer and layout are reset to null so that
		// the form fields are read again.
		pageModel = new PageBox();
		renderer = null;
		layout = null;
		pageContents.clear();
		mediaBoxes.clear();
		catalogEntries.clear();
		
		String version = parser.getVersion();
		AtDebug.debug("Pdf version : "+version);
		
		
		String trailerId = parser.getCatalogId();
		Object trailer = parser.readObject(trailerId, false, null);	            

		// For an encrypted document that was not repaired, parsing stops after the catalog. The
		// page maps stay empty until a password is set and the document is reloaded.
		if(isEncrypted() & !isRepairedDocument())
		{
			return;
		}
		else
		{
			metadata = (String)((Map) trailer).get("Metadata");
			String pagesId = (String) ((Map) trailer).get("Pages");

			if(pagesId!=null)
			{
				AtDebug.debug("Pages being read "+pagesId);
				// The inherited scale field serves as a 1-based page counter during the walk.
				// parsePageTree increments it after each /Page, so three pages leave it at 4 and
				// pageCount becomes 3. It is reset to 0 afterwards.
				scale = 1;
				visitedPageNodes.clear();
			 parsePageTree(pagesId);
				visitedPageNodes.clear();
				pageCount = scale - 1;
				scale = 0;

				if(getPageCount()==0)				
					AtDebug.debug("No pages found");
			}

			Object names = null;

			try
			{
				// An error reading Names is logged and the rest of the parse continues.
				names = ((Map) trailer).get("Names");

				if(names!=null)
					parser.readNames(names);
			}
			catch(Exception e)
			{
				AtDebug.debug("Exception reading Names object: "+names+" from: "+ImageCache.originalPath);
				AtDebug.debug(e);
			}

			// Kept for buildDocument; hasOutlines reflects only whether the entry exists.
			outlines = ( (Map)trailer ).get("Outlines");

			if(outlines!=null)
				hasOutlines = true;
			else
				hasOutlines = false;

			// The AcroForm is read last, after pageIndex is filled, because readAnnotation
			// receives that map.
			Object oc = ((Map) trailer).get("AcroForm");

			if(oc!=null)
				readAcroForm2(oc);				
		}		
	}
		
	
	/**
	 * Returns Hashtable of mediaBoxes for each page.  Hashtable key is Integer representing pageNumber and
	 * {@link com.selnorio.pdfprint.AtPdfMediaBox} being the value for page
	 */
	public Hashtable getMediaBoxes() {
		// Returns the live map, which the next parse clears and refills.
		return mediaBoxes;
	}
	
    /**
     * Depth-first recursive walk. /Pages nodes recurse into their Kids in order and /Page leaves
     * take the next page number, so numbering follows document order.
     */
    private final void parsePageTree(String ref)
    {
        if (!visitedPageNodes.add(ref)) {
            AtDebug.debug("Page tree node already read: "+ref);
            return;
        }

        String mediaStr = "";

        Map ph = (Map) parser.readObject(ref, false, null);

        String type = (String) ph.get("Type");

        // A node with no Type is treated as an intermediate /Pages node.
        if (type == null)
            type = "/Pages";

        // Rotation defaults to "0" and is recorded in pageModel against the current page counter.
        // parseInt later requires it to be an integer.
        String rotationStr =parser.resolve((String)ph.get("Rotate"));
        if(rotationStr==null)
        	rotationStr = "0";
        
        pageModel.parseRotation(rotationStr, scale);

        mediaStr = (String) ph.get("MediaBox");
        String cropBox = (String) ph.get("CropBox");
        String bleedBox = (String) ph.get("BleedBox");
        String trimBox = (String) ph.get("TrimBox");
        String artBox = (String) ph.get("ArtBox");                
     
        if (mediaStr != null)
        {
			// An indirect MediaBox such as "12 0 R" is read as an object and its box is taken
			// through getBoxValue. If the object cannot be read, a 612 x 792 box is used.
			if ( isBoxReference(mediaStr) ) {
				Map mediaBoxParts = (Map) parser.readObject(mediaStr, false, null);
				if(mediaBoxParts!=null) {
					mediaStr = getBoxValue(mediaBoxParts, "MediaBox");	
				} else {
					mediaStr = "[0, 0, 612, 792]";
				}				
			}
			// CropBox is treated the same way, but becomes null when its object cannot be read.
			if (isBoxReference(cropBox)  ) {				
				Map mediaBoxParts = (Map) parser.readObject(cropBox, false, null);
				if(mediaBoxParts!=null) {
					cropBox = getBoxValue(mediaBoxParts,"CropBox");						
				} else {
					cropBox = null;
				}				
			}
			pageModel.parseBox(mediaStr);
			AtPdfMediaBox pageBoxes = new AtPdfMediaBox(mediaStr, cropBox);
			pageBoxes.setBleedBox(bleedBox);
			pageBoxes.setTrimBox(trimBox);
			pageBoxes.setArtBox(artBox);
			pageBoxes.setRotation(Integer.parseInt(rotationStr));
			mediaBoxes.put(new Integer(scale), pageBoxes);
		} else {
			// Without a MediaBox, catalogEntries is tried under "Page", then "Kids", then
			// "Catalog", each only while the previous lookup gave nothing. The last resort is "0 0
			// 612 792", and no media box entry is stored for the page.
			String kidType = type;

         if (type.equals("Page"))
            {
                mediaStr = (String) catalogEntries.get("Pages");
                if(mediaStr==null)
                	kidType = "Kids";
            }

            if((mediaStr==null) & kidType.equals("Kids") )
            {
                mediaStr = (String) catalogEntries.get("Kids");
                if(mediaStr==null)
                	kidType = "Catalog";
            }
           
            if(mediaStr==null & kidType.equals("Catalog") )
            	mediaStr = (String) catalogEntries.get("Catalog");
            
            if(mediaStr==null) {
            	mediaStr = "0 0 612 792";
            }
        }

        // CropBox is resolved again here and, if present, parsed into pageModel's integer box.
        String crop = parser.resolve((String) ph.get("CropBox"));
        if(crop!=null)
        	pageModel.parseBoxInts(crop);

        
        // Remembers this node's box under its type unless the type is exactly "Page".
        if(!type.equals("Page") & mediaStr!=null){
        	catalogEntries.put(type, mediaStr);
        	
        }
        // "/Pages" is tested first because "/Page" is a substring of "/Pages".
        if (type.indexOf("/Pages") != -1)
        {
            // Each /Pages node overwrites resources, so the last one read wins.
            resources = parser.readResources(ph.get("Resources"));

            String kids = parser.resolve((String) ph.get("Kids"));

            kids = AtPdfReadUtil.removeArrayDeleminators(kids);

            String element;

            // Kids are split on "R" once the delimiters are removed, as in readAcroForm2.
            if(kids.length()>0)
            {
				StringTokenizer childTokens = new StringTokenizer(kids, "R");

                while(childTokens.hasMoreTokens())
                {
                    element = childTokens.nextToken().trim()+" R";

                    parsePageTree(element);
                }
            }
        }
        else if (type.indexOf("/Page") != -1) {
            // Records the page in both directions, then advances the counter for the next leaf.
            pageContents.put(new Integer(scale), ref); // ref is the page object reference, e.g 15 0 R
            pageIndex.put(ref, scale);
            pageModel.setPageDefaults(scale);
            scale ++;
        }
    }

    
    /**
     * Any "R" in either case marks an indirect reference: "12 0 R" gives true, "[0 0 612 792]"
     * gives false, and null gives false.
     */
    private boolean isBoxReference(String box) {
    	if (box ==null) {
    		return false;
    	}
    	if(box.toUpperCase().indexOf("R") >=0)
    		return true;
    	else 
    		return false;
    }


    /**
     * Returns the raw value of a box object when it has no entry of the given type
     * and holds an array, otherwise a default box.
     */
    private String getBoxValue(Map boxParts, String boxType) {
    	// The object's rawValue is returned only when the named entry is absent and rawValue
    	// contains both brackets; every other case gives the default box. rawValue must be present
    	// when the named entry is missing.
    	String box;
		box = (String) boxParts.get(boxType);
		if (box==null) {
			String st = (String) boxParts.get("rawValue"); 			
			int p = st.indexOf('[');
			int q = st.indexOf(']');
			if(p>=0&&q>=0) {
				return st;
			}
		}
		return "[0 0 612, 792]";
	}
    
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Returns an array of names of the files
     * under the specified path within a jar file
     *
	 * @param packageName a Java package name or resource path
	 * @return ArrayList list of file names embedded in the jar package given.
     */
    protected static ArrayList listResourceFiles(String packageName) throws URISyntaxException, IOException {
        // For example "com.x.fonts" becomes "com/x/fonts", which is looked up through the thread's
        // context class loader.
        String jarPath = packageName.replaceAll("\\.", "/"); // replaces "."s with "/"s
        URL dirURL = Thread.currentThread().getContextClassLoader().getResource( jarPath );
		ArrayList arrayList = new ArrayList(0);
		String path = dirURL.toString();

		// Only "jar:" URLs that end with the path are listed; a directory on the file system
		// yields an empty list.
		if (  path.startsWith("jar:") && path.endsWith(jarPath)) {  // embedded resource is a jar...
            int p = path.lastIndexOf(jarPath);                                                                 
            String tmpJarPath = path.substring(0,p);                                                             
            URL url = new URL(tmpJarPath);
            JarURLConnection jarCon = (JarURLConnection)url.openConnection();
            JarFile jar = jarCon.getJarFile();

             Enumeration e = jar.entries(); //gives ALL entries in jar

             while(e.hasMoreElements()) {
                 JarEntry entry = (JarEntry) e.nextElement();                                                       
                 // Every non-directory entry under the prefix is listed, sub-folders included, by
                 // base name only: "fonts/tt/a.ttf" gives "a.ttf".
                 if(!entry.isDirectory() & entry.getName().startsWith(jarPath)) { //filter according to the path                                                       
                      String name = entry.getName();                                                                    
                      arrayList.add( name.substring(name.lastIndexOf("/")+1) );                                                                    
                 }                                                       
             }                                                       
             return arrayList;
         }                                                   
        AtDebug.debug("Path: "+path);		
        return arrayList;
    }

    
   
    /**
     * Each line read until end of stream becomes one element; the stream is left open.
     */
    private static ArrayList readLines(InputStream ins) throws IOException{
    	// Reads the lines of the stream, each line holds a file name
    	 BufferedReader inBuffer = new BufferedReader(new InputStreamReader(ins));
    	 ArrayList list = new ArrayList(0);

    	 while(true) {
    		 String ln = inBuffer.readLine();
    		 if(ln!=null)
    			 list.add(ln);
    		 else {
    			 break;
    		 }
    	 }
    	 return list;
        }

    /**
     * Load fonts from resource with a String[] array containing subpackages names.
     * @param fontUrl  A resource path ("/" as separator to work both locally and in jar)
     */
    public boolean loadFontsFromResource(String fontUrl, boolean mode){
    	// Returns true once the fontUrl resource is found, even if no font is registered
    	// afterwards.
    	boolean isLoaded = false;
    	
    	try
        {
        	// Sub-folders and type suffixes are paired by index: tt with "/TrueType", t1c with
        	// "/Type1C", t1 with "/Type1".
        	String[] folderList = {"tt","t1c", "t1"};
        	String[] suffixList = {"/TrueType", "/Type1C","/Type1"};

    		// The flag is set before the lookup, so it changes even when no fonts are found.
    		fontFromResource = mode;
    		ClassLoader classLoader = getClass().getClassLoader();
    		final String fileSeparator = "/";

    		
    		if(classLoader.getResourceAsStream(fontUrl)!=null) {
    			isLoaded = true;
            
    			
    			// Got font resource packages, load it
    			for(int idx = 0; idx<folderList.length; idx++) {
    				// A trailing "/" is added on the first pass only, since fontUrl keeps it
    				// afterwards.
    				if (!fontUrl.endsWith(fileSeparator))
    					fontUrl = fontUrl+fileSeparator;
    				String tmpResource = fontUrl+folderList[idx]+fileSeparator;    				
    				InputStream ins = classLoader.getResourceAsStream(tmpResource);
					if(ins!=null) {
						String fontFilename;
						try {
							ArrayList fontList;
							// A ByteArrayInputStream is read as a listing with one file name per
							// line; any other stream falls back to listing jar entries.
							if(ins instanceof ByteArrayInputStream) {
								fontList = readLines(ins);
							}else{
								fontList = listResourceFiles(tmpResource);
							}
						
						
							fontFilename = "";
							// each line of text contain a filename, name of font file
							int p;
							
							for(int k=0, max=fontList.size();k<max;k++) {
								fontFilename = (String) fontList.get(k);
								
								// A null entry ends the listing for this folder.
								if(fontFilename==null) // last name in font list, load complete for a font type
									break;								
								p = fontFilename.indexOf("."); // name had "." suffix
								
								String fname = "";
								if(p==-1) {
									fname = fontFilename;
								}
								else {
									fname = fontFilename.substring(0, p);
								}

								// A base name found in a later folder overwrites the earlier
								// entry; t1 is processed last, so its entries win.
								fontTypes.put(fname.toLowerCase(), suffixList[idx]);
								fontPaths.put(fname.toLowerCase(), tmpResource+fontFilename);
							} // end inner loop for listing filenames of each font type folder
						} catch(Exception ex) {
							AtDebug.debug(ex);
						}
						
					}					
				} 
    		} else {
    			AtDebug.debug("fonts not found for: "+fontUrl);
    		}
        	        	
		} catch(Exception ex){
            AtDebug.debug(ex.getMessage());
        }
	 	return isLoaded;    
    }
    
   

   

	/**
	 * The key joins index and name, so 3 and "a.png" give "3-a.png"; storing the same key again
	 * replaces the images.
	 */
	public void cacheImages(int i, String files,Image images[]) {	
		if(attributes==null)
		    attributes = new Hashtable();
		
		attributes.put(""+i+"-"+files,images);
	}
	
	
	/**
	 * Alias mappings passed here are ignored.
	 */
	public void addFontAliasIgnored(String[] aliasList, String toName) {
	}

	/**
	 * Range 3..5 gives 3, while the default firstPage 0 and lastPage -1 give 0.
	 */
	public int getPageRangeCount() {		
		return (lastPage - firstPage)+1;
	}
	
	
	/**
	 * Returns the stored PageFormat of the page, otherwise
	 * returns a default one.
	 */
	public PageFormat getPageFormat(int pageNo) throws IndexOutOfBoundsException {
		// The page number is offset by firstPage. Without a stored format a new default PageFormat
		// is returned.
		Object format = pageFormats.get(new Integer(pageNo+firstPage));
		if (format != null) {
			return (PageFormat) format;
		} else {
			return new PageFormat();
		}		
	}
	
	
	public static boolean isInitialized() {
		return initialized;
	}


	/**
	 * @return Returns the document.
	 */
	public BoundsCollector getTrailer() {
		// Returns the inherited document field.
		return document;
	}
	
	public Map getPageContents() {
		return pageContents;
	}

	/**
	 * @return Returns the catalogEntries.
	 */
	public Map getCatalogEntries() {
		return catalogEntries;
	}
	
}
