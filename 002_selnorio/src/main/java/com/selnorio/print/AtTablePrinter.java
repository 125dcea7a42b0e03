/*
 * Prints and previews a JTable by cutting it into pages both across, as groups of columns that fit
 * the imageable width, and down, as runs of rows that fit the imageable height. The print and
 * preview entry points store the table, then the inner Pager sets a page format, clears old pages,
 * shows the setup dialogs and calls createPages. createPages may first lower the zoom to fit the
 * page width. It then measures every column, splits the columns into groups and the rows into
 * ranges, and makes one page object for each pair, appending it to the Book when printing. The
 * page format, zoom, book, preview pages and print object live in the superclass and are shared by
 * every step, so each step reads what the one before it set.
 */
package com.selnorio.print;

import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterJob;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class AtTablePrinter extends AtAbstractPrinter {

	/**
	 * When true, header text is measured in both plain and bold and the wider is kept; the flag is
	 * also passed to every page.
	 */
	private boolean headerBold = true;
	private boolean drawCellBorder = false;
	/**
	 * Decides two things: whether the header height is counted again on the page after a row
	 * break, and whether pages after the first row range get a header. The first row range always
	 * gets one.
	 */
	private boolean repeatHeader = true;
	/**
	 * When true, createPages may lower the shared zoom before measuring, and the lower zoom stays
	 * set for later calls.
	 */
	private boolean fitToPageWidth = false;
	private AtBorderRenderer cellBorderRenderer;
	
	/**
	 * Static, so every instance shares it. It is the width given to a cell that measures 0, for
	 * example an empty string.
	 */
	private static int defaultCellWidth = 12;
	/**
	 * Only emptied by clearCache, together with the preview pages.
	 */
	private ArrayList rowPagesCache = new ArrayList();
	private Helper helper = new Helper();

	/**
	 * Stays -1 until createPages runs; then it holds the number of column groups.
	 */
	private int verticalSplitCount = -1;
	
	public AtTablePrinter() {
	}

	public JTable getTable() {
		return (JTable) getPrintObject();
	}
	
	public void setTable(JTable objectToPrint) {
		this.objectToPrint = objectToPrint;
	}

	/**
	 * Drops the reference to the printed table when the printer is collected.
	 */
	protected void finalize() throws Throwable {
		objectToPrint = null;
	}

	/**
	 * Sets a custom renderer used to draw the border of each cell, so that
	 * cells can get different border styles and colors.
	 * 
	 * @param cellBorderRenderer
	 */
	public void setCellBorderRenderer(AtBorderRenderer cellBorderRenderer) {
		this.cellBorderRenderer = cellBorderRenderer;
	}

	public AtBorderRenderer getCellBorderRenderer() {
		return cellBorderRenderer;
	}

	public void setFitToPageWidth(boolean fitToPageWidth) {
		this.fitToPageWidth = fitToPageWidth;
	}

	public boolean isFitToPageWidth() {
		return fitToPageWidth;
	}

	public boolean isHeaderBold() {
		return headerBold;
	}

	public void setHeaderBold(boolean headerBold) {
		this.headerBold = headerBold;
	}

	public boolean isDrawCellBorder() {
		return drawCellBorder;
	}

	public void setDrawCellBorder(boolean drawCellBorder) {
		this.drawCellBorder = drawCellBorder;
	}

	public boolean isRepeatHeader() {
		return repeatHeader;
	}

	public void setRepeatHeader(boolean repeatHeader) {
		this.repeatHeader = repeatHeader;
	}

	/**
	 * The overloads add defaults in turn: page number location 0, print dialog shown, a new empty
	 * attribute set, page setup dialog shown and no page format, which keeps the current or
	 * default format.
	 */
	public void print(JTable table) {
		print(table, 0);
	}

	public void print(JTable table, int pageNumberLocation) {
		print(table, pageNumberLocation, true);
	}

	public void print(JTable table, int pageNumberLocation, boolean showPrintDialog) {
		print(table, pageNumberLocation, showPrintDialog, new HashPrintRequestAttributeSet());
	}

	public void print(JTable table, int pageNumberLocation, boolean showPrintDialog, PrintRequestAttributeSet attributes) {
		print(table, pageNumberLocation, showPrintDialog, true,null, attributes);
	}
	
	/**
	 * Puts back the table font read before paging once printTable returns, including when the user
	 * cancels a dialog. It is not reached when printTable throws for a null table.
	 */
	public void print(JTable objectToPrint, int pageNumberLocation, boolean showPrintDialog, boolean showPageSetupDialog, PageFormat format,PrintRequestAttributeSet attributes) {
		this.objectToPrint = objectToPrint;
		Font originalFont = null;
		if (objectToPrint != null) {
			originalFont = objectToPrint.getFont();
		}
		helper.pager.printTable(objectToPrint, pageNumberLocation, showPrintDialog, showPageSetupDialog, format, attributes);
		objectToPrint.setFont(originalFont);
		
	}

	// show preview routines
	public void preview(JTable table, Component parentComponent) {
		preview(table, 0, parentComponent);
	}

	public void preview(JTable table, int pageNumberLocation, Component parentComponent) {
		preview(table, pageNumberLocation, true, parentComponent);
	}

	public void preview(JTable table, int pageNumberLocation, boolean showPageSetupDialog, Component parentComponent) {
		preview(table, pageNumberLocation, showPageSetupDialog,null, parentComponent);
	}

	public void preview(JTable table, int pageNumberLocation, boolean showPageSetupDialog, PageFormat format, Component parentComponent) {
		preview(table, pageNumberLocation, showPageSetupDialog, format, new HashPrintRequestAttributeSet(), parentComponent);
	}
	
	/**
	 * Unlike print, this path does not read and put back the table font.
	 */
	public void preview(JTable objectToPrint, int pageNumberLocation, boolean showPageSetupDialog, PageFormat format,PrintRequestAttributeSet attributes, Component parentComponent) {
		this.objectToPrint = objectToPrint;
		helper.pager.preview(objectToPrint, pageNumberLocation, showPageSetupDialog, format, attributes, parentComponent);
		
	}

	/**
	 * Builds a fresh Book with no dialogs, using the page format already set, which must not be
	 * null because row paging reads its height. The object must be a JTable, or the cast fails.
	 * The pages are also kept as preview pages.
	 */
	public Pageable getPageable(Object objectToPrint, int pageNumberLocation) {
		this.objectToPrint = objectToPrint;
		JTable table = (JTable) objectToPrint;
		Font originalFont = null;
		if (table != null) {
			originalFont = table.getFont();
		}
		
		setPageNumberLocation(pageNumberLocation);
		setBook(new Book());
		// process type 1: print
		Vector pges = this.createPages(1);
		setPreviewPages(pges);
		table.setFont(originalFont);
		return getBook();
	}

	/**
	 * This method returns the column widths of the table being printed
	 * @return column widths that is everything in AtPrinter is zoomed. You can
	 * zoom widths using getZoom.
	 */
	
	public int[] getColumnWidths() {
		JTable objectToPrint = (JTable) this.objectToPrint;
		
		return helper.pager.calculateColumnWidths(objectToPrint);
	}
	
	/**
	 * This method returns the column width of the specify column
	 * @param col the column you want to get width of
	 * @return column widths that is everything in AtPrinter is zoomed. You can
	 * zoom widths using getZoom.
	 */
	public int getColumnWidth(int col) {
		int columnWidth = helper.pager.calculateColumnWidth(col);
		return columnWidth;
	}

	int getVerticalSplitCount() {
		return verticalSplitCount;
	}

	Vector createPages(int processType) {
		
		return helper.pager.createPages(processType);
	}

	/**
	 * Called at the start of both printTable and preview, so pages from an earlier run never mix
	 * with new ones.
	 */
	void clearCache() {
		Vector previewPages = getPreviewPages();
		if (previewPages != null) {
			previewPages.clear();
		}
		rowPagesCache.clear();
	}
	
	int calculateMaxColumnWidth(int columnIndex) {
		
		return helper.pager.calculateColumnWidth(columnIndex);
	}
	
	Vector calculateVerticalPages(int[] colWidths) {
		return helper.pager.calculateVerticalPages(colWidths);
	}

	ArrayList createRowsInPageInfo() {
		ArrayList rowPages = helper.pager.createRowsInPageInfo();
		return rowPages;
	}

	Vector createBook(Vector verticalDivisions, ArrayList rowsInPage, int processType, int[] colMaxWidths) {
		Vector pages = helper.pager.createBook(verticalDivisions, rowsInPage, processType, colMaxWidths);
		return pages;
	}

	/**
	 * Serializable holder for the routines that create the pages and the
	 * book of the table being printed.
	 */
	private class Helper implements Serializable {

		Pager pager = new Pager();

		class Pager implements Serializable {
			/**
			 * The steps run in this order: take the given format or keep a default, clear old
			 * pages, reject a null table, then show the dialogs. Only after the user confirms is a
			 * new Book made and pages created.
			 */
			void printTable(JTable table, int pageNumberLocation, boolean showPrintDialog, boolean showPageSetupDialog, PageFormat format, PrintRequestAttributeSet attributes) {
			
				if (format != null) {
					setPageFormat(format);
				}
				if (getPageFormat() == null) {
					setPageFormat(new PageFormat());
				}
				clearCache();
				if (table == null) {
					throw new RuntimeException(AtCommonResource.MESSAGE_RESOURCE.getText("COMPONENT_TO_PRINT_IS_NULL"));
				}
				
				setPageNumberLocation(pageNumberLocation);
				// A cancelled dialog ends printing quietly, with no pages made and no error.
				if (!showPrintSetup(attributes, format, showPrintDialog,showPageSetupDialog)) {
					return;
				}
				setBook(new Book());
				Book book = getBook();
				// The Book is handed to the printer job before it holds any pages. createBook
				// later appends to this same object, so the job sees every page.
				getPrinterJob().setPageable(book);
				// process type 1: print
				Vector pages = AtTablePrinter.this.createPages(1);

				// recreate the preview pages to reflect changed columns widths
				setPreviewPages(pages);

				// Any failure while printing is only logged and never rethrown, so the caller
				// cannot tell a failed job from a finished one.
				try {
					AtDebug.debug("Printing...pages in book: " + book.getNumberOfPages());
					PrinterJob pj = getPrinterJob();
					AtDebug.debug("B4 printing copies="+ pj.getCopies());
					AtDebug.debug("B4 printing job name="+pj.getJobName());
					pj.print();
				} catch (Throwable ex) {
					AtDebug.debug(ex);
				}
			}

			/**
			 * processType 1 both returns the pages and appends them to the Book; processType 2
			 * only returns them, for preview.
			 */
			Vector createPages(int processType) {
				
			JTable table = (JTable) getPrintObject();
			// Force to fit to page width if the user has specified
				if (isFitToPageWidth()) {
					// When the columns are wider than the page, the zoom becomes the ratio of page
					// width to table width, both less the 6-unit padding of each column, which the
					// zoom does not scale. For example, an imageable width of 468 and a total of
					// 800 over 10 columns give 408/740 = 0.551 and setZoom(55.1). A table that
					// already fits keeps its zoom.
					int totalWidth = 0;
					int[] widths = calculateColumnWidths(table);
					for (int i = 0; widths != null && i < widths.length; i++) {
						totalWidth += widths[i];
					}
					float imageableWidth = (float) ((int) getPageFormat().getImageableWidth());
					float zoomFactor = 0;
	
					if (imageableWidth < totalWidth) {
						int padding = 6 * widths.length;
						zoomFactor = (float) ((imageableWidth - padding) / (totalWidth - padding));
						setZoom((100 * zoomFactor));
						AtDebug.debug(	"Applying... fitToPageWidth() because the total col width is more than the page width.");
						AtDebug.debug("total width=" + totalWidth + ", imageabeWidth=" + imageableWidth + ", zoomFactor=" + zoomFactor + ", getZoom()=" + getZoom());
					} else {
						AtDebug.debug("Not applying... fitToPageWidth() because the total col width is less than the page width.");
					}
				}
				
				// The font is scaled by the zoom that may just have been changed above. Its
				// metrics are used here only for logging.
				Font font = AtPrintUtil.getFont(table.getFont(), getZoom());
				FontMetrics tfm = table.getFontMetrics(font);
				AtDebug.debug("table font: " + font + ", tfm height: " + tfm.getHeight() + ", table row height: " + table.getRowHeight());
				
				// The widths are measured again after any zoom change, so they match the zoom that
				// the pages will use.
				int[] widths = calculateColumnWidths(table);
				AtDebug.debug("Max Column Widths...");
				for (int i = 0; i < widths.length; i++) {
					AtDebug.debug("Col# :" + i + ", width=" + widths[i]);
				}
				
				// Each entry is the index of the last column in a group, so the vector's size is
				// the number of pages across.
				Vector verticalDivisions = calculateVerticalPages(widths);
	
				verticalSplitCount = verticalDivisions.size();
	
				ArrayList rowsInPages = createRowsInPageInfo();
	
				Vector pages = createBook(verticalDivisions, rowsInPages, processType, widths);
				// Runs after all pages exist, so the header and footer step can see the full page
				// list.
				AtPrintUtil.notifyForHeaderAndFooter(pages);
				return pages;
				
			}

			/**
			 * The table argument gives only the column count. Each column is measured on the
			 * stored print object by calculateColumnWidth.
			 */
			int[] calculateColumnWidths(JTable table){
					
				int[] widths = new int[table.getColumnCount()];
				for (int i = 0; i < widths.length; i++) {
						int width = calculateColumnWidth(i);
					widths[i] = width;
					}
				return widths;
				}
			
			/**
			 * Follows the same order as printTable, but the print dialog is always off, a
			 * non-JTable is rejected and no new Book is made. The result is shown in a window
			 * sized to the preview pane and centered on screen.
			 */
			void preview(JComponent component, int pageNumberLocation, boolean showPageSetupDialog, PageFormat pageFormat, PrintRequestAttributeSet attributes, Component parentComponent) {
				if (pageFormat != null) {
					setPageFormat(pageFormat);
				}
				if (getPageFormat() == null) {
					setPageFormat(new PageFormat());
				}
				clearCache();
				if (component == null) {
					throw new RuntimeException(AtCommonResource.MESSAGE_RESOURCE.getText("COMPONENT_TO_PRINT_IS_NULL"));
				} else if (!(component instanceof JTable)) {
					throw new RuntimeException(AtCommonResource.MESSAGE_RESOURCE.getText("COMPONENT_IS_NOT_JTABLE"));
				}
				AtDebug.debug("preview()");
				setPageNumberLocation(pageNumberLocation);
				if (!showPrintSetup(attributes, pageFormat, false, showPageSetupDialog)) {
					return;
				}
					
				// process type 2: preview
				Vector pages = AtTablePrinter.this.createPages(2);
				setPreviewPages(pages);
				AtDebug.debug("AFTER createPages()..previewPages.size=" + pages.size());
					
				createPreviewWindow(parentComponent);
				
				previewWindow.setSize(getPreviewPaneSize());
				// center the viewer on the screen
				AtComponentUtil.centerOnScreen(previewWindow);
				// show the preview dialog
				previewWindow.setVisible(true);
				
					
					}
			
		/**
		 * Packs rows greedily from the top of each page. For example, with an imageable height of
		 * 100, a header of 20, six rows of 20 each and repeatHeader on: rows 0 to 3 reach exactly
		 * 100 and close the first range, the count restarts at 20, and rows 4 and 5 end at 60, so
		 * the final check adds the range 4 to 5.
		 */
		ArrayList createRowsInPageInfo() {
			JTable table = (JTable) getPrintObject();

				ArrayList rowsInPage = new ArrayList();
				Font font = AtPrintUtil.getFont(table.getFont(), getZoom());
				// Row index -1 with the last argument true asks for the header row height at the
				// zoomed font.
				int headerRowHeight = AtPrintUtil.calculateMaxRowHeight(table, font, getZoom(), -1, true);
				int rowCount = table.getRowCount();
				int totalHeight = headerRowHeight;
				int imageableHeight = (int) getPageFormat().getImageableHeight();
				int startRowIndex = 0;
				int pageIndex = 0;
				for (int i = 0; i < rowCount; i++) {
					int rowHeight = AtPrintUtil.calculateMaxRowHeight(table, font, getZoom(),	i, false);
					
					// Row i does not fit, so the current page ends at the row before it, and row i
					// opens the next page with its own height already counted.
					if ((totalHeight + rowHeight) > imageableHeight) {
						rowsInPage.add(new g(startRowIndex, i - 1));
						startRowIndex = i;
						if (isRepeatHeader()) {
							totalHeight = rowHeight + headerRowHeight;
						}else{
							totalHeight = rowHeight;
						}
					} else if ((totalHeight + rowHeight) == imageableHeight) {
						rowsInPage.add(new g(startRowIndex, i));
						startRowIndex = i + 1;
						if (isRepeatHeader()) {
							totalHeight = 0 + headerRowHeight;
						}else{
							totalHeight = 0;
							
						}
					} else {
						totalHeight += rowHeight;
					}
				}
				// Adds the last range only when rows remain after the last break. When the rows
				// end on an exact fit, no empty page is added.
				if (totalHeight < imageableHeight && totalHeight > 0 && startRowIndex <= (rowCount - 1)) {
					rowsInPage.add(new g(startRowIndex, rowCount - 1));
				}
				return rowsInPage;
			}
		
			/**
			 * The outer loop goes over row ranges and the inner loop over column groups, so every
			 * group of one row range comes before the next range. For example, 2 row ranges and 3
			 * column groups give 6 pages, numbered 1 to 6, with the first range's three groups as
			 * pages 1 to 3.
			 */
			Vector createBook(Vector verticalDivisions, ArrayList rowsInPage, int processType, int[] colMaxWidths) {
				Vector pages = new Vector();
				JTable table = (JTable) getPrintObject();
				int pageNumber = 1;
				for (int r = 0; r < rowsInPage.size(); r++) {
					g row = (g) rowsInPage.get(r);

					int startIndex = 0;
					for (int i = 0; i < verticalDivisions.size(); i++) {

						int splittingColmnIndex = ((Integer) verticalDivisions.elementAt(i)).intValue();
						// The first row range always has a header; later ones follow
						// isRepeatHeader.
						boolean isRepeatHeader = true;
						if (r == 0) {
							isRepeatHeader = true;
						} else {
							isRepeatHeader = isRepeatHeader();
						}
							
						// Each page covers the columns from startIndex to the division index and
						// gets a snapshot of the current format, zoom, flags, listener and border
						// renderer.
						r p = new r(startIndex, splittingColmnIndex, row.a,row.if_, isRepeatHeader, colMaxWidths, table, pageNumber, getPageNumberLocation(), getPageFormat(), isHeaderBold(), isDrawCellBorder(), 
								getHeaderFooterListener(), getZoom(), isAntialiased(),cellBorderRenderer);

						pageNumber++;

						pages.addElement(p);
						// process type 1: print, pages also go to the book
						if(	processType==1){
							getBook().append(p, getPageFormat());
						}
						// The next column group starts right after this division.
						startIndex = splittingColmnIndex + 1;
					}
				}
				return pages;
			}
			
			/**
			 * Packs columns greedily by width. For example, widths 200, 200, 200 on an imageable
			 * width of 468 break after column 1, because 600 exceeds 468, and then add column 2 at
			 * the end, giving divisions 1 and 2. Column 0 never causes a break, so a single column
			 * wider than the page still gets a group of its own. With no columns, no division is
			 * added and no pages result.
			 */
			private Vector calculateVerticalPages(int[] widths) {
				Vector verticalDivisions = new Vector();
				int totalWidth = 0;
				int prevBreakIndex = -1;
				for (int i = 0; i < widths.length; i++) {
					if (i > 0 && (totalWidth + widths[i]) > getPageFormat().getImageableWidth()) {
						totalWidth = 0;
						prevBreakIndex = i - 1;
						if (prevBreakIndex < 0) prevBreakIndex = 0;
						verticalDivisions.addElement(new Integer(prevBreakIndex));
						totalWidth = widths[i];
					} else {
						totalWidth += widths[i];
					}
				}
				// add the last column as the final break unless it already is one
				int lastColIndex = widths.length-1;
				// prevBreakIndex is the last break added, so the last column is added only if it
				// did not already end a group.
				if (prevBreakIndex < lastColIndex) {
					verticalDivisions.addElement(new Integer(lastColIndex));
				}
				return verticalDivisions;
		}

			/**
			 * Starts from the header width and then takes the widest cell over all rows, adding 6
			 * at the end. A header renderer component that is a PrintableCell gives its own width
			 * times the zoom. A Number or String header is measured in the zoomed header font, and
			 * also in bold when headerBold is set. Any other header uses its renderer component's
			 * width times the zoom, or 0 when the column has no header renderer.
			 */
			int calculateColumnWidth(int columnIndex) {
				JTable table = (JTable) getPrintObject();
				int maxWidth = 0;
				TableColumn column = table.getColumnModel().getColumn(columnIndex);
				int defaultCellWidth = AtTablePrinter.defaultCellWidth;
				Object headerValue = column.getHeaderValue();

				TableCellRenderer headerRenderer = table.getColumnModel().getColumn(columnIndex).getHeaderRenderer();

				Component rendererComponent = null;
				// column.getHeaderRenderer() is null when the column uses the table header's
				// default renderer. In that case this branch is skipped and text headers fall to
				// the string branches below.
				if (headerRenderer != null) {
					rendererComponent = headerRenderer.getTableCellRendererComponent(table, table.getColumnModel().getColumn(columnIndex).getHeaderValue(),	false, false, -1, columnIndex);
				}
				if (rendererComponent != null && rendererComponent instanceof PrintableCell) {
					maxWidth = (int) (((PrintableCell) rendererComponent).getCellWidth() * getZoom());
				} else if (headerValue != null && headerValue instanceof Number) {

					String s = ((Number) headerValue).toString();

					Font headerFont = AtPrintUtil.getFont(table.getTableHeader().getFont(), getZoom());

					int stringWidth = table.getTableHeader().getFontMetrics(headerFont).stringWidth(s);

					if (stringWidth > maxWidth) {
						maxWidth = stringWidth;
					}
					if (isHeaderBold()) {
						Font boldFont = headerFont.deriveFont(Font.BOLD);
						stringWidth = table.getTableHeader().getFontMetrics(boldFont).stringWidth(s);
						if (stringWidth > maxWidth) {
							maxWidth = stringWidth;
						}
					}
				} else if (headerValue != null && headerValue instanceof String) {

					String s = (String) headerValue;

					Font headerFont = AtPrintUtil.getFont(table.getTableHeader().getFont(), getZoom());

					int stringWidth = table.getTableHeader().getFontMetrics(headerFont).stringWidth(s);

					if (stringWidth > maxWidth) {
						maxWidth = stringWidth;
					}
					if (isHeaderBold()) {
						Font boldFont = headerFont.deriveFont(Font.BOLD);
						stringWidth = table.getTableHeader().getFontMetrics(boldFont).stringWidth(s);
						if (stringWidth > maxWidth) {
							maxWidth = stringWidth;
						}
					}

				} else {
					Component c = null;
					TableCellRenderer renderer = table.getTableHeader().getColumnModel().getColumn(columnIndex).getHeaderRenderer();
					if (renderer != null) {
						c = renderer.getTableCellRendererComponent(table, headerValue, false, false, 0, columnIndex);
					}

					// Here the renderer itself, not the component it returns, is tested for
					// PrintableCell, and its width is taken before the zoom below is applied.
					if (renderer instanceof PrintableCell) {
						maxWidth = ((PrintableCell) renderer).getCellWidth();
					} else {
						if (c != null) {
							maxWidth = AtPrintUtil.getComponentWidth(c);
						}
					}
					// The component or renderer width is at screen size, so it is scaled here; the
					// string branches above already use a zoomed font.
					maxWidth = (int) (maxWidth * getZoom());
				}

				// Now calculate the width for each row by looping through all the rows
				Font font = AtPrintUtil.getFont(table.getFont(), getZoom());
				FontMetrics tfm = table.getFontMetrics(font);

				int rowCount = table.getRowCount();
				for (int row = 0; row < rowCount; row++) {
					int width = calculateCellWidth(tfm, table.getValueAt(row, columnIndex), row, columnIndex);
					// A cell that measures 0 counts as defaultCellWidth, so an empty column is
					// still at least 12 plus padding wide.
					if (width == 0) {
						width = defaultCellWidth;
					}
					if (width > maxWidth) {
						maxWidth = width;
					}

				}
				// add a small padding to the widest cell
				return maxWidth + 6;
			}
			
			/**
			 * The checks run in order. A PrintableCell renderer component gives its width times
			 * the zoom. Numbers and strings are measured with tfm, which already uses the zoomed
			 * font. Icons and images use their own width times the zoom. Booleans use their text
			 * width times the zoom. Any other value takes the column's current on-screen width
			 * times the zoom.
			 */
			private int calculateCellWidth(FontMetrics tfm, Object value, int row, int column) {
				int width = defaultCellWidth;

			JTable table = (JTable) getPrintObject();
				TableCellRenderer tcr = table.getCellRenderer(row, column);
				Component rendererComponent = null;
				if (tcr != null) {
					rendererComponent = tcr.getTableCellRendererComponent(table, value, false, false, row, column);
				}
				if (rendererComponent != null && rendererComponent instanceof PrintableCell) {
					width = (int) (((PrintableCell) rendererComponent).getCellWidth() * getZoom());
				} else if (value != null && value instanceof Number) {
					String s = ((Number) value).toString();

					width = tfm.stringWidth(s);
				} else if (value instanceof String) {
					String s = (String) value;
					width = tfm.stringWidth(s);
				} else if (value instanceof Icon) {
					Icon c = (Icon) value;
					width = (int) (c.getIconWidth() * getZoom());
				} else if (value instanceof Image) {
					Image image = (Image) value;
					width = (int) (image.getWidth(table) * getZoom());
				} else if (value instanceof Boolean) {
					width = (int) (tfm.stringWidth(value.toString()) * getZoom());
				} else {
					TableCellRenderer renderer = table.getCellRenderer(row, column);
					Component comp = renderer.getTableCellRendererComponent(table, value, false, false, row, column);
					width = (int) (table.getColumnModel().getColumn(column).getWidth() * getZoom());
				}
	
				return width;
			}

		}
	}
}
