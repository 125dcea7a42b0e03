package com.selnorio.pdfprint;

import com.selnorio.common.AtUserActionVetoException;
import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.swing.AtFileChooser;
import com.selnorio.swing.AtImageCellWidget;
import com.selnorio.swing.ImageOutputSetupDialog;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class AtPdfViewPane extends JPanel {

	private static final String THUMBNAILS_VISIBLE_KEY = "ThumbnailsVisible";
	/**
	 * The pages of the displayed PDF document.
	 */
	private AtStreamPdfPage[] pages;

	private PageInfoPanel buttonPanel;

	private Container container;
	

	protected JLabel pageNo;
	
	protected ThumbnailsPanel thumbnailsView;
	/**
	 * Default size of the viewer.
	 */
	protected Dimension size = new Dimension(780, 500);
	
	protected AtImageCellWidget print;
	protected AtImageCellWidget close;

	private Hashtable properties;

	private boolean fitPending;

	private Rectangle visibleRect;

	private File currentFile;

	private URL currentPdfUrl;

	private byte[] documentBytes;

	private String[] fileFilters;
	
	
	private AtPdfViewPane owner;
	
	protected AtPdfPrintDialog printDialog;
	

	/**
	 * Groups the export, navigation and printing actions that work on the enclosing pane's pages,
	 * fields and dialogs.
	 */
	class NavigationState implements Serializable {
		OutputExporter exporter = new OutputExporter();

		class OutputExporter implements Serializable {
			ImageOutputSetupDialog jpegDialog = null;
			private static final int JPEG_QUALITY_LEVEL = 2;

			/**
			 * Multiple-paged image save...
			 */
			void saveImages(Vector pages, String dirStr, String namePrefix,
					String ext, int exportType) {
				AtStreamPdfPage[] _pages = new AtStreamPdfPage[pages.size()];

				for (int i = 0; pages != null && i < pages.size(); i++) {
					_pages[i] = (AtStreamPdfPage) pages.get(i);
				}

				String sep = System.getProperty("file.separator");
				try {
					for (int i = 0; _pages != null && i < _pages.length; i++) {
						// Files are numbered from 1 in list order. Prefix "page" and ext "png"
						// give dir/page1.png, dir/page2.png and so on.
						String fileName = dirStr + sep + namePrefix + (i + 1)
								+ "." + ext;
						// 2 = JPEG, 1 = PNG
						if (exportType == 2) {
							AtPdfConverter.saveAsJPEG(_pages[i], fileName, 1.0f);
						} else if (exportType == 1) {
							AtPdfConverter.saveAsPNG(_pages[i], fileName);
						}
					}

				} catch (Throwable t) {
					AtDebug.debug(t);
				}
			}

			void saveAsPdf(ActionEvent evt, Component panel) {
				if (AtPdfViewPane.this.pages == null
						|| AtPdfViewPane.this.pages.length == 0) {
					return;
				}
				
				// The output file is chosen and opened before the source bytes are read.
				OutputStream outputStream = chooseOutputStream(panel,
						AtCommonResource.MESSAGE_RESOURCE
								.getText("PDF_PDF_FILTER"),
						AtCommonResource.MESSAGE_RESOURCE
								.getText("PDF_PDF_DOCUMENTS"));
				if (outputStream == null) {
					return;
				}
				
				byte[] pdf = null;
				// input type: 2 = URL, 1 = file, 3 = byte array
				if (AtPdfViewPane.this.getInputType() == 2) {
					try {
						// URL input is read again from the source at save time, not taken from the
						// displayed pages.
						InputStream in = AtPdfViewPane.this.currentPdfUrl
								.openStream();

						// Read the http input
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buf = new byte[1024 * 40];
						int sz = 0;
						int count = 0;
						while ((sz = in.read(buf)) != -1) {
							baos.write(buf, 0, sz);
							count += sz;
						}
						in.close();
						baos.close();

						pdf = baos.toByteArray();
						in = null;
						baos = null;
						buf = null;
					} catch (Throwable t) {
						AtDebug.debug(t);
					}
				} else if (AtPdfViewPane.this.getInputType() == 1) {
					try {
						FileInputStream fis = new FileInputStream(
								AtPdfViewPane.this.currentFile);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buf = new byte[1024 * 40];
						int sz = 0;
						int count = 0;
						while ((sz = fis.read(buf)) != -1) {
							baos.write(buf, 0, sz);
							count += sz;
						}
						fis.close();
						baos.close();

						pdf = baos.toByteArray();
						fis = null;
						baos = null;
						buf = null;
					} catch (Throwable t) {
						AtDebug.debug(t);
					}
				} else if (AtPdfViewPane.this.getInputType() == 3) {
					pdf = AtPdfViewPane.this.documentBytes;
				} else {
					// An unknown input type throws after the output file has already been opened.
					throw new RuntimeException("Unknown PDF input type "
							+ AtPdfViewPane.this.getInputType());
				}
				
				try {
					// Read failures above are only logged, but a write or close failure is
					// rethrown unchecked.
					outputStream.write(pdf, 0, pdf.length);
					outputStream.close();
				} catch (Throwable t) {
					throw new RuntimeException(t);
				}
				AtDebug.debug("PDF document is produced for viewing.");
			}

			

			/**
			 * Shows the page whose number is typed in the page field.
			 */
			void gotoPageFromInput(ActionEvent evt) {
				if (AtPdfViewPane.this.pages == null
						|| AtPdfViewPane.this.pages.length == 0)
					return;

				// The page field is 1-based and the index is 0-based. With 12 pages, typing 20
				// gives 19, which is clamped to 11.
				int i = AtPdfViewPane.this.buttonPanel.getPageFieldValue() - 1;
				AtDebug.debug("page index to show: " + i + ", pages.length="
						+ AtPdfViewPane.this.pages.length);

				if (i >= AtPdfViewPane.this.pages.length) {
					i = AtPdfViewPane.this.pages.length - 1;
					AtPdfViewPane.this.buttonPanel.setPageFieldValue(i);
				} else if (i < 0) {
					i = 0;
				}

				AtPdfViewPane.this.showPageIndex(i);
				// The thumbnail follows the index actually displayed after showPageIndex, not the
				// typed value.
				AtPdfViewPane.this.thumbnailsView
						.selectThumbnail(AtPdfViewPane.this
								.getDisplayedPageIndex());
			}

			/**
			 * Parses the requested page numbers and ranges, keeping only
			 * those within the document.
			 * 
			 * @return the valid page numbers, or null if the input has
			 *         illegal characters
			 */
			Vector parsePageNumbers(AtStreamPdfPage[] pages) {
				String number = AtPdfViewPane.this.buttonPanel.getPrintField();
				
				// Letters are rejected here, before any token reaches Integer.parseInt.
				if (AtPdfViewPane.this.containsLetter(number)) {
					JOptionPane
							.showMessageDialog(
									AtPdfViewPane.this.owner,
									AtCommonResource.MESSAGE_RESOURCE
											.getText("STRING_HAS_ILLEGAL_CHARS"),
									AtCommonResource.MESSAGE_RESOURCE
											.getText("Error"),
									JOptionPane.ERROR_MESSAGE);
					return null;
				}
				
				// Tokens are split on commas only. With 10 pages, "0,3,12" keeps just 3.
				// Duplicates and input order are kept. Empty text gives an empty Vector, not null.
				String pageNumbersText = AtPdfViewPane.this.getLocationTextWithoutSpaces();
				// we then parse into the pages
				Vector vec = new Vector();
				StringTokenizer spliter = new StringTokenizer(
						pageNumbersText, ",");
				int minPage = 1; // starting at 1
				int maxPage = pages.length; // starting at 1
				while (spliter.hasMoreTokens()) {
					String ele = spliter.nextToken();
					if (AtPdfViewPane.this.isRangeText(ele)) {
						Vector rangeVector = AtPdfViewPane.this.parseRangePages(ele);
						vec.addAll(rangeVector);
					} else {
						int pageNumber = Integer.parseInt(ele);
						vec.add(new Integer(pageNumber));
					}
				}

				// Keep only the page numbers within the document
				Vector validVector = new Vector();
				for (int i = 0; i < vec.size(); i++) {
					Integer in = (Integer) vec.get(i);
					if (in.intValue() >= minPage && in.intValue() <= maxPage) {
						validVector.add(in);
					}
				}
				return validVector;
			}

			/**
			 * Prints the pages selected in the print dialog.
			 */
			void printPages2(AtStreamPdfPage[] pages) {
				if (AtPdfViewPane.this.pages == null) {
					AtDebug.debug("null pages can not be printed.");
					return;
				}

				if (!AtPdfViewPane.this.showPrintDialog()) {
					return;
				}

				// Now,we check what pages to print.
				int[] pagesToPrint = AtPdfViewPane.this.printDialog
						.getRange(
								AtPdfViewPane.this.getPageCount(),
								AtPdfViewPane.this.getDisplayedPageIndex() + 1);
				if (pagesToPrint == null) {
					AtDebug.debug("No pages to print....return.");
					return;
				}

				for (int i = 0; pagesToPrint != null
						&& i < pagesToPrint.length; i++) {
					AtDebug.debug("print page: " + pagesToPrint[i]);
				}
				// Now get whether the page should fill the entire page or no
				boolean isFitToPage = AtPdfViewPane.this.printDialog.isFitToPage();

				PageFormat pf = AtPdfViewPane.this.printDialog
						.getSelectedPageFormat();

				PrintService pService = AtPdfViewPane.this.printDialog
						.getSelectedPrintService();

				PrinterJob pj = PrinterJob.getPrinterJob();

				try {
					// If the service cannot be set, the failure is only logged and the job goes to
					// the job's default service.
					pj.setPrintService(pService);
				} catch (Throwable t) {
					AtDebug.debug(t);
				}
				// Let the printer adjust the imageable area to what it
				// supports.
				PageFormat validatePagesFormat = pj.validatePage(pf);

				AtDebug.debug("fullPageFormat=" + pf.getImageableX() + ", "
						+ pf.getImageableY() + ", " + pf.getWidth() + ", "
						+ pf.getHeight());
				AtDebug.debug("validatedPageFormat="
						+ validatePagesFormat.getPaper().getImageableX()
						+ validatePagesFormat.getPaper().getImageableY()
						+ validatePagesFormat.getPaper().getWidth()
						+ validatePagesFormat.getPaper().getHeight());

				Book book = new Book();
				// Each printed page gets its own copy of the page and of the
				// validated page format.
				for (int i = 0; i < pagesToPrint.length; i++) {
					// pagesToPrint holds 1-based page numbers, so page 3 is pages[2].
					AtStreamPdfPage pg = pages[pagesToPrint[i] - 1]
							.newInstance();
					// Printing always uses zoom 1.0, whatever zoom is set on screen.
					pg.getMediaBoxInfo().setZoom(1.0);
					PageFormat aPageFormat = AtComponentUtil
							.getClonedPageFormat(validatePagesFormat);
					pg.setPrinterPageFormat(aPageFormat);
					pg.setFitToPrintableArea(isFitToPage);
					
					book.append(pg, aPageFormat);
				}
				boolean collate = AtPdfViewPane.this.printDialog.isCollate();
				int numCopies = AtPdfViewPane.this.printDialog.getCopies();
				// Copies and collation are expanded into the Book itself, so the job is printed as
				// a single pass over this Book.
				Book collatedCopyBook = AtPdfReadUtil
						.createCollatedCopiesForPrint(book, collate, numCopies);

				try {
					// A failure here is reported as a print-service error and nothing is printed.
					pj.setPageable(collatedCopyBook);
				} catch (Throwable t) {
					JOptionPane
							.showMessageDialog(
									AtPdfViewPane.this.owner,
									AtCommonResource.MESSAGE_RESOURCE
											.getText("PRINT_SERVICE_SET_ERR_MSG"),
									AtCommonResource.MESSAGE_RESOURCE
											.getText("Error"),
									JOptionPane.ERROR_MESSAGE);
					return;
				}

				try {
					// Put the document name in here
					pj.setJobName(AtPdfViewPane.this.printDialog.getPrintJobName());
					pj.print();

				} catch (Throwable t1) {
					JOptionPane.showMessageDialog(AtPdfViewPane.this.owner,
							t1.getMessage(), AtCommonResource.MESSAGE_RESOURCE
									.getText("Error"),
							JOptionPane.ERROR_MESSAGE);
				}
			}

			

			/**
			 * Let the user choose a file and open an output stream on it.
			 * 
			 * @param panel
			 * @return the output stream, or null if none was opened
			 */
			OutputStream chooseOutputStream(Component panel,
					String fileExtensionDescription, String fileGroupName) {
				File fileToSave = AtPdfViewPane.this.chooseFile();
				if (fileToSave == null) {
					return null;
				}

				// At least, make sure the extension is set
				String filePath = fileToSave.toString();
				// The extension is appended only when ".<first filter>" occurs nowhere in the
				// path. With filter "pdf", "report" becomes "report.pdf", but "a.pdf.bak" is left
				// unchanged. fileFilters must have at least one entry.
				if (filePath != null && filePath.lastIndexOf("."
						+ AtPdfViewPane.this.fileFilters[0]) < 0) {
					filePath += ("." + AtPdfViewPane.this.fileFilters[0]);
				}
				fileToSave = new File(filePath);

				// if the file exists, request user to confirm overwrite
				String question1 = AtCommonResource.MESSAGE_RESOURCE
						.getText("A_FILE_NAME");
				String question2 = AtCommonResource.MESSAGE_RESOURCE
						.getText("IS_ALREADY_EXISTING");
				String question3 = AtCommonResource.MESSAGE_RESOURCE
						.getText("DO_YOU_WANT_TO_OVERWRITE_IT");
				String confirm = AtCommonResource.MESSAGE_RESOURCE
						.getText("CONFIRM");
				// This check runs after the extension is added, so the user confirms the name that
				// is actually written.
				if (fileToSave.exists()) {
					if (JOptionPane.showConfirmDialog(panel,
							question1 + " \"" + fileToSave.getAbsolutePath()
									+ "\" " + question2 + "\n\n" + question3,
							confirm, JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE) != JOptionPane.YES_OPTION) {
						return null;
					}
				}

				// try to open stream
				String cannotxxxxTitle = AtCommonResource.MESSAGE_RESOURCE
						.getText("COULD_NOT_SAVE_INTO");
				String tryATitle = AtCommonResource.MESSAGE_RESOURCE
						.getText("ENTER_A_VALID_FILENAME");
				String creationErrorTitle = AtCommonResource.MESSAGE_RESOURCE
						.getText("FILE_CREATION_ERROR");
				FileOutputStream fos = null;
				try {
					// FileOutputStream truncates an existing file, so this open only happens after
					// the overwrite confirmation.
					fos = new FileOutputStream(fileToSave);
				} catch (Throwable t) {
					String message = t.getMessage();
					JOptionPane.showMessageDialog(panel, cannotxxxxTitle
							+ " \"" + fileToSave.getAbsoluteFile() + "\".\n\n"
							+ message + "\n\n" + tryATitle + "\n\n",
							creationErrorTitle, JOptionPane.ERROR_MESSAGE);
					return null;
				}
				// PrintStream does not throw IOException on write or close; it sets its error flag
				// instead, so the later write in saveAsPdf reports no I/O failure.
				return new PrintStream(fos);
			}
		}
	}

	/**
	 * Viewer's extension of {@link AtFileChooser}.
	 */
	private class PdfFileChooser extends AtFileChooser {
		/**
		 * Constructs the file chooser with a specific File.
		 * 
		 * @param file
		 */
		public PdfFileChooser(File file) {
			super(
					file,
					AtCommonResource.MESSAGE_RESOURCE
							.getText("PDF_PDF_DOCUMENTS"),
					AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SELECT"),
					AtCommonResource.MESSAGE_RESOURCE
							.getMnemonic("PDF_SELECT"),
					AtCommonResource.MESSAGE_RESOURCE
							.getText("PDF_SELECT_PDF_FILE"),
					AtPdfViewPane.this.fileFilters,
					AtCommonResource.MESSAGE_RESOURCE
							.getText("PDF_PDF_DOCUMENTS"), false);
		}

		/**
		 * Exposes the inherited fileChooser field so callers can configure the underlying
		 * JFileChooser.
		 */
		public JFileChooser getFileChooser() {
			return fileChooser;
		}
	}

	class TocTooltipListener extends MouseMotionAdapter {

		/**
		 * The tooltip is the title of the bookmark under the cursor. Over empty space the previous
		 * tooltip is kept.
		 */
		public void mouseMoved(MouseEvent evt) {
			JTree tree = (JTree) evt.getSource();

			// Locate cursor relative to the tree
			TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());
			if (path == null) {
				return;
			}

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			if (node == null)
				return;

			// Every tree node's user object is expected to be an AtPdfTOCNodeData; any other type
			// fails this cast.
			AtPdfTOCNodeData obj = (AtPdfTOCNodeData) node.getUserObject();

			if (obj != null) {
				tree.setToolTipText(obj.getTitle());
			}
		}

	}

	/**
	 * Table Of Content (bookmark) selection listener.
	 */
	class TocSelectionListener implements TreeSelectionListener {
		/**
		 * Last selected bookmark node.
		 */
		DefaultMutableTreeNode lastBookmarkNode;

		public void valueChanged(TreeSelectionEvent evt) {
			JTree tree = (JTree) evt.getSource();

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
					.getLastSelectedPathComponent();
			TreeNode rootNodeObj = ((TreeNode) tree.getModel().getRoot());

			// Selecting the root jumps back to the last bookmark. setSelectionInterval fires
			// valueChanged again with that node, and the page is shown only if it differs from the
			// displayed one.
			if (rootNodeObj == node) {// select the last bookmark node
				if (lastBookmarkNode != null) {
					// Force the system to highlight the last bookmark node
					// selected
					int last = tree
							.getRowForPath(new TreePath(lastBookmarkNode
									.getPath()));
					// getRowForPath returns -1 when the node is not visible, for example under a
					// collapsed parent. In that case the selection stays on the root.
					if (last >= 0) {
						tree.setSelectionInterval(last, last);
					}
				}
				return;
			}

			// fire the ViewerActionListeners
			AtPdfTOCNodeData obj = null;
			if (node != null) {
				obj = (AtPdfTOCNodeData) node.getUserObject();
			}
			if (obj != null) {
				try {
					ActionEvent e = new ActionEvent(obj,
							ActionEvent.ACTION_PERFORMED, "bookmarkSelection");
					AtPdfViewPane.this.notifyViewerActionListeners(e);
				} catch (AtUserActionVetoException e) {
					AtDebug.debug("User action is vetowed by: "
							+ e.getClass().getName());
					return;
				}
			}

			AtPdfViewPane.this
					.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// If another node other than rootNode is selected do this
			if (node != null && node != rootNodeObj) {
				lastBookmarkNode = node;
				String pageNumStr = obj.getPageNo();
				if (pageNumStr != null && pageNumStr.length() > 0) {
					// Convert from String to Int and at the same time from 1 as
					// base to
					// O as base.
					int destPageIndex = Integer.parseInt(pageNumStr);
					// Bookmark page numbers are 1-based. "0" gives -1 and is skipped by the check
					// below.
					destPageIndex = ((destPageIndex - 1));

					if (AtPdfViewPane.this.getDisplayedPageIndex() != destPageIndex
							&& destPageIndex >= 0) {
						AtPdfViewPane.this.showPageIndex(destPageIndex);
						AtPdfViewPane.this.thumbnailsView
								.selectThumbnail(destPageIndex);
					}
				} else {
					AtDebug.debug("This bookmark do not have pageNumber to display");
				}
				AtPdfViewPane.this
						.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			} else {
				// A null selection, such as after clearing, lands here and only restores the
				// cursor.
				AtPdfViewPane.this
						.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
		} // valueChanged method
	}

	
}
