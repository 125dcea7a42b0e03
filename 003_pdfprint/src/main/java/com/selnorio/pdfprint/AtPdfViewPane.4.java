package com.selnorio.pdfprint;

import com.selnorio.common.AtUserActionVetoException;
import com.selnorio.common.AtViewerActionListener;
import com.selnorio.resource.AtImageList;
import com.selnorio.swing.AtFileChooser;
import com.selnorio.swing.HelpDialog;
import com.selnorio.swing.StatusBarControl;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.print.Pageable;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Panel that shows one PDF at a time from a file, a URL or a byte array. It routes the commands
 * from the button panel to the handler methods below. currentFile, currentPdfUrl, documentBytes
 * and inputType record the last source given to a showPdf overload.
 */
public class AtPdfViewPane extends JPanel {
    private static final String WINDOW_BOUNDS_KEY = "WindowBounds";
    private static final String LAST_DIRECTORY_KEY = "LastOpenedDirectory";

    /**
     * Command values are localized text from the message resource, not fixed keys. The dispatcher
     * compares action commands to them with equals, so the button panel must fire the same
     * resource text.
     */
    public static final String THUMBNAILS_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("THUMBNAILS_CMD");

    public static final String NEXT_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("Next");
    
    public static final String PREVIOUS_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("Previous");
    
    public static final String GO_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("Go");
    
    public static final String ZOOMIN_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("Zoomin");
    
    public static final String ZOOMOUT_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("Zoomout");
    
    public static final String FULL_SCREEN_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("FULL_SCREEN");
    
    public static final String PRINT_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("Print");
    
    public static final String PDF_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("PDF");
    
    public static final String PNG_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PNG");
    
    public static final String JPEG_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("PDF_JPEG");
    
    public static final String HELP_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("HELP");
    
    public static final String CLOSE_CMD =
            AtCommonResource.MESSAGE_RESOURCE.getText("CLOSE");

    private AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
    private AtStreamPdfPage[] pages;
    private PageInfoPanel buttonPanel;
    private NavigationState navigation = new NavigationState();
    private Container container;

    private boolean leftPaneVisible = true;
    /**
     * Holds -1 until the left pane is first hidden; it is then set before the pane can be shown
     * again.
     */
    private int savedDividerLocation = -1;

    protected PageView pageView;
    protected ThumbnailsPanel thumbnailsView;

    protected JSplitPane splitPane;
    protected int splitLocation = 110;

    protected Dimension size = new Dimension(780, 500);
    protected LocationComboBox locationCombo;
    protected StatusBarControl statusBar;

    protected JTabbedPane leftTab = new JTabbedPane(JTabbedPane.TOP);
    protected JTree bookmarkTree;
    protected double zoom;
    private Vector bookmarkEntries;
    private ComponentListener resizeListener;
    private boolean fitPending;
    private Rectangle visibleRect;
    private String currentUrl;
    boolean isActionListenerAdded;

    protected Vector pdfActionListeners;

    private File currentFile;
    private URL currentPdfUrl;
    private byte[] documentBytes;
    private int inputType;
    private PdfFileChooser fileChooser;
    private String lastDirectory;

    private class PdfFileChooser extends AtFileChooser {
        public PdfFileChooser(File selectedFile) {
            super(selectedFile,
                    AtCommonResource.MESSAGE_RESOURCE
                            .getText("PDF_PDF_DOCUMENTS"),
                    AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SELECT"),
                    AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_SELECT"),
                    AtCommonResource.MESSAGE_RESOURCE
                            .getText("PDF_SELECT_PDF_FILE"), AtPdfViewPane.this.fileFilters,
                    AtCommonResource.MESSAGE_RESOURCE
                            .getText("PDF_PDF_DOCUMENTS"), false);
        }

        public JFileChooser getFileChooser() {
            return fileChooser;
        }
    }

    /**
     * The flag makes repeated calls harmless; a second registration would run every command twice.
     */
    private void installActionListener() {
        if (isActionListenerAdded)
            return;
        buttonPanel.addNavigationListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Listeners run before the command does. A veto from any of them skips the
                    // command and leaves the cursor unchanged.
                    notifyViewerActionListeners(ae);
                } catch (AtUserActionVetoException exception) {
                    AtDebug.debug("User action is vetowed by: "
                            + exception.getClass().getName());
                    return;
                }
                // The wait cursor covers only the synchronous part of the handler. Handlers that
                // start a loader thread return before loading ends.
                AtPdfViewPane.this.setCursor(Cursor
                        .getPredefinedCursor(Cursor.WAIT_CURSOR));
                String cmd = ae.getActionCommand();
                if (cmd.equals(NEXT_CMD)) {
                    nextActionPerformed(ae);
                } else if (cmd.equals(THUMBNAILS_CMD)) {
                    thumbnailsActionPerformed(ae);
                } else if (cmd.equals(PREVIOUS_CMD)) {
                    previousActionPerformed(ae);
                } else if (cmd.equals(GO_CMD)) {
                    goActionPerformed(ae);
                } else if (cmd.equals(FULL_SCREEN_CMD)) {
                    fullScreenActionPerformed(ae);
                } else if (cmd.equals(ZOOMIN_CMD)) {
                    zoominActionPerformed(ae);
                } else if (cmd.equals(ZOOMOUT_CMD)) {
                    zoomoutActionPerformed(ae);
                } else if (cmd.equals(PRINT_CMD)) {
                    printActionPerformed(ae);
                } else if (cmd.equals(PDF_CMD)) {
                    pdfSaveActionPerformed(ae);
                } else if (cmd.equals(PNG_CMD)) {
                    savePagesAsPNGActionPerformed(ae);
                } else if (cmd.equals(JPEG_CMD)) {
                    savePagesAsJPEGActionPerformed(ae);
                } else if (cmd.equals(HELP_CMD)) {
                    helpActionPerformed(ae);
                } else if (cmd.equals("AboutSmartJPrint")) {
                    showAboutDialog();
                } else if (cmd.equals(CLOSE_CMD)) {
                    // Preferences are saved before the printer file is closed and the view is
                    // reset.
                    saveUserPreferences();
                    stopCurrentLoading();
                }
                else if (cmd.equals("PDF_OEPN")) {
                    openPdfFileActionPerformed(ae);
                } else if (cmd.equals("EDIT_URL_LIST")) {
                    editUrlList(ae);
                } else if (cmd.equals("PDF_URL_CMD")) {
                    urlOpenActionPerformed(ae);
                }
                else if (cmd.equals("RotateClockwise")) {
                    clockwiseRotationActionPerformed(ae);
                } else if (cmd.equals("RotateAnticlockwise")) {
                    anticlockwiseRotationActionPerformed(ae);
                } else if (cmd.equals("FitToWidth")) {
                    fitPageToViewWidth(ae);
                } else if (cmd.equals("FitToHeight")) {
                    fitPageToViewHeight(ae);
                } else if (cmd.equals("fitToPage")) {
                    fitToPage(ae);
                }
                AtPdfViewPane.this.setCursor(Cursor
                        .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });
        isActionListenerAdded = true;
    }

    /**
     * Duplicates are ignored by equals. The result is always false, whether or not the listener
     * was added.
     */
    public boolean addPdfActionListener(AtViewerActionListener listener) {
        if (!pdfActionListeners.contains(listener))
            pdfActionListeners.add(listener);
        return false;
    }

    public boolean removePdfActionListener(AtViewerActionListener listener) {
        return pdfActionListeners.remove(listener);
    }

    public void removeAllPdfActionListeners() {
        pdfActionListeners.removeAllElements();
    }

    /**
     * Listeners are called in registration order, and the first veto stops the rest. A null list
     * counts as no listeners.
     */
    private void notifyViewerActionListeners(ActionEvent event)
            throws AtUserActionVetoException {
        for (int k = 0; pdfActionListeners != null
                && k < pdfActionListeners.size(); k++) {
            AtViewerActionListener listener = (AtViewerActionListener) pdfActionListeners
                    .get(k);
            listener.viewerActionPerformed(event);
        }
    }

    /**
     * Precedence is file, then URL, then bytes. showPdf(File) also sets currentPdfUrl, so a file
     * source is reported as the file.
     */
    private Object getPdfSource() {
        if (currentFile != null)
            return currentFile;
        else if (currentPdfUrl != null)
            return currentPdfUrl;
        else if (documentBytes != null)
            return documentBytes;
        else
            return null;
    }

    public int getInputType() {
        return inputType;
    }

    public URL getPdfUrl() {
        return currentPdfUrl;
    }

    public byte[] getPdfData() {
        return documentBytes;
    }

    /**
     * Throws NullPointerException when no file was given. getDocumentName turns that into the
     * default name.
     */
    public String getPdfFileName() {
        return currentFile.getAbsolutePath();
    }

    /**
     * Returns the name of the current document. If no name can be determined,
     * a default name is returned.
     * 
     * @return String
     */
    public String getDocumentName() {
        // inputType values 1, 2 and 3 are the ones the file, URL and byte showPdf overloads
        // assign. Any failure in a branch falls through to the default name.
        String separator = System.getProperty("file.separator");

        try {
            if (inputType == 1) {
                String filePath = getPdfFileName();
                if (filePath == null) {
                    return AtCommonResource.MESSAGE_RESOURCE
                            .getText("PDF_SMARTJPRINT");
                }
                // With separator "/", "/x/y/a.pdf" gives "a.pdf". With no separator, lastIndexOf
                // is -1 and the whole path is kept.
                int sepIndex = filePath.lastIndexOf(separator);
                String fileName = filePath.substring(sepIndex + 1);
                return fileName;
            } else if (inputType == 2) {
                URL url = getPdfUrl();
                if (url != null) {
                    String urlName = url.toString();
                    // Keeps the text after the last '/'. A URL ending in '/' yields an empty name.
                    int urlIndex = urlName.lastIndexOf('/');
                    return urlName.substring(urlIndex + 1);
                }
            } else if (inputType == 3) {
                return AtCommonResource.MESSAGE_RESOURCE
                        .getText("PDF_PDF_DATA_BYTES");
            }
        }
        /* do nothing */catch (Throwable t) {
        }

        return AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SMARTJPRINT");
    }

    /**
     * Only drops references so the document data can be collected; it does not close the printer
     * file.
     */
    public void finalize() {
        this.documentBytes = null;
        this.pages = null;
        this.currentPdfUrl = null;
        this.currentFile = null;
        if (bookmarkEntries != null)
            bookmarkEntries.clear();
    }

    /**
     * Displays the given PDF file.
     * 
     * @param file
     *            File
     */
    public void showPdf(File file) {
        // The file path is recorded, then loading goes through the URL overload. If toURL throws,
        // a null URL is passed on.
        this.currentFile = file;
        inputType = 1;

        URL url = null;
        try {
            url = file.toURL();
        } catch (Throwable t) {
            AtDebug.debug(t);
        }
        this.showPdf(url);
    }

    /**
     * Loads a document and waits until its pages are available.
     * 
     * @param file
     *            File
     */
    public void loadDocument(File file) {
        // Blocks the caller, polling once a second until getPages() is non-null. Interrupts during
        // sleep are ignored.
        this.showPdf(file);
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (Throwable t) {
            }
            if (getPages() != null) {
                break;
            }
        }
    }

    /**
     * Displays the given PDF URI
     */
    public void showPdf(final URL pdfUrl) {
        // The previous document is closed and the view reset before the new source fields are set.
        stopCurrentLoading();

        this.currentPdfUrl = pdfUrl;
        this.inputType = 2;

        // Loading runs on its own thread, so this method returns before any page is available.
        Runnable runner = new Runnable() {
            public void run() {
                // loadPrinterDocument has already selected the location in the combo on success.
                // The editor item read here is therefore that location, and it is added to the
                // history.
                if (loadPrinterDocument(pdfUrl, printer)) {
                    String location = locationCombo.getEditor().getItem()
                            .toString();
                    DefaultComboBoxModel model = (DefaultComboBoxModel) locationCombo
                            .getModel();
                    JTextField textField = (JTextField) locationCombo
                            .getEditor().getEditorComponent();
                    textField.setText(location);
                    locationCombo.addToHistory(location, model);

                    DefaultMutableTreeNode root = printer.getBookmark();
                    DefaultTreeModel model1 = (DefaultTreeModel) bookmarkTree
                            .getModel();
                    // A null root empties the bookmark tree; expansion is only attempted for a
                    // real root.
                    model1.setRoot(root);
                    if (root != null) {
                        AtComponentUtil.expand(bookmarkTree, root, false);
                    }
                    bookmarkTree.updateUI();
                } else {
                    JTextField textField = (JTextField) locationCombo
                            .getEditor().getEditorComponent();
                    // On failure the editor shows lastDirectory instead of the rejected location.
                    textField.setText(lastDirectory);
                }
            }
        };

        Thread t = new Thread(runner);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Displays the given PDF Document data bytes
     */
    public void showPdf(final byte[] pdfData) {
        stopCurrentLoading();

        // The byte source is kept by reference; later changes by the caller reach this field.
        this.documentBytes = pdfData;
        this.inputType = 3;
        Runnable runner = new Runnable() {
            public void run() {

                // Success is not checked here. loadPrinterDocument has already reported any error.
                loadPrinterDocument(pdfData, printer);
                // Re-checks inputType because another showPdf call may have changed it while this
                // thread was loading.
                if (inputType == 3) {
                    String message = AtCommonResource.MESSAGE_RESOURCE
                            .getText("PDF_FROM_BYTES");
                    JTextField textField = (JTextField) locationCombo
                            .getEditor().getEditorComponent();
                    textField.setText(AtCommonResource.MESSAGE_RESOURCE
                            .getText("PDF_NONE"));
                    setStatusBarMessage(message);
                }
                // The bookmark root is fetched but not shown; the tree keeps its previous model.
                printer.getBookmark();
            }
        };

        Thread t = new Thread(runner);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    private void printBookmarkTree(DefaultMutableTreeNode node) {
        if (node == null)
            return;
        AtPdfTOCNodeData data = (AtPdfTOCNodeData) node.getUserObject();
        System.out.println(data);
        for (Enumeration enumeration = node.children(); enumeration
                .hasMoreElements();) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) enumeration
                    .nextElement();
        }
    }

    /**
     * Loads the pages of the given source and shows them; returns whether
     * loading succeeded.
     */
    private boolean loadPrinterDocument(Object source,
            AtPdfStreamPrinter printer) {
        // A Throwable from getPageable is swallowed, leaving pageDoc null. A null result, zero
        // pages or a printer error all count as failure and show the printer's message.
        startLoadingAnimation(source);
        int pageNum = 0;
        Pageable pageDoc = null;
        try {
            pageDoc = printer.getPageable(source);

        } catch (Throwable ex) {

        }
        if (pageDoc == null || pageDoc.getNumberOfPages() == 0
                || printer.hasError()) {
            JOptionPane.showMessageDialog(this, printer.getErrorMessage(),
                    AtCommonResource.MESSAGE_RESOURCE.getText("Error"),
                    JOptionPane.ERROR_MESSAGE);
            stopLoadingAnimation(printer);
            return false;
        } else {
            statusBar.setMessage(AtCommonResource.MESSAGE_RESOURCE
                    .getText("PDF_RECEIVED_DOCUMENT_INFORMATION"));
            pageNum = pageDoc.getNumberOfPages();
            AtStreamPdfPage[] pageElements = new AtStreamPdfPage[pageNum];
            // Every printable must be an AtStreamPdfPage; any other type throws ClassCastException
            // on this thread.
            for (int i = 0; i < pageElements.length; i++)
                pageElements[i] = (AtStreamPdfPage) pageDoc.getPrintable(i);
            this.pages = pageElements;
            statusBar.setMessage(AtCommonResource.MESSAGE_RESOURCE
                    .getText("PDF_FINISHED_READING_DOCUMENT"));
            // The onLoad flag is set only for the duration of displayPages.
            setOnLoad(true);
            displayPages(pages);
            setOnLoad(false);

            // Byte sources have no location, so the combo is set to the empty string.
            String location = "";
            if (source instanceof java.net.URL) {
                location = source.toString();
            } else if (source instanceof File) {
                location = ((File) source).getAbsolutePath();
            }
            locationCombo.setSelectedItem(location);
            stopLoadingAnimation(printer);
            return true;
        }
    }

    /**
     * Sets the given status bar message on the status bar
     */
    public void setStatusBarMessage(final String message) {
        // Each call starts a new thread. Two quick calls may reach the status bar in either order.
        Runnable runner = new Runnable() {
            public void run() {
                statusBar.setMessage(message);
            }
        };
        Thread t = new Thread(runner);
        t.start();
    }

    /**
     * Sets the given icon on the status bar
     */
    public void setStatusBarIcon(final ImageIcon icon) {
        Runnable runner = new Runnable() {
            public void run() {
                statusBar.setStatusIcon(icon);
            }
        };
        Thread t = new Thread(runner);
        t.start();
    }

    /**
     * Attempts to stop the current job.
     */
    public void stopCurrentLoading() {
        // Zoom goes back to 1.0 and the page index to 0 before the printer file is closed. pages
        // keeps the old array.
        zoom = 1.0D;
        pageView.performAction(4);
        this.pageView.currentIndex = 0;
        if (thumbnailsView != null) {
            thumbnailsView.stopRendering();
        }
        try {
            // A failure to close is only logged, so a new load can still proceed.
            printer.closePdfFile();
        } catch (Throwable t) {
            AtDebug.debug(t);
        }
    }

    /**
     * A source of any other type, including null, starts the animation with a null icon and
     * message.
     */
    private void startLoadingAnimation(Object source) {
        ImageIcon icon = null;
        String message = null;
        if (source instanceof java.io.File) {
            icon = AtImageList.IMAGE_LIST.WEB_LOADING;
            message = AtCommonResource.MESSAGE_RESOURCE
                    .getText("PDF_FILE_LOADING");
        } else if (source instanceof java.net.URL) {
            icon = AtImageList.IMAGE_LIST.WEB_LOADING;
            message = AtCommonResource.MESSAGE_RESOURCE
                    .getText("PDF_WEB_LOADING");
        } else if (source instanceof byte[]) {
            icon = AtImageList.IMAGE_LIST.BYTE_LOADING;
            message = AtCommonResource.MESSAGE_RESOURCE
                    .getText("PDF_BYTE_LOADING");
        }
        statusBar.startAnimation(icon, message);
    }

    private void stopLoadingAnimation(AtPdfStreamPrinter printer) {
        ImageIcon icon = null;
        String message = null;
        if (printer.hasError()) {
            icon = AtImageList.IMAGE_LIST.BALL_RED;
            message = printer.getErrorMessage();
        } else {
            // ready to view the pdf file
            icon = AtImageList.IMAGE_LIST.BALL_GREEN;
            message = AtCommonResource.MESSAGE_RESOURCE.getText("PDF_DONE");
        }
        statusBar.stopAnimation(icon, message);
    }

    /**
     * Shows the PDF file chooser and returns the selected file, or null. The
     * directory of the selected file is remembered for the next call.
     */
    private File chooseFile() {
        // The chooser is built once. currentUrl sets its starting directory only at that point;
        // later calls reuse the chooser as it is.
        if (fileChooser == null) {
            File defDir = new File(".");
            if (currentUrl != null) {
                defDir = new File(currentUrl);
            }

            fileChooser = new PdfFileChooser(defDir);
        }
        java.io.File theFile = fileChooser.showDialog(1, this);
        centerOverOwner(fileChooser.getFileChooser());

        if (theFile == null) {
            return null;
        }
        String filename = theFile.getAbsolutePath();
        if (filename == null) {
            return null;
        }
        // Stores the parent directory, for example "/x/y/a.pdf" gives "/x/y". A name with no
        // separator leaves currentUrl unchanged.
        int sepIndex = filename.lastIndexOf(System
                .getProperty("file.separator"));
        if (sepIndex >= 0) {
            currentUrl = filename.substring(0, sepIndex);
        }

        return new File(filename);
    }

    public void setSplitLocation(int location2) {
        this.splitLocation = location2;
    }

    public int getSplitLocation() {
        return this.splitLocation;
    }

    /**
     * Changes the visibility of the thumbnails panel.
     */
    protected void thumbnailsActionPerformed(ActionEvent ae) {
        if (leftPaneVisible) {
            // The divider position is saved before the left component is removed, because removing
            // it moves the divider.
            savedDividerLocation = splitPane.getDividerLocation();
            splitPane.setLeftComponent(null);
            leftPaneVisible = false;
        } else {
            splitPane.setLeftComponent(leftTab);
            splitPane.setDividerLocation(savedDividerLocation);
            leftPaneVisible = true;
        }
        splitPane.revalidate();
    }

    protected void nextActionPerformed(ActionEvent ae) {
        // Without a loaded document, next and previous do nothing.
        if (pages == null || pages.length == 0)
            return;

        showNext();
    }

    protected void previousActionPerformed(ActionEvent ae) {
        if (pages == null || pages.length == 0)
            return;

        showPrevious();
        // The thumbnail selection is moved to follow the page now shown.
        int page = getDisplayedPageIndex();
        thumbnailsView.selectThumbnail(page);
    }

    protected void goActionPerformed(ActionEvent ae) {
        if (pages == null || pages.length == 0)
            return;
        navigation.exporter.gotoPageFromInput(ae);
    }

    protected void fullScreenActionPerformed(ActionEvent ae) {
        if (pages != null && pages.length == 0) {
        }

        this.pageView.performAction(3);
        // The thumbnail selection is updated after the view action, whether or not a document is
        // loaded.
        int page = getDisplayedPageIndex();
        thumbnailsView.selectThumbnail(page);
    }

    protected void zoominActionPerformed(ActionEvent ae) {
        if (pages != null && pages.length == 0) {
        }

        this.pageView.performAction(1);
        int page = getDisplayedPageIndex();
        thumbnailsView.selectThumbnail(page);
    }

    protected void zoomoutActionPerformed(ActionEvent ae) {
        if (pages != null && pages.length == 0) {
        }

        this.pageView.performAction(2);
        int page = getDisplayedPageIndex();
        thumbnailsView.selectThumbnail(page);
    }

    /**
     * Callback method for the help button. Shows a dialog with the help text in
     * it.
     */
    protected void helpActionPerformed(ActionEvent ae) {
        // The help dialog is parented to the owning Frame or Dialog so it stays with that window.
        // With no owning window it gets a null Frame owner.
        Window owner = AtComponentUtil.getWindowForComponent(this);
        HelpDialog help = null;

        if (owner != null) {
            if (owner instanceof Frame) {
                help = new PdfHelpDialog((Frame) owner,
                        AtCommonResource.MESSAGE_RESOURCE
                                .getText("PDF_PREVIEW_HELP_WINDOW_TITLE"));
            } else if (owner instanceof Dialog) {
                help = new PdfHelpDialog((Dialog) owner,
                        AtCommonResource.MESSAGE_RESOURCE
                                .getText("PDF_PREVIEW_HELP_WINDOW_TITLE"));
            }
        } else {
            help = new PdfHelpDialog((Frame) null,
                    AtCommonResource.MESSAGE_RESOURCE
                            .getText("PDF_PREVIEW_HELP_WINDOW_TITLE"));

        }
        centerOverOwner(help);
        help.setVisible(true);
    }
}
