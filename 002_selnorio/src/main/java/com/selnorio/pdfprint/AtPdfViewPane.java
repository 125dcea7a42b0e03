/*
 * Adapts the generic document viewer to PDF files. It supplies the PDF page view, thumbnail pane,
 * stream printer, print dialog and file chooser, and builds a left tab holder with a Pages tab and
 * a Bookmarks split pane. Bookmark tree and displayed page follow each other both ways: choosing a
 * node notifies control listeners, which may veto, and then shows that node's page, while opening
 * the Bookmarks tab selects the node matching the current page. showDocument loads a source
 * through the printer and then swaps the printer's outline into the existing tree model. Bookmark
 * page numbers are 1-based strings, and viewer page indexes are 0-based.
 */
package com.selnorio.pdfprint;

import com.selnorio.common.doc.PrintDialog;
import com.selnorio.common.exception.AtUserActionVetoException;
import com.selnorio.common.object.PasswordProvider;
import com.selnorio.common.page.AbstractPage;
import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.common.print.dialog.AtPrintDialog;
import com.selnorio.common.resource.AtCommonResource;
import com.selnorio.common.swing.AboutDialog;
import com.selnorio.common.swing.AtFileChooser;
import com.selnorio.common.swing.AtMouseWheelScrollListener;
import com.selnorio.common.swing.CustomScrollPane;
import com.selnorio.common.swing.DefaultHelpDialog;
import com.selnorio.common.swing.HelpDialog;
import com.selnorio.common.utils.AtComponentUtil;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.utils.CursorUtil;
import com.selnorio.common.utils.DataCommUtil;
import com.selnorio.common.utils.FileChooserUtil;
import com.selnorio.common.viewer.AbstractDocumentViewer;
import com.selnorio.common.viewer.AbstractThumbnailsView;
import com.selnorio.common.viewer.DocPasswordProviderDialog;
import com.selnorio.common.viewer.MultiPageView;
import com.selnorio.common.viewer.ThumbnailData;
import com.selnorio.common.viewer.ThumbnailView;
import com.selnorio.pdfprint.common.AtPdfStreamPrinter;
import com.selnorio.pdfprint.swing.AtPdfTOCNodeData;
import com.selnorio.pdfprint.swing.AtPdfTreeCellRenderer;
import com.selnorio.pdfprint.swing.PdfMultiPageView;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Swing viewer pane for PDF documents with page thumbnails and a bookmark tree.
 */

public class AtPdfViewPane extends AbstractDocumentViewer {
    /**
     * Created in populateLeftTabbedPane, so it is null before that runs. Its root is replaced by
     * every successful showDocument and set to null by closeActionPerformed, so code reading the
     * root must accept null.
     */
    protected JTree bookmarkTree;

    /**
     * The same component is the Bookmarks tab, and the tab listener detects that tab by comparing
     * identity with this field.
     */
    protected JSplitPane bookmarkSplitPane;
    protected JScrollPane bookmarkScroller;
    /**
     * Built like the bookmark tree, but this scroller starts hidden and the divider is zero-width,
     * so only the bookmark tree shows at first.
     */
    protected JScrollPane customTreeScroller;
    protected JTree customTree;

    /**
     * A one-entry filter list, read from the message resources, that is handed to each
     * PdfFileChooser.
     */
    private String[] fileFilters = new String[]{
            AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FILE_FILTER")};

    /**
     * Shows the control pane and, through the next constructor, treats the pane as shown in a
     * frame.
     */
    public AtPdfViewPane() {
        this(true);
    }

    public AtPdfViewPane(boolean showControlPane) {
        this(showControlPane, true);
    }

    public AtPdfViewPane(boolean showControlPane, boolean showedInFrame) {
        super(showControlPane, showedInFrame);

    }

    /**
     * Sets the inherited fields naming this viewer's user preference properties file and the
     * prefix of its entries.
     */
    protected void initUserPreferenceProperties() {
        userPrefPropertiesName = ".pdf_viewer.pref";
        entryPrefix = "Pdf";

    }

    protected void doTask() {
    }

    /**
     * Installs a new model around the given root rather than swapping the root, so listeners
     * attached to the old model are not carried over. Expanding row 0 opens the root so
     * first-level bookmarks are visible.
     */
    public void setBookmark(DefaultMutableTreeNode root) {
        DefaultTreeModel model = new DefaultTreeModel(root);
        bookmarkTree.setModel(model);
        bookmarkTree.expandRow(0);
        bookmarkTree.updateUI();
    }


    protected AbstractThumbnailsView createThumbnailsViewPane() {
        return new PdfThumbnailsView(this);
    }


    protected MultiPageView createPageView() {
        return new PdfMultiPageView(this);
    }


    /**
     * Its getBookmark result is what showDocument puts into the bookmark tree.
     */
    protected AbstractPrinter createDocumentPrinter() {
        return new AtPdfStreamPrinter();
    }


    /**
     * Creates one modal print dialog lazily, owned by the Frame or Dialog that holds viewPane, or
     * with no owner otherwise. Later calls only refresh that dialog. The range selection type is
     * set once, when the dialog is created.
     */
    protected PrintDialog createPrintDialog() {
        if (printDialog == null) {
            Window parent = AtComponentUtil.getWindowForComponent(viewPane);
            String title = AtCommonResource.MESSAGE_RESOURCE.getText("PRINT_DIALOG_TITLE");
            if (parent instanceof Frame)
                printDialog = new AtPdfPrintDialog((Frame) parent, title, true);
            else if (parent instanceof Dialog)
                printDialog = new AtPdfPrintDialog((Dialog) parent, title, true);
            else
                printDialog = new AtPdfPrintDialog((Frame) null, title, true);
            // Set only on creation, so a refreshed dialog keeps whatever range type it already
            // has.
            printDialog.setRangeSelectionType(1);
        } else {
            ((AtPrintDialog) printDialog).refresh();
        }
        return printDialog;
    }


    public JTree getBookmarkTree() {
        return bookmarkTree;
    }

    /**
     * Hiding removes the tab at index 1, which populateLeftTabbedPane makes the Bookmarks tab,
     * right after Pages at index 0. Showing appends the tab at the end. Hide and show calls must
     * therefore alternate, starting from the visible state.
     */
    public void setBookmarkPaneVisible(boolean visible) {
        if (!visible) {
            leftTab.removeTabAt(1);
            leftTab.revalidate();
        } else {
            leftTab.addTab(AtCommonResource.MESSAGE_RESOURCE.getText("BOOKMARKS"), bookmarkSplitPane);
            leftTab.revalidate();
        }
    }


    /**
     * Runs each time the selected tab changes but acts only when the Bookmarks tab becomes
     * selected. With no selection, it selects the bookmark for the displayed page. With a selected
     * node whose page number does not match the displayed page index, it reselects. A null page
     * number leaves the selection as it is, and a non-numeric one is logged and ignored.
     */
    protected void addTabSelectionChangeListener(final JTabbedPane leftTab) {
        leftTab.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (leftTab.getSelectedComponent() == bookmarkSplitPane) {
                    TreePath treePath = bookmarkTree.getSelectionPath();
                    if (treePath == null)
                        selectBookmark(getDisplayedPageIndex());
                    else {
                        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
                        if (treeNode != null) {
                            AtPdfTOCNodeData nodeData = (AtPdfTOCNodeData) treeNode.getUserObject();
                            String pageNo = nodeData.getPageNo();
                            try {
                                if (pageNo != null)
                                    if (Integer.parseInt(pageNo) != getDisplayedPageIndex())
                                        selectBookmark(getDisplayedPageIndex());
                            } catch (Throwable th) {
                                AtDebug.debug(th);
                            }
                        } else
                            selectBookmark(getDisplayedPageIndex());
                    }
                }
            }
        });

    }

    /**
     * Both trees start from a root holding empty-title TOC data. Each gets its own
     * BookmarkSelectionListener instance, so each tree remembers its own last selection. Tab order
     * matters: Pages at index 0 and Bookmarks at index 1.
     */
    protected void populateLeftTabbedPane(JTabbedPane leftTab) {

        AtPdfTOCNodeData rootData = new AtPdfTOCNodeData("", null, null, null, null);
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootData);
        bookmarkTree = new JTree(rootNode);
        bookmarkTree.addTreeSelectionListener(new BookmarkSelectionListener());
        bookmarkTree.setCellRenderer(new AtPdfTreeCellRenderer());
        // A JTree shows its cell renderer's tooltips only after it is registered with the shared
        // ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(bookmarkTree);
        bookmarkScroller = new CustomScrollPane(bookmarkTree);
        // Created only for its effect on the scroller; no reference to it is kept.
        new AtMouseWheelScrollListener(bookmarkScroller, mouseWheelScrollAmount);

        AtPdfTOCNodeData customRootData = new AtPdfTOCNodeData("", null, null, null, null);
        DefaultMutableTreeNode customRootNode = new DefaultMutableTreeNode(customRootData);
        customTree = new JTree(customRootNode);
        customTree.addTreeSelectionListener(new BookmarkSelectionListener());
        customTree.setCellRenderer(new AtPdfTreeCellRenderer());
        ToolTipManager.sharedInstance().registerComponent(customTree);
        customTreeScroller = new CustomScrollPane(customTree);
        new AtMouseWheelScrollListener(customTreeScroller, mouseWheelScrollAmount);

        bookmarkSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, bookmarkScroller, customTreeScroller);
        bookmarkSplitPane.setDividerSize(dividerThickness);
        customTreeScroller.setVisible(false);
        // This overrides the thickness set two lines earlier, leaving no visible divider while the
        // lower tree is hidden.
        bookmarkSplitPane.setDividerSize(0);

        // thumbnailsScroller is inherited and is expected to exist before this method runs.
        leftTab.addTab(AtCommonResource.MESSAGE_RESOURCE.getText("PAGES_MSG"), thumbnailsScroller);
        leftTab.addTab(AtCommonResource.MESSAGE_RESOURCE.getText("BOOKMARKS"), bookmarkSplitPane);
    }

    /**
     * Selecting the row fires BookmarkSelectionListener. Because the displayed page already equals
     * the bookmark's page, that listener does not navigate again. Any error, such as a non-numeric
     * page number met during the search, is logged and the selection is left unchanged.
     */
    public void selectBookmark(int pageIndex) {
        try {
            // After closeActionPerformed the root is null, and the search returns null, so nothing
            // is selected.
            DefaultMutableTreeNode bmNode = findBookmarkByPageIndex((DefaultMutableTreeNode) bookmarkTree.getModel().getRoot(), pageIndex);
            if (bmNode != null) {
                TreePath treePath = new TreePath(bmNode.getPath());
                // Expanding, making visible and scrolling must come before getRowForPath, which
                // returns -1 for a path inside a collapsed ancestor.
                bookmarkTree.expandPath(treePath);
                bookmarkTree.makeVisible(treePath);
                bookmarkTree.scrollPathToVisible(treePath);
                int rowIndex = bookmarkTree.getRowForPath(treePath);
                if (rowIndex >= 0) {
                    bookmarkTree.setSelectionInterval(rowIndex, rowIndex);
                }
            }
        } catch (Throwable th) {
            AtDebug.debug(th);
        }
    }

    /**
     * Pre-order depth-first search, so a parent beats its descendants and earlier siblings beat
     * later ones. For example, pageIndex 2 matches the first node whose page number is "3". A node
     * with null user data ends the search of its whole subtree, an empty or null page number means
     * only its children are checked, and a non-numeric one throws NumberFormatException to the
     * caller.
     */
    public DefaultMutableTreeNode findBookmarkByPageIndex(DefaultMutableTreeNode parent, int pageIndex) {
        if (parent == null)
            return null;
        AtPdfTOCNodeData nodeData = (AtPdfTOCNodeData) parent.getUserObject();
        if (nodeData == null)
            return null;
        String pageNo = nodeData.getPageNo();
        if (pageNo != null && !pageNo.equals(""))
            if (Integer.parseInt(pageNo) - 1 == pageIndex)
                return parent;
        for (Enumeration enumr = parent.children(); enumr != null && enumr.hasMoreElements(); ) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumr.nextElement();
            DefaultMutableTreeNode ret = findBookmarkByPageIndex(child, pageIndex);
            if (ret != null)
                return ret;
        }

        return null;
    }

    /**
     * Any load in progress is stopped before the new source replaces dataSource. loadSource
     * reports whether loading through docPrinter succeeded. On failure, the location editor is set
     * back to lastUrl.
     */
    public void showDocument(Object source) {
        stopCurrentLoading();
        dataSource = source;
        boolean preLoadingSucc = loadSource(dataSource, docPrinter);
        if (preLoadingSucc) {
            // The typed location is read and written back before being inserted into the combo
            // history, so the editor keeps showing it once the model changes.
            String user_input = ((JTextField) locationCombo.getEditor().getEditorComponent()).getText();
            DefaultComboBoxModel model = (DefaultComboBoxModel) locationCombo.getModel();
            ((JTextField) locationCombo.getEditor().getEditorComponent()).setText(user_input);
            locationCombo.insertElement(user_input, model);

            DefaultMutableTreeNode rootBm = null;
            // Any other printer type leaves rootBm null, which empties the tree rather than
            // keeping the previous document's outline.
            if (docPrinter instanceof AtPdfStreamPrinter)
                rootBm = ((AtPdfStreamPrinter) docPrinter).getBookmark();

            ((DefaultTreeModel) bookmarkTree.getModel()).setRoot(rootBm);
            if (rootBm != null)
                AtComponentUtil.expand(bookmarkTree, rootBm, false);
            bookmarkTree.updateUI();
            // The dialog exists only after createPrintDialog has run once. If it does, its total
            // is updated so the page range matches the new document.
            if (printDialog != null) {
                printDialog.setTotalPageCount(getPageCount());
            }
        } else {
            ((JTextField) locationCombo.getEditor().getEditorComponent()).setText(lastUrl);
        }
    }


    private void dumpBookmarks(DefaultMutableTreeNode root) {
        if (root == null)
            return;
        AtPdfTOCNodeData tmp = (AtPdfTOCNodeData) root.getUserObject();
        System.out.println(tmp);
        for (Enumeration en = root.children(); en.hasMoreElements(); ) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) en.nextElement();
        }
    }

    protected void setLicenseKey() {
        String key = (String) getAttribute("LICENSE_KEY");
    }

    /**
     * Called with the folder where the chooser should open.
     */
    protected AtFileChooser createFileChooser(File directory) {
        return new PdfFileChooser(directory);
    }

    /**
     * Configures the shared chooser with PDF labels, the Select button text and mnemonic, a dialog
     * title and fileFilters.
     */
    private class PdfFileChooser extends AtFileChooser {
        public PdfFileChooser(File workDir) {
            super(workDir,
                    AtCommonResource.MESSAGE_RESOURCE.getText("PDF_DOCUMENTS"),
                    AtCommonResource.MESSAGE_RESOURCE.getText("SELECT"),
                    AtCommonResource.MESSAGE_RESOURCE.getMnemonic("SELECT"),
                    AtCommonResource.MESSAGE_RESOURCE.getText("SELECT_PDF_FILE"),
                    fileFilters, AtCommonResource.MESSAGE_RESOURCE.getText("PDF_DOCUMENTS"), false);
        }
    }


    /**
     * lastSelectedNode holds the last node this listener navigated to, and is used to undo a
     * selection of the root. Listeners receive an ActionEvent with the TOC data as its source and
     * command BOOKMARK_SELECTION_CMD before any navigation. A veto ends handling before the wait
     * cursor is set.
     */
    class BookmarkSelectionListener implements TreeSelectionListener {
        DefaultMutableTreeNode lastSelectedNode;

        public void valueChanged(TreeSelectionEvent e) {
            JTree tree = (JTree) e.getSource();

            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            TreeNode rootNode = (TreeNode) tree.getModel().getRoot();
            // Selecting the root does not navigate. Instead, the previous node's row is selected
            // again, which re-enters this method with that node. With no previous node, the root
            // stays selected.
            if (rootNode == selectedNode) {
                if (lastSelectedNode != null) {
                    int rowIndex = tree.getRowForPath(new TreePath(lastSelectedNode.getPath()));
                    if (rowIndex >= 0) {
                        tree.setSelectionInterval(rowIndex, rowIndex);
                    }
                }
                return;
            }
            AtPdfTOCNodeData tocData = null;
            if (selectedNode != null)
                tocData = (AtPdfTOCNodeData) selectedNode.getUserObject();


            if (tocData != null) {
                ActionEvent ae = new ActionEvent(tocData, ActionEvent.ACTION_PERFORMED, "BOOKMARK_SELECTION_CMD");
                try {
                    notifyViewerControlActionListeners(ae);
                } catch (AtUserActionVetoException vex) {
                    // veto exception should be caught and no status message should be notified for it
                    AtDebug.debug("User action is vetowed by: " + vex.getClass().getName());
                    return;
                }
            }

            CursorUtil.setCursorToAllPanes(viewPane, WAIT_CURSOR);
            // selectedNode is null when the selection is cleared, for example when the root is
            // replaced.
            if (selectedNode == null || selectedNode == rootNode) {
                CursorUtil.setCursorToAllPanes(viewPane, DEFAULT_CURSOR);
                return;
            }

            lastSelectedNode = selectedNode;

            String pageNo = tocData.getPageNo();
            if (pageNo != null && pageNo.length() > 0) {
                // Converts the 1-based number to a 0-based index. For example, "5" shows index 4,
                // while "0" gives -1 and is skipped by the range check. Thumbnail selection is
                // moved too, so both views agree.
                int nPageNo = Integer.parseInt(pageNo);
                nPageNo--;
                if (getDisplayedPageIndex() != nPageNo && nPageNo >= 0) {
                    showPageIndex(nPageNo);
                    if (thumbnailsView != null)
                        thumbnailsView.setThumbnailSelectionIndex(nPageNo);
                }
            } else
                AtDebug.debug("This bookmark do not have pageNumber to display");
            CursorUtil.setCursorToAllPanes(viewPane, DEFAULT_CURSOR);
        }
    }

    /**
     * The help dialog is owned by the enclosing Frame or Dialog, or has no owner when the pane is
     * not in a window. It is centred on the view pane before being shown.
     */
    protected void helpActionPerformed(ActionEvent ev) {
        Window parent = AtComponentUtil.getWindowForComponent(this);
        HelpDialog helpDlg = null;
        if (parent != null) {
            if (parent instanceof Frame)
                helpDlg = new DefaultHelpDialog(
                        (Frame) parent, AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PREVIEW_HELP_WINDOW_TITLE"));
            else if (parent instanceof Dialog)
                helpDlg = new DefaultHelpDialog(
                        (Dialog) parent, AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PREVIEW_HELP_WINDOW_TITLE"));
        } else
            helpDlg = new DefaultHelpDialog(
                    (Frame) null, AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PREVIEW_HELP_WINDOW_TITLE"));
        centerOnViewPane(helpDlg);
        helpDlg.setVisible(true);
    }


    /**
     * Title, version and message format all come from the message resources.
     */
    protected void aboutActionPerformed(ActionEvent ev) {
        String title_product_name =
                AtCommonResource.MESSAGE_RESOURCE.getText("About_SmartJPrint");
        String messageFormat =
                AtCommonResource.MESSAGE_RESOURCE.getText("ABOUT_MESSAGE_FORMAT");
        String full_title =
                AtCommonResource.MESSAGE_RESOURCE.getText("SmartJPrintViewer");
        String version = AtCommonResource.MESSAGE_RESOURCE.getText("SmartJPrintVersion");
        AboutDialog dlg = AboutDialog.getInstance(this, full_title, version, messageFormat,
                title_product_name, false);
        dlg.setVisible(true);
    }

    /**
     * Does nothing when no pages are loaded. A null stream from the chooser ends the action
     * without writing.
     */
    protected void saveAsPdfActionPerformed(ActionEvent ev) {
        if (pages == null || pages.length == 0)
            return;

        OutputStream os = FileChooserUtil.getOutputStream(this,
                AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FILE_FILTER"),
                AtCommonResource.MESSAGE_RESOURCE.getText("PDF_DOCUMENTS"),
                2);
        if (os == null)
            return;
        try {
            // Writes the original document source bytes, fetched with the password provider,
            // unchanged rather than re-rendering the pages. Any failure shows its message in an
            // error dialog titled with the menu text.
            byte[] srcByte = DataCommUtil.getByteData(getDocumentSource(), passwordProvider);
            os.write(srcByte, 0, srcByte.length);
            os.close();
        } catch (Throwable th) {
            String dialogTitle = AtCommonResource.MESSAGE_RESOURCE.getText("SAVE_AS_PDF_MENU");
            JOptionPane.showMessageDialog(this, th.getMessage(), dialogTitle,
                    (JOptionPane.ERROR_MESSAGE));
            return;
        }
        AtDebug.debug("PDF document is produced for viewing.");
    }


    /**
     * After the inherited close, the bookmark root is cleared so the tree does not keep the closed
     * document's outline.
     */
    protected void closeActionPerformed(ActionEvent ev) {
        super.closeActionPerformed(ev);
        ((DefaultTreeModel) bookmarkTree.getModel()).setRoot(null);
        bookmarkTree.updateUI();
    }

    /**
     * Sets the tree tooltip to the title of the node under the pointer. When the pointer is not
     * over a row, the tooltip is left unchanged.
     */
    class BookmarkMotionListener extends MouseMotionAdapter {
        public void mouseMoved(MouseEvent e) {
            JTree tree = (JTree) e.getSource();
            TreePath tp = tree.getPathForLocation(e.getX(), e.getY());
            if (tp == null)
                return;
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tp.getLastPathComponent();
            if (selectedNode == null)
                return;
            AtPdfTOCNodeData tocData = null;
            tocData = (AtPdfTOCNodeData) selectedNode.getUserObject();
            if (tocData != null)
                tree.setToolTipText(tocData.getTitle());

        }
    }

    /**
     * Renders thumbnails with its own AtPdfStreamPrinter, and each thumbnail is a
     * RotatedThumbnailView.
     */
    class PdfThumbnailsView extends AbstractThumbnailsView {
        public PdfThumbnailsView(AbstractDocumentViewer viewer) {
            super(viewer);
        }

        protected void setLicenseKey() {
            String key = (String) AtPdfViewPane.this.getAttribute("LICENSE_KEY");
        }

        protected AbstractPrinter createDocumentPrinter() {
            return new AtPdfStreamPrinter();
        }

        public ThumbnailView createThumbnailView(ThumbnailData data, AbstractDocumentViewer viewer) {
            return new RotatedThumbnailView(data, viewer);
        }

        /**
         * Reuses the viewer's password provider instead of creating a new one. A
         * DocPasswordProviderDialog is first given the viewer's current document source.
         */
        protected PasswordProvider createPasswordProvider() {
            PasswordProvider passSource = viewer.getPasswordProvider();
            if (passSource instanceof DocPasswordProviderDialog) {
                ((DocPasswordProviderDialog) passSource).setDocument(viewer.getDocumentSource());
            }
            return passSource;
        }
    }

    class RotatedThumbnailView extends ThumbnailView {
        RotatedThumbnailView(ThumbnailData data, JComponent parent) {
            super(data, parent);
        }

        /**
         * Swaps width and height for quarter turns and keeps the origin. For example, a 612 by 792
         * area at rotation 90 becomes 792 by 612. Any other angle, including 0, 180 and values
         * outside 0 to 359, returns the page's area unchanged. A new rectangle is built instead of
         * changing the page's own one.
         */
        public Rectangle2D getRotatedPrintableArea(AbstractPage page) {
            Rectangle2D printArea = page.getPrintableArea();
            int angle = page.getPageRotation();
            if (angle == 90 || angle == 270) {
                double x = printArea.getX();
                double y = printArea.getY();
                double w = printArea.getWidth();
                double h = printArea.getHeight();
                Rectangle2D newPrintArea = new Rectangle2D.Double(x, y, h, w);
                return newPrintArea;
            }
            return printArea;
        }

    }
}
