/*
 * Provides a PDF document viewer on top of AbstractDocumentViewer. It supplies the PDF-specific
 * pieces the base class builds through its factory methods: a thumbnail view, a page view, an
 * AtPdfStreamPrinter, a print dialog and a file chooser. The left tabbed pane holds page
 * thumbnails and a split pane with the bookmark tree above a hidden custom tree. showDocument
 * loads a source and takes the outline tree from the printer. Choosing a bookmark moves to its
 * page, and selectBookmark with findBookmarkByPageIndex moves the tree selection back to the page
 * on display. Bookmark page numbers are 1-based strings, while the viewer's page indexes are
 * 0-based.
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

public class AtPdfViewPane extends AbstractDocumentViewer {

    /**
     * Holds the document outline. It is created in populateLeftTabbedPane, so it is null until the
     * base class has called that. showDocument replaces its root and closeActionPerformed clears
     * it.
     */
    protected JTree bookmarkTree;
    protected JSplitPane bookmarkSplitPane;
    protected JScrollPane bookmarkScroller;
    protected JScrollPane customTreeScroller;
    /**
     * Second tree, in the lower half of the bookmark split pane. It starts with an empty
     * placeholder root, and its scroller is hidden.
     */
    protected JTree customTree;

    /**
     * One-entry filter list handed to PdfFileChooser, built from the localized PDF filter text.
     */
    private String [] pdfFileFilters = {AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FILE_FILTER")};

    /**
     * Shows the control bar and is refreshable, by passing true down the constructor chain.
     */
    public AtPdfViewPane() {
    	this(true); 
    }
    
    public AtPdfViewPane(boolean showControlBar) {
        this(showControlBar, true); 
    }
    
    public AtPdfViewPane(boolean showControlBar, boolean refreshable) {
        super(showControlBar, refreshable);
    }
    
    /**
     * Sets the preference file name and key prefix that the base class uses to load and store user
     * settings.
     */
    protected void initUserPreferenceProperties() {
        this.userPrefPropertiesName = ".pdf_viewer.pref";
        this.entryPrefix = "Pdf";
    }
    protected void doTask() {}
    /**
     * Replaces the whole model, not just the root, and then expands row 0 so the root's children
     * are visible. bookmarkTree must already exist.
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
    protected AbstractPrinter createDocumentPrinter() {
        return new AtPdfStreamPrinter();
    }
    protected PrintDialog createPrintDialog() {
        // The dialog is built once and reused. Later calls only refresh it, so its settings carry
        // over between print requests.
        if(printDialog == null) {
            Window window = AtComponentUtil.getWindowForComponent(viewPane);
            String title = AtCommonResource.MESSAGE_RESOURCE.getText("PRINT_DIALOG_TITLE");

            // The modal dialog is owned by the enclosing Frame or Dialog. If the viewer is not
            // inside either, it falls back to an unowned Frame-based dialog.
            if(window instanceof Frame) {
                printDialog = new AtPdfPrintDialog((Frame)window, title, true);
            } else if(window instanceof Dialog) {
                printDialog = new AtPdfPrintDialog((Dialog)window, title, true);
            } else {
                printDialog = new AtPdfPrintDialog((Frame)null, title, true);
            }
            // The range selection type is set only when the dialog is first created.
            printDialog.setRangeSelectionType(1);
        } else {
            ((AtPrintDialog)printDialog).refresh();
        }
        return printDialog;
    }
    
    public JTree getBookmarkTree() { return bookmarkTree; }
    /**
     * Relies on populateLeftTabbedPane's tab order, with pages at index 0 and bookmarks at index
     * 1. Hiding removes index 1, and JTabbedPane throws IndexOutOfBoundsException if no tab is
     * there. Showing appends the bookmark split pane at the end.
     */
    public void setBookmarkPaneVisible(boolean b) {
        if(b == false) {
            leftTab.removeTabAt(1);
            leftTab.revalidate();
        } else {
            leftTab.addTab(AtCommonResource.MESSAGE_RESOURCE.getText("BOOKMARKS"), bookmarkSplitPane);
            leftTab.revalidate();
        }
    }
    protected void addTabSelectionChangeListener(final JTabbedPane leftTabbedPane) {
        leftTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                // Acts only when the bookmarks tab becomes selected, so the tree catches up with
                // pages turned while it was hidden.
                if(leftTabbedPane.getSelectedComponent() == bookmarkSplitPane) {
                    TreePath tp = bookmarkTree.getSelectionPath();
                    // With no selection, the tree is synced directly to the page on display.
                    if(tp == null) {
                        selectBookmark(getDisplayedPageIndex());
                    } else {
                        DefaultMutableTreeNode bookmarkNode = (DefaultMutableTreeNode) tp.getLastPathComponent();
                        if(bookmarkNode != null) {
                            AtPdfTOCNodeData docTreeNodeData =(AtPdfTOCNodeData)bookmarkNode.getUserObject();
                            String pageNo = docTreeNodeData.getPageNo();
                            try {
                                // Compares the parsed page number with the displayed index and
                                // reselects when they differ. An empty or non-numeric page number
                                // throws NumberFormatException, which is caught and logged below.
                                if(pageNo != null && Integer.parseInt(pageNo) != getDisplayedPageIndex() ) {
                                    selectBookmark(getDisplayedPageIndex());
                                }
                            } catch(Throwable t) {
                                AtDebug.debug(t);
                            }
                        } else {
                            selectBookmark(getDisplayedPageIndex());
                        }
                    } 
                }
            }
        });
    }
    protected void populateLeftTabbedPane(JTabbedPane leftTabPane) {
        
        // Bookmark tree initialization
        AtPdfTOCNodeData bookmarkNodeData = 
            new AtPdfTOCNodeData("", null, null, null, null);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(bookmarkNodeData);
        bookmarkTree = new JTree(root);
        // Each tree gets its own listener instance, so each one remembers its own last selected
        // node.
        bookmarkTree.addTreeSelectionListener(new BookmarkSelectionListener());
        
        bookmarkTree.setCellRenderer(new AtPdfTreeCellRenderer());
        // Registration lets the tree show the tooltips its cell renderer supplies.
        ToolTipManager.sharedInstance().registerComponent(bookmarkTree);
        
        bookmarkScroller = new CustomScrollPane(bookmarkTree);
       
        // Built for its effect on the scroller, with the mouse-wheel step from the base class. No
        // reference to it is kept here.
        new AtMouseWheelScrollListener(bookmarkScroller, mouseWheelScrollAmount);
       
        // custom tree panel
        AtPdfTOCNodeData customBookmarkNodeData = 
            new AtPdfTOCNodeData("", null, null, null, null);
        DefaultMutableTreeNode customRoot = new DefaultMutableTreeNode(customBookmarkNodeData);
        customTree = new JTree(customRoot);
        customTree.addTreeSelectionListener(new BookmarkSelectionListener());
        
        customTree.setCellRenderer(new AtPdfTreeCellRenderer());
        ToolTipManager.sharedInstance().registerComponent(customTree);
        
        customTreeScroller = new CustomScrollPane(customTree);
        new AtMouseWheelScrollListener(customTreeScroller, mouseWheelScrollAmount);
      
        // Split pane for both trees
        bookmarkSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, bookmarkScroller, customTreeScroller);
        // The divider is first given the configured thickness and then set to zero just below, so
        // no handle shows while the custom tree is hidden.
        bookmarkSplitPane.setDividerSize(dividerThickness);
        customTreeScroller.setVisible(false);
        // Hide the divider while the custom tree is hidden.
        bookmarkSplitPane.setDividerSize(0);
        
        // Populate the LeftTab
        leftTabPane.addTab(AtCommonResource.MESSAGE_RESOURCE.getText("PAGES_MSG"), thumbnailsScroller);
        // Bookmarks must be the second tab, because setBookmarkPaneVisible removes index 1.
        leftTabPane.addTab(AtCommonResource.MESSAGE_RESOURCE.getText("BOOKMARKS"), bookmarkSplitPane);
    }
    /**
     * Finds the first node for the page and expands, reveals and scrolls to it before looking up
     * its row. getRowForPath returns -1 for a path inside a collapsed parent, so the row is read
     * only afterwards. Selecting the row fires BookmarkSelectionListener, which finds the page
     * already on display and does not navigate. Any failure, such as a bad page number, is logged
     * and leaves the selection as it was.
     */
    public void selectBookmark(int pageIndex) {
        try {
            DefaultMutableTreeNode bookmarkNode =
               findBookmarkByPageIndex((DefaultMutableTreeNode)bookmarkTree.getModel().getRoot(), pageIndex);
            
            if(bookmarkNode != null) {
                TreePath tp = new TreePath(bookmarkNode.getPath());
                bookmarkTree.expandPath(tp);
                bookmarkTree.makeVisible(tp);
                bookmarkTree.scrollPathToVisible(tp);
                int rowIndex = bookmarkTree.getRowForPath(tp);
                if(rowIndex >= 0) {
                    bookmarkTree.setSelectionInterval(rowIndex, rowIndex);
                }
            }
        } catch(Throwable t) {
            AtDebug.debug(t);
        }
    }
    /**
     * Searches depth-first in pre-order and returns the first match, so the earliest bookmark in
     * outline order wins when several point to one page. Page numbers are 1-based: a node with "3"
     * matches pageIndex 2. A node with null data ends the search in its own subtree. A non-numeric
     * page number throws NumberFormatException to the caller.
     */
    public DefaultMutableTreeNode findBookmarkByPageIndex(DefaultMutableTreeNode node, int pageIndex) {
    	if(node == null) {
    		return null;
    	}
        AtPdfTOCNodeData bookmarkNodeData = 
            (AtPdfTOCNodeData)node.getUserObject();
        if(bookmarkNodeData == null) {
        	return null;
        }
        String pageIndexStr = bookmarkNodeData.getPageNo();
        if(pageIndexStr != null && pageIndexStr.equals("") == false) {
            if(Integer.parseInt(pageIndexStr) - 1 == pageIndex) {
                return node;
            } 
        }
        
        // Children are searched in order, and the first subtree that returns a node stops the
        // loop.
        Enumeration enumeration = node.children();
        while(enumeration != null && enumeration.hasMoreElements()) {
            DefaultMutableTreeNode child = 
                findBookmarkByPageIndex((DefaultMutableTreeNode) enumeration.nextElement(), pageIndex);
            
            if(child != null) {
                return child;
            }
        }
        return null;
    }
    
    /**
     * Stops any load in progress before changing dataSource, so an earlier load does not run
     * alongside the new one.
     */
    public void showDocument(Object source) {
   		stopCurrentLoading();
        this.dataSource = source;
        // loadSource reports success. On failure, only the location text is put back to lastUrl,
        // and the bookmark tree keeps its previous content.
        boolean result = loadSource(source, docPrinter);
        if(result == true) {
            // The text typed in the location editor is set back unchanged and then added to the
            // combo's history.
            String urlString = ((JTextField) locationCombo.getEditor().getEditorComponent()).getText();
            DefaultComboBoxModel comboModel = (DefaultComboBoxModel) locationCombo.getModel();
            ((JTextField) locationCombo.getEditor().getEditorComponent()).setText(urlString);
            locationCombo.insertElement(urlString, comboModel);

            DefaultMutableTreeNode bookmarkRoot = null;
            // Only the PDF stream printer supplies an outline. With any other printer bookmarkRoot
            // stays null, and the tree is emptied.
            if(docPrinter instanceof AtPdfStreamPrinter) {
                AtPdfStreamPrinter pdfPrinter = (AtPdfStreamPrinter)docPrinter;
                bookmarkRoot = pdfPrinter.getBookmark();
            }
            
            ((DefaultTreeModel)bookmarkTree.getModel()).setRoot(bookmarkRoot);
           
            // Expansion runs only when there is an outline, because setRoot(null) leaves nothing
            // to expand.
            if(bookmarkRoot != null) {
                AtComponentUtil.expand(bookmarkTree, bookmarkRoot, false);
            }
            bookmarkTree.updateUI();
            // A dialog built for an earlier document would otherwise show that document's page
            // count.
            if(printDialog != null) {
                printDialog.setTotalPageCount(getPageCount());
            }

        } else {
            ((JTextField) locationCombo.getEditor().getEditorComponent()).setText(lastUrl);
        }
    }
    /**
     * Prints the given node's data to standard output through its toString. A null node does
     * nothing.
     */
    private void dumpBookmarkNode(DefaultMutableTreeNode node) {
    	if( node == null) {
    		return;
    	}
        AtPdfTOCNodeData bookmarkNodeData = 
            (AtPdfTOCNodeData)node.getUserObject();
        System.out.println(bookmarkNodeData);
        Enumeration enumeration = node.children();
        while(enumeration.hasMoreElements()) {
        	DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)enumeration.nextElement();
        }
    }
    protected void setLicenseKey() {
        String licenseKey = (String) getAttribute("LICENSE_KEY");
    }
    /**
     * Called by the base class when it needs a file chooser. current is the directory to start in.
     */
    protected AtFileChooser createFileChooser(File current) {
        return new PdfFileChooser(current);
    }
    private class PdfFileChooser extends AtFileChooser {
        public PdfFileChooser(File currentPath) {
            // All texts come from the shared message resource, and the chooser shows only files
            // matching pdfFileFilters.
            super(currentPath, AtCommonResource.MESSAGE_RESOURCE.getText("PDF_DOCUMENTS"),
                AtCommonResource.MESSAGE_RESOURCE.getText("SELECT"),
                AtCommonResource.MESSAGE_RESOURCE.getMnemonic("SELECT"),
                AtCommonResource.MESSAGE_RESOURCE.getText("SELECT_PDF_FILE"),
                pdfFileFilters, AtCommonResource.MESSAGE_RESOURCE.getText("PDF_DOCUMENTS"), false);
        }
    }
    protected void helpActionPerformed(ActionEvent e) {
        HelpDialog helpDlg = null;
        // The help dialog is owned by the viewer's Frame or Dialog, or is unowned when the viewer
        // has no window, and it is centered on the view pane before it is shown.
        Window window = AtComponentUtil.getWindowForComponent(this);
        if(window != null) {
            if(window instanceof Frame) {
                helpDlg = new DefaultHelpDialog((Frame)window, AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PREVIEW_HELP_WINDOW_TITLE"));
            } else if(window instanceof Dialog) {
                helpDlg = new DefaultHelpDialog((Dialog)window, AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PREVIEW_HELP_WINDOW_TITLE"));
            }
        } else {
            helpDlg = new DefaultHelpDialog((Frame)null, AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PREVIEW_HELP_WINDOW_TITLE"));
        }
        centerOnViewPane(helpDlg);
        helpDlg.setVisible(true);
    }
    protected void aboutActionPerformed(ActionEvent e) {
        String title = AtCommonResource.MESSAGE_RESOURCE.getText("About_SmartJPrint");
        String message = AtCommonResource.MESSAGE_RESOURCE.getText("ABOUT_MESSAGE_FORMAT");
        // The about dialog takes the viewer name and version from the message resource, with this
        // viewer as its anchor component.
        AboutDialog aboutDlg = AboutDialog.getInstance(this, AtCommonResource.MESSAGE_RESOURCE.getText("SmartJPrintViewer"),
            AtCommonResource.MESSAGE_RESOURCE.getText("SmartJPrintVersion"), message, title, false);
        aboutDlg.setVisible(true);
    }
    protected void saveAsPdfActionPerformed(ActionEvent evt) {
        // Does nothing until pages are loaded.
        if(pages == null || pages.length == 0) return;
        
        OutputStream out = FileChooserUtil.getOutputStream(this, 
            AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FILE_FILTER"), 
            AtCommonResource.MESSAGE_RESOURCE.getText("PDF_DOCUMENTS"), 
            2);
        // A null stream ends the action without writing.
        if(out == null) return;
        try {
            // Reads the whole current document into memory, with the password provider for
            // protected sources, and writes it out in one call. Any failure in reading, writing or
            // closing shows the exception's message in an error dialog, and the success debug line
            // is skipped.
            byte [] bytes = DataCommUtil.getByteData(getDocumentSource(), passwordProvider);
            out.write(bytes, 0, bytes.length);
            out.close();
        } catch(Throwable t) {
            String title = AtCommonResource.MESSAGE_RESOURCE.getText("SAVE_AS_PDF_MENU");
            JOptionPane.showMessageDialog(this, t.getMessage(), title, JOptionPane.ERROR_MESSAGE);
            return;
        }
        AtDebug.debug("PDF document is produced for viewing.");
    }
    protected void closeActionPerformed(ActionEvent e) {
        // The base class closes the document. The bookmark tree is then cleared separately,
        // because the base class has no part in it.
        super.closeActionPerformed(e);
        ((DefaultTreeModel)bookmarkTree.getModel()).setRoot(null);
        bookmarkTree.updateUI();
    }
    /**
     * Turns a tree selection into page navigation. lastNode keeps the last non-root node chosen,
     * so a click on the placeholder root can be undone.
     */
    class BookmarkSelectionListener implements TreeSelectionListener {
        DefaultMutableTreeNode lastNode;
        public void valueChanged(TreeSelectionEvent e) {
            JTree tree = (JTree) e.getSource();
            DefaultMutableTreeNode docTreeNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            // The root carries no page, so selecting it reselects lastNode. That fires this method
            // again for lastNode, which navigates only if its page is not already shown.
            if(root == docTreeNode) {
                if(lastNode != null) {
                    int rowIndex = tree.getRowForPath(new TreePath(lastNode.getPath()));
                    if(rowIndex >= 0) {
                        (tree).setSelectionInterval(rowIndex , rowIndex);
                    }
                }
                return;
            }
            AtPdfTOCNodeData docTreeNodeData = null;
            if(docTreeNode != null) {
                docTreeNodeData  = (AtPdfTOCNodeData) docTreeNode.getUserObject();
            }

            // Viewer control listeners get the node's data as the event source and can veto the
            // action. A veto returns before the cursor changes or any page is shown.
            if(docTreeNodeData != null) {
                try {
                    ActionEvent evt = new ActionEvent(docTreeNodeData, ActionEvent.ACTION_PERFORMED, 
                        "BOOKMARK_SELECTION_CMD");
                    notifyViewerControlActionListeners(evt);
                } catch(AtUserActionVetoException t) {
                    AtDebug.debug("User action is vetowed by: " + t.getClass().getName());
                    return;
                }
            }
            // The wait cursor is set on all panes and put back at the end of the method.
            CursorUtil.setCursorToAllPanes(viewPane, AbstractDocumentViewer.WAIT_CURSOR);
            if(docTreeNode != null && docTreeNode != root) {
                lastNode = docTreeNode;
                String pageNumber = docTreeNodeData.getPageNo();
               
                if(pageNumber != null && pageNumber.length() > 0) {
                    // Example: a bookmark with "5" becomes pageIndex 4. Negative results are
                    // skipped, and if the page is already shown, neither the page nor the
                    // thumbnail selection changes.
                    int pageIndex = Integer.parseInt(pageNumber);
                    pageIndex--; // page number always starts from 1, pageIndex starts from 0
                    if(getDisplayedPageIndex() != pageIndex) {
                        if(pageIndex >= 0) {
                            showPageIndex(pageIndex);
                            // Keeps the thumbnail selection in step with the page chosen from the
                            // tree.
                            if(thumbnailsView != null) {
                                thumbnailsView.setThumbnailSelectionIndex(pageIndex);
                            }
                        }
                    }
                } else {
                    AtDebug.debug("This bookmark do not have pageNumber to display");
                }
            }
           
            CursorUtil.setCursorToAllPanes(viewPane, AbstractDocumentViewer.DEFAULT_CURSOR);
        }
    }
   /**
    * Sets the tree's tooltip to the title of the node under the pointer. Over empty space the
    * previous tooltip text stays.
    */
   class BookmarkTooltipListener extends MouseMotionAdapter {

       public void mouseMoved(MouseEvent e) {
            JTree tree = (JTree)e.getSource();
            TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            if(path == null) {
                return;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                          path.getLastPathComponent();

            if(node == null) {
                return;
            }
            
            AtPdfTOCNodeData nodeData =(AtPdfTOCNodeData)node.getUserObject();
            if(nodeData != null) {
                tree.setToolTipText(nodeData.getTitle());
            }
       }
   }
   
   /**
    * The thumbnail view for this viewer, with its own AtPdfStreamPrinter and the viewer's password
    * provider.
    */
   class PdfThumbnailsView extends AbstractThumbnailsView {
       public PdfThumbnailsView(AbstractDocumentViewer viewer) {
           super(viewer);
       }
       protected void setLicenseKey() {
            String licenseKey = (String) AtPdfViewPane.this.getAttribute("LICENSE_KEY");
       }
       protected AbstractPrinter createDocumentPrinter() {
            return new AtPdfStreamPrinter();
       }
       public ThumbnailView createThumbnailView(ThumbnailData thumbnailData, AbstractDocumentViewer viewer) {
           // Thumbnails use RotatedThumbnailView, so pages turned by 90 or 270 degrees get swapped
           // dimensions.
           return new RotatedThumbnailView(thumbnailData, viewer);
       }
       
       protected PasswordProvider createPasswordProvider() {
            // When the viewer's provider is a password dialog, it is first pointed at the current
            // document source, then the same provider object is returned.
            PasswordProvider passwordProvider = viewer.getPasswordProvider();
            if(passwordProvider instanceof DocPasswordProviderDialog) {
                Object source = viewer.getDocumentSource();
                ((DocPasswordProviderDialog)passwordProvider).setDocument(source);
            }
            return passwordProvider;
       }
       
   }
   
   class RotatedThumbnailView extends ThumbnailView {
       RotatedThumbnailView(ThumbnailData thumbnailData, JComponent viewer) {
           super(thumbnailData, viewer);
       }
       
       /**
        * For 90 and 270 degrees, width and height are swapped and the origin is kept. Example: a
        * 612 by 792 area at 90 degrees becomes 792 by 612. Any other angle, 180 included, returns
        * the area unchanged.
        */
       public Rectangle2D getRotatedPrintableArea(AbstractPage page) {
    	   Rectangle2D printableArea = page.getPrintableArea();
           double angle = page.getPageRotation();
           if(angle == 90 || angle == 270) {
               double x = printableArea.getX();
               double y = printableArea.getY();
               {// swap height and width
                   double width = printableArea.getWidth();
                   double height = printableArea.getHeight();
                   printableArea = new Rectangle2D.Double(x, y, height, width);
               }
           }
           return printableArea;
       }
   }
}
