package com.selnorio.print;

import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.Serializable;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Enables printing/previewing of Swing Components such as JPanel and JLabel.
 */
public class AtComponentPrinter extends AtAbstractPrinter {
	
	/**
	 * Holds the page preparer that every print, preview and getPageable call goes through.
	 */
	private PrintState state = new PrintState();
	
	/**
	 * Page number given to the next slice; reset to 1 at the start of each createSlices, so
	 * numbering starts over on every run.
	 */
	private int sliceCounter = 1;

	/** Print a comp object with page number location 0.
	 *
	 * @param component The Swing Component to print.
	 */
	public void print(Component component) {
		// Defaults: page number location 0, both the page setup and print dialogs shown, a fresh
		// attribute set and no page format.
		print(component, 0);
	}

	/**
	 * Print a comp object with given page number location.
	 */
	public void print(Component component, int pageNumberLocation) {	
		print(component, pageNumberLocation, true, true);
	}
	
	/** 
	 * Print a comp object with given page number location,
	 * and optionally show the page setup dialog.
	 */
	public void print(Component component, int pageNumberLocation, boolean showPageSetupDialog) {
		print(component, pageNumberLocation,showPageSetupDialog, true);
	}
	
	/**
	 * Allows you to specify print setup
	 */
	public void print(Component component, int locationForPageNumber, boolean showPageSetupDialog, 
			boolean showPrintDialog) {
		print(component, locationForPageNumber, showPageSetupDialog, showPrintDialog, new HashPrintRequestAttributeSet());
	}
	
	public void print(Component component, int locationForPageNumber, boolean showPageSetupDialog, 
			boolean showPrintDialog, PrintRequestAttributeSet asPrinter) {
		print(component, locationForPageNumber, showPageSetupDialog, showPrintDialog, null, asPrinter);
	}
	
	/** 
	 * Complete form for print.
	 */
	public void print(Component component, int locationForPageNumber, boolean showPageSetupDialog, 
			boolean showPrintDialog,  PageFormat pageFormat, PrintRequestAttributeSet asPrinter) {
		// createPages later reads the component back through getPrintObject rather than from a
		// parameter, so it must be stored first.
		this.objectToPrint = component;
		state.pagePreparer.print(component, locationForPageNumber, showPageSetupDialog, showPrintDialog, pageFormat, 
				asPrinter);
	}		
	
	/**
	 * Show a preview window before printing.
	 * 
	 * @param component The Swing Component to preview for printing.
	 */
	public void preview(Component component, Component parent) {
		preview(component, 0, parent);
	}
	
	/**
	 * Show a preview window for this component with given header location for page number.
	 */
	public void preview(Component component, int headerLocation, Component parent) {
		preview(component, headerLocation, true, parent);
	}
	
	/**
	 * Show a preview window for this component with given header location 
	 * for page number, and
	 * optionally show the page setup dialog.
	 */
	public void preview(Component component, int headerLocation, boolean showPageSetup, Component parent) {
		preview(component, headerLocation, showPageSetup, null, parent);
	}
	
	/**
	 * Show a preview window for this component with given header location for page number,
	 * and a custom page format.
	 */
	public void preview(Component component, int headerLocation, boolean showPageSetup, PageFormat pageFormat, Component parent) {
		preview(component, headerLocation, showPageSetup, pageFormat, new HashPrintRequestAttributeSet(), parent);
	}
	
	/**
	 * Show a preview window for this component with given header location for page number,
	 * a custom page format and print request attributes.
	 */
	public void preview(Component component, int locationForPageNumber, boolean showPageSetupDialog,  
			PageFormat pageFormat, PrintRequestAttributeSet asPrinter, Component parent) {
		this.objectToPrint = component;
		state.pagePreparer.preview(component, locationForPageNumber,pageFormat,  asPrinter, showPageSetupDialog, parent);
	}		
	
	/**
	 * Builds a fresh Book with the pages appended, but shows no dialog and does not print.
	 */
	public Pageable getPageable(Object component, int pageNumLocation) {
			this.objectToPrint = component;
			setPageNumberLocation(pageNumLocation);
			setBook(new Book());
			//1 = create the pages and append them to the book
			setPreviewPages(createPages(1));
			return getBook();
	}	
	
	/**
	 * 1 appends the pages to the current Book as well as returning them; 2 only returns them.
	 */
	Vector createPages(int createType) {
		
		return state.pagePreparer.createPages(createType);
	}	
	
	class PrintState implements Serializable {
		PagePreparer pagePreparer = new PagePreparer();
		
		class PagePreparer implements Serializable {
			
			void print(Component component, int locationForPageNumber, boolean showPageSetupDialog, 
					boolean showPrintDialog,  PageFormat pageFormat, PrintRequestAttributeSet asPrinter) {
				//If page format set, use it
				if(pageFormat != null) {
					// A given page format replaces the current one; otherwise the current one is
					// kept, or a default PageFormat if none exists yet.
					setPageFormat(pageFormat);
				}
				if(getPageFormat() == null) {
					//create default format
					setPageFormat(new PageFormat());
				}
				
				setPageNumberLocation(locationForPageNumber);
				
				// A false result ends the job with nothing printed.
				if(!showPrintSetup(asPrinter, pageFormat, showPrintDialog, showPageSetupDialog))  {			
					return;
				}

				Book book = new Book();
				setBook(book);
				
				PrinterJob printJob = getPrinterJob();
				// The job holds the Book by reference, so pages appended by createPages after
				// setPageable are still seen when print() runs.
				printJob.setPageable(book);		
				
				//1 = create the pages and append them to the book
				Vector pages = createPages(1);
				setPreviewPages(pages);
				try {
					AtDebug.debug("Printing...pages in book: " + book.getNumberOfPages());
					// Print failures are only logged; the caller gets no exception.
					printJob.print();
				} catch(Exception ex3) {
					AtDebug.debug(ex3);
				}
			}		
			
			void preview(Component component, int locationForPageNumber,  
					PageFormat pageFormat, PrintRequestAttributeSet asPrinter, boolean showPageSetupDialog, 
					Component parent) {
					AtDebug.debug("preview()");
					//If page format set, use it
					if(pageFormat != null) {
						setPageFormat(pageFormat);
					}
					if(getPageFormat() == null) {
						//create default format
						setPageFormat(new PageFormat());
					}
					
					setPageNumberLocation(locationForPageNumber);
					
					if(!showPrintSetup(asPrinter, pageFormat, false, showPageSetupDialog))  {			
						return;
					}
					//2 = create the pages only
					Vector pages = createPages(2);
					setPreviewPages(pages);
					AtDebug.debug("AFTER createPages()..previewPages.size=" + pages.size());
					createPreviewWindow(parent);
					previewWindow.setSize(getPreviewPaneSize());
					AtComponentUtil.centerOnScreen(previewWindow);
					previewWindow.setVisible(true);
			}	
			
			Vector createPages(int createType) {
				
				AtDebug.debug("AtDocumentPrinter.createPages()..." + 
					"using...x, y, iw, ih=" + 
					getPageFormat().getImageableX() + "," + 
					getPageFormat().getImageableY() + ", " + 
					getPageFormat().getImageableWidth() + ", " +
					getPageFormat().getImageableHeight()
					);
					
				Component comp = (Component) getPrintObject();
				// The whole component is painted into one image, then cut into page-sized slices.
				// createSlices gets 2 so it only collects them; with createType 1 they are
				// appended to the Book below, each exactly once.
				BufferedImage totalImage = 
					state.pagePreparer.createEditorImage(comp.getGraphics());
				Vector slices = state.pagePreparer.createSlices(totalImage, 2);
				if(createType == 1) {		
					for(int i=0; i<slices.size(); i++) {
						AtAbstractPage p = (AtAbstractPage) slices.get(i);
						getBook().append(p, p.getPageFormat());
					}		
				}
				// Listeners get the full list of slices in either mode.
				AtPrintUtil.notifyForHeaderAndFooter(slices);
				return slices;
			}			
				
			BufferedImage createEditorImage(Graphics g) {
				//get the total size of the component
				Component comp = (Component) getPrintObject();
				// BufferedImage rejects a zero width or height, so a component without a non-empty
				// size gives no image.
				int totalHeight = comp.getHeight();
				int totalWidth = comp.getWidth();
				if(totalWidth <= 0 || totalHeight <= 0) return null;
				
				AtDebug.debug("createEditorImage width, height: " + totalWidth + ", " + totalHeight
				 + ", ZOOM=" + getZoom());

				//create a total image of this size
				BufferedImage totalImage = 
					new BufferedImage(totalWidth, totalHeight, 
					BufferedImage.TYPE_INT_RGB);
					
 				//write the entire component to this image
				// printAll also paints a component that is not on screen, where paintAll paints nothing
 				comp.printAll(totalImage.createGraphics());
 				
 				//If zoom has been set, zoom the image
 				if(getZoom() != 0d){
					// A zoom of 0 means unscaled. Otherwise sizes are truncated to int: 801x600 at
					// 0.5 gives 400x300.
					double zoomW = (double) 
						totalImage.getWidth() * getZoom(); 
					double zoomH = (double) 
						totalImage.getHeight() * getZoom(); 
					AtDebug.debug("zoomed w,h=" + zoomW + "," + zoomH);
					BufferedImage zoomedImage = 
						new BufferedImage((int)zoomW, (int)zoomH, 
						BufferedImage.TYPE_INT_RGB);
 					zoomedImage.getGraphics().drawImage(totalImage, 0, 0, 
 						(int)zoomW, (int)zoomH, null);
 					totalImage = zoomedImage;
 				}
				AtDebug.debug("Done creating total image...returning it.");
				return totalImage;
			}
				
			Vector createSlices(BufferedImage totalImage, int createType) {
				
				Vector slices = new Vector();
				//return if null...nothing to do
				if(totalImage == null) return slices;
				int totalHeight = totalImage.getHeight(null);
				int startSlice = 0;
				sliceCounter = 1;
				
				int locationForPageNumber = 
					getPageNumberLocation();
				PageFormat pageFormat = getPageFormat();
				AtDebug.debug("doing horizontalBreak()");
				// Rows of imageable height are cut from the top, and createPageSlices splits each
				// row into columns; the do-while always yields at least one row.
				do {
					Vector pageSlices = createPageSlices(totalImage, pageFormat, startSlice, (int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight(), (int) pageFormat.getImageableX(), (int) pageFormat.getImageableY(), locationForPageNumber);
					if(createType == 2) {
						slices.addAll(pageSlices);
					} else if(createType == 1) {
						for(int k=0; k<pageSlices.size(); k++) {
							Printable pc = (Printable) pageSlices.get(k);
							getBook().append(pc, pageFormat);
						}
					}
					// The compound assignment truncates a fractional imageable height back to int
					// on each step.
					startSlice += pageFormat.getImageableHeight();
				}while(startSlice < totalHeight);
				AtDebug.debug("done horizontalBreak()");	
				return slices;
			}
	
			/**
			 * A 1000x1500 image with a 468x648 imageable area gives rows at 0, 648 and 1296,
			 * columns 468, 468 and 64 wide, a last row 204 high, and nine slices numbered 1 to 9
			 * row by row.
			 */
			Vector createPageSlices(BufferedImage image, PageFormat pf, int startSlice, int sw, int sh, int imX, int imY, int pageNumberLocation) 
			{
				Vector slices = new Vector();
				
				//get width and height of image
				int  w = image.getWidth(null);
				int h = image.getHeight(null);

				int xIndex = 0;
				int yIndex = startSlice;
				int width = xIndex + sw;
				int height = yIndex + sh;
				do 
				{
					// Right and bottom edges are clamped to the image, so the last column and row
					// can be smaller than a page.
					if (width > w)
						width = w;
					if (height > h)
						height = h;
					
					// the subimage method provided by java gives us our pages or slices
					BufferedImage pageImage = image.getSubimage(xIndex, yIndex, width - xIndex, 
						height - yIndex);
					// we store the slice
					slices.add(new i(pageImage, imX, imY, pf, 
							sliceCounter++, pageNumberLocation, 
							getHeaderFooterListener(),
							getZoom(),
							isAntialiased()));
					// The next column starts where this one ended.
					xIndex = width;
					width = xIndex + sw;
				} while (xIndex < w);
				
				return slices;
			}		

		}
		
	}		
}
