package com.selnorio.pdfprint;

import com.selnorio.common.OnLoadProperty;
import com.selnorio.swing.StatusBarControl;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class AtPdfViewPane extends JPanel {

    protected PageView pageView;

    protected ThumbnailsPanel thumbnailsView;

    protected JSplitPane splitPane;

    protected Dimension size = new Dimension(780, 500);

    protected LocationComboBox locationCombo;

    protected StatusBarControl statusBar;

    protected JTree bookmarkTree;

    // If set to true, user preferences are written to disk when the pane
    // is destroyed.
    protected boolean restoreUserPreferences = true;

    // Menus
    protected JMenuItem nextMenuItem;
    protected JMenuItem previousMenuItem;

    // These properties relate to things that should be done
    // the first time a document is loaded into the viewer.

    public static final com.selnorio.common.OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_WIDTH
            = new com.selnorio.common.OnLoadProperty(
                    "OnLoad_FitToWidth",
                    new Boolean(true));

    public static final com.selnorio.common.OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_HEIGHT
            = new com.selnorio.common.OnLoadProperty(
                    "OnLoad_FitToHeight",
                    new Boolean(true));

    public static final com.selnorio.common.OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_WINDOW
            = new com.selnorio.common.OnLoadProperty(
                    "OnLoad_FitToWindow",
                    new Boolean(true));

    public static final com.selnorio.common.OnLoadProperty PROPERTY_ON_LOAD_ROTATION_CLOCKWISE
            = new com.selnorio.common.OnLoadProperty(
                    "OnLoad_RotationClockwise",
                    new Integer(90));

    public static final com.selnorio.common.OnLoadProperty PROPERTY_ON_LOAD_ROTATION_ANTI_CLOCKWISE
            = new com.selnorio.common.OnLoadProperty(
                    "OnLoad_RotationAntiClockwise",
                    new Integer(-90));

    /**
     * Every element must be an OnLoadProperty, or applyOnLoadProperties throws on the cast.
     */
    protected final Vector onLoadProperties;

    // Toolbar shown at the top of the pane
    private JPanel contentPanel;

    private PageInfoPanel buttonPanel;

    // Whether the thumbnails pane is visible
    private boolean leftPaneVisible = true;

    private boolean modified; // = false

    private boolean initialized; // = false

    private DefaultComboBoxModel zoomComboModel;

    // Window bounds read from the user preferences
    private Rectangle visibleRect;

    // Thumbnails visibility read from the user preferences
    private Boolean lastZoomEnabled;

    // Last opened directory
    private String currentUrl;

    private static final int DEFAULT_COUNT = 3;

    private File currentFile;


    public void selectBookmark(int pageIndex) {
        try {
            // Any failure here, such as a non-numeric page number or a non-bookmark node, is only
            // logged and the selection is left unchanged.
            DefaultMutableTreeNode bookmarkNode = findBookmarkByPageIndex((DefaultMutableTreeNode) bookmarkTree.getModel().getRoot(), pageIndex);
            if (bookmarkNode != null) {
                TreePath path = new TreePath(bookmarkNode.getPath());
                bookmarkTree.expandPath(path);
                bookmarkTree.makeVisible(path);
                bookmarkTree.scrollPathToVisible(path);
                // getRowForPath gives -1 when the path has no visible row, so selection is skipped
                // in that case.
                int row = bookmarkTree.getRowForPath(path);
                if (row >= 0) {
                    bookmarkTree.setSelectionInterval(row, row);
                }
            }
        } catch (Throwable e) {
            AtDebug.debug(e);
        }
    }


    /**
     * Depth-first search that returns the first match, a node before its children. A null user
     * object ends the search of that whole subtree, children included.
     */
    public DefaultMutableTreeNode findBookmarkByPageIndex(DefaultMutableTreeNode root, int pageIndex) {
        if (root == null) {
            return null;
        }
        // Every tree node must carry an AtPdfTOCNodeData or null, or this cast throws.
        AtPdfTOCNodeData nodeData = (AtPdfTOCNodeData) root.getUserObject();
        if (nodeData == null) {
            return null;
        }
        String pageNoStr = nodeData.getPageNo();

        // A null or empty page number never matches, but the node's children are still searched.
        if (pageNoStr != null && !pageNoStr.equals("")) {
            int pageNo = Integer.parseInt(pageNoStr);
            // Bookmark page numbers are 1-based strings and pageIndex is 0-based, so "3" matches
            // pageIndex 2. A non-numeric page number makes parseInt throw out of this method.
            if ((pageNo - 1) == pageIndex) {
                return root;
            }
        }
        // Try children
        Enumeration children = root.children();
        while (children != null && children.hasMoreElements()) {
            DefaultMutableTreeNode nd = (DefaultMutableTreeNode) children.nextElement();
            DefaultMutableTreeNode bm = findBookmarkByPageIndex(nd, pageIndex);
            if (bm != null) {
                return bm;
            }
        }
        return null;
    }


    public JMenuBar getMenuBar() {
        return buttonPanel.getMenuBar2();
    }


    public Component getToolbar() {
        return contentPanel;
    }

    public void removeToolbar() {
        // Uses the container set by layoutComponents, which must have run first.
        container.remove(contentPanel);
        container.validate();
    }


    public void resetToolbar() {
        // Removing before adding lets this restore the toolbar after removeToolbar and not add it
        // twice.
        container.remove(contentPanel);
        container.add(contentPanel, java.awt.BorderLayout.NORTH);
        container.validate();
    }

    private Container container; // = null

    /**
     * The first call builds the whole layout. Later calls only swap splitPane back into CENTER,
     * removing it first so the slot holds the current instance.
     */
    private void layoutComponents() {
        if (container == null) {
            container = this;
            container.removeAll();
            container.setLayout(new BorderLayout(0, 0));
            container.add(contentPanel, java.awt.BorderLayout.NORTH);
            container.add(statusBar.statusPane, java.awt.BorderLayout.SOUTH);
            container.add(splitPane, java.awt.BorderLayout.CENTER);
        }
        container.remove(splitPane);
        container.add(splitPane, java.awt.BorderLayout.CENTER);
        container.validate();

    }

    private Cursor createCursor(ImageIcon icon) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Hotspot 10,10 within the cursor image.
        Point point = new Point(10, 10);
        return toolkit.createCustomCursor(icon.getImage(), point, "");
    }


    private void markModified() {
        if (!modified) {
            modified = true;
        }
    }

    /**
     * Runs once. The thumbnails flag from the preferences only takes effect if
     * loadUserPreferences2 ran before this.
     */
    private void initializeView() {
        if (initialized) {
            return;
        }
        setFocusable(true);

        if (lastZoomEnabled != null) {
            leftPaneVisible = lastZoomEnabled.booleanValue();
        }

        addComponentListener(
                new ComponentAdapter() {
                    public void componentResized(ComponentEvent event) {
                        // Keeps size current so getDefaultViewSize reports the last resized size,
                        // 780x500 until the first resize.
                        size = event.getComponent().getSize();
                    }
                }
        );

        // The location combo starts on the localized "none" entry, not on a stored URL.
        locationCombo.setSelectedItem(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_NONE"));

        initialized = true;
    }


    public void destroy() {
        // Save user preferences if we should
        if (restoreUserPreferences) {
            // Preferences are written before loading stops, so the saved state is the one the user
            // last saw.
            saveUserPreferences();
        }

        stopCurrentLoading();
    }

    private AtStreamPdfPage[] pages;
    private int currentPageIndex = 0;

    public AtStreamPdfPage[] getPages() {
        return pages;
    }

    public void setPages(AtStreamPdfPage[] pages) {
        this.pages = pages;
    }

    /**
     * A negative pageNum is ignored. A value at or past pages.length throws, so callers must bound
     * it.
     */
    protected void show(int pageNum) {
        if (pageNum < 0) {
            return;
        }
        // With no pages the view is cleared. Page info gets -1 and the count, print range and page
        // field get zeros.
        if (pages == null || pages.length == 0) {
            pageView.pageImage = null;
            buttonPanel.showPageInfo(-1);
            buttonPanel.setPrintField("" + 0 + "-" + 0);
            buttonPanel.showPageCount(0);
            buttonPanel.setPageFieldValue(0);
            pageView.validate();
            pageView.repaint();
            return;
        }

        AtStreamPdfPage pdfPage = pages[pageNum];
        // The current zoom is copied onto the page before showPage, so each page is rendered at
        // the zoom the user already chose.
        pdfPage.getMediaBoxInfo().setZoom(pageView.getZoom());

        pageView.showPage(pdfPage);

        // A one-page document disables both previous and next.
        if (pageNum == 0) {
            buttonPanel.getPreviousButton().setEnabled(false);
            previousMenuItem.setEnabled(false);
        } else {
            buttonPanel.getPreviousButton().setEnabled(true);
            previousMenuItem.setEnabled(true);
        }

        if (pageNum == (pages.length - 1)) {
            buttonPanel.getNextButton().setEnabled(false);
            nextMenuItem.setEnabled(false);
        } else {
            buttonPanel.getNextButton().setEnabled(true);
            nextMenuItem.setEnabled(true);
        }

        // Set only after a page has been shown, so an empty document keeps the old index.
        currentPageIndex = pageNum;

        buttonPanel.showPageInfo(pageNum);
        buttonPanel.getPageField().setText(String.valueOf(pageNum + 1));

        // Apply on-load properties
        if (isOnLoad()) {
            applyOnLoadProperties();
        }
    }


	/*=======================================================================
	  Operations implementation
	  =======================================================================*/

    protected void applyOnLoadProperties() {
        // Properties apply in list order, so a later fit can override an earlier one. Entries are
        // matched by name only, the entry's own value is used, and unknown names are ignored.
        for (int i = 0; (onLoadProperties != null) && (i < onLoadProperties.size()); i++) {
            com.selnorio.common.OnLoadProperty prop = (com.selnorio.common.OnLoadProperty) onLoadProperties.get(i);
            if (prop.getProperty().equals(PROPERTY_ON_LOAD_FIT_TO_WIDTH.getProperty())) {
                onLoadFitToWidth(prop);
            } else if (prop.getProperty().equals(PROPERTY_ON_LOAD_FIT_TO_HEIGHT.getProperty())) {
                onLoadFitToHeight(prop);
            } else if (prop.getProperty().equals(PROPERTY_ON_LOAD_FIT_TO_WINDOW.getProperty())) {
                onLoadFitToWindow(prop);
            } else if (prop.getProperty().equals(PROPERTY_ON_LOAD_ROTATION_CLOCKWISE.getProperty())) {
                onLoadRotateClockwise(prop);
            } else if (prop.getProperty().equals(PROPERTY_ON_LOAD_ROTATION_ANTI_CLOCKWISE.getProperty())) {
                onLoadRotateAntiClockwise(prop);
            }
        }
    }


    protected void onLoadFitToWidth(com.selnorio.common.OnLoadProperty prop) {
        if (prop != null) {
            Boolean b = (Boolean) prop.getPropertyValue();
            if (b != null && b.booleanValue()) {
                fitPageToViewWidth();
            }
        }
    }


    protected void onLoadFitToHeight(com.selnorio.common.OnLoadProperty prop) {
        if (prop != null) {
            Boolean b = (Boolean) prop.getPropertyValue();
            if (b != null && b.booleanValue()) {
                fitPageToViewHeight();
            }
        }
    }


    protected void onLoadFitToWindow(com.selnorio.common.OnLoadProperty prop) {
        if (prop != null) {
            Boolean b = (Boolean) prop.getPropertyValue();
            if (b != null && b.booleanValue()) {
                fitToPage();
            }
        }
    }


    protected void onLoadRotateClockwise(com.selnorio.common.OnLoadProperty prop) {
        if (prop != null) {
            Integer degs = (Integer) prop.getPropertyValue();
            // Only values of zero or more rotate. The first argument, 1, picks clockwise.
            if (degs == null || degs.intValue() < 0) {
                return;
            }
            if (pages == null || pages.length == 0) {
                return;
            }
            int nDegs = degs.intValue();
            // 1: clockwise
            pageView.rotate(1, nDegs, false);
        }
    }


    protected void onLoadRotateAntiClockwise(com.selnorio.common.OnLoadProperty prop) {
        if (prop != null) {
            Integer degs = (Integer) prop.getPropertyValue();
            // Only values of zero or more rotate. The first argument, 2, picks anti-clockwise.
            if (degs == null || degs.intValue() < 0) {
                return;
            }
            if (pages == null || pages.length == 0) {
                return;
            }
            int nDegs = degs.intValue();
            // 2: anti-clockwise
            pageView.rotate(2, nDegs, false);
        }
    }


    public BufferedImage getPageAsImage() {
        return pageView.getPageImage();
    }


    public void showNext() {
        int page = currentPageIndex + 1;
        // On the last page this does nothing. pages must not be null.
        if (pages.length - 1 >= page) {
            show(page);
            thumbnailsView.selectThumbnail(getDisplayedPageIndex());
        }
    }


    public void showPrevious() {
        int page = currentPageIndex - 1;
        if (page >= 0) {
            show(page);
            thumbnailsView.selectThumbnail(getDisplayedPageIndex());
        }
    }


    public void showLast() {
        // An empty array gives -1 here, so nothing is shown.
        int page = pages.length - 1;
        if (page >= 0) {
            show(page);
            thumbnailsView.selectThumbnail(getDisplayedPageIndex());
        }
    }


    public void showFirst() {
        // On an empty document this clears the view through the empty-pages branch of show.
        show(0);
        thumbnailsView.selectThumbnail(getDisplayedPageIndex());
    }


    public void showPageIndex(int index) {
        // A negative index passes this check. show ignores it, and the thumbnail stays on the
        // current page.
        if (index <= pages.length - 1) {
            show(index);
            thumbnailsView.selectThumbnail(getDisplayedPageIndex());
        }
    }


    public int getDisplayedPageIndex() {
        return currentPageIndex;
    }


    public AtStreamPdfPage getDisplayedPage() {
        // Throws when there are no pages.
        return pages[currentPageIndex];
    }


    public AtStreamPdfPage getPageAt(int pageIndex) {
        return pages[pageIndex];
    }


    public int getPageCount() {
        if (pages == null) {
            return 0;
        }
        return pages.length;
    }


	/*=======================================================================
	  User Preferences
	  =======================================================================*/

    private static final String PREFERENCES_FILE_NAME = ".smartjprint_properties";
    private static final String WINDOW_BOUNDS_KEY = "WindowBounds";


    public void saveUserPreferences() {
        // Keys are PdfUrl0, PdfUrl1 and so on in combo order.
        LinkedHashMap lm = new LinkedHashMap();
        DefaultComboBoxModel model = (DefaultComboBoxModel) locationCombo.getModel();
        for (int i = 0; i < model.getSize(); ++i) {
            lm.put("PdfUrl" + i, model.getElementAt(i));
        }

        // Build string representation of current window position/size
        Rectangle bounds = getBounds();
        // The enclosing window's bounds take precedence over the pane's own, so the whole frame
        // size is restored.
        Window window = AtComponentUtil.getWindowForComponent(this);
        if (window != null) {
            bounds = window.getBounds();
        }
        // Stored as "x y width height", e.g. "100 50 780 500". loadUserPreferences2 expects
        // exactly this spacing.
        String windowBounds = bounds.x + " " + bounds.y + " " +
                bounds.width + " " + bounds.height;
        lm.put(WINDOW_BOUNDS_KEY, windowBounds);
        AtDebug.debug("saveUserPreferences()...saved windowBounds=" + windowBounds);
        String lastThumbnailsValue = "true";
        if (!leftPaneVisible) {
            lastThumbnailsValue = "false";
        }
        lm.put("ThumbnailsVisible", lastThumbnailsValue);
        // "." is written when no directory is known.
        String lastOpenedDir = ".";
        if (currentUrl != null) {
            lastOpenedDir = currentUrl;
        }
        lm.put("LastOpenedDirectory", lastOpenedDir);

        FileOutputStream outs = null;
        try {
            String dir = System.getProperty("user.home");
            if (dir != null) {
                String fileName = dir + System.getProperty("file.separator") +
                        PREFERENCES_FILE_NAME;
                // The file is overwritten on every save. Failures are only logged, and nothing is
                // written if user.home is absent.
                outs = new FileOutputStream(fileName);
            }
        } catch (Throwable t) {
            AtDebug.debug(t);
        }
        if (outs != null) {
            try {
                Properties p = new Properties();
                p.putAll(lm);
                p.store(outs, "Smart JPrint - User preferences");
            } catch (Throwable t) {
                AtDebug.debug(t);
            } finally {
                try {
                    outs.close();
                } catch (Throwable t) {
                    AtDebug.debug(t);
                }
            }
        }
    }


    private void loadUserPreferences2() {
        AtDebug.debug("loadUserPreferences()");
        FileInputStream ins = null;
        try {
            String dir = System.getProperty("user.home");
            if (dir != null) {
                String fileName = dir + System.getProperty("file.separator") +
                        PREFERENCES_FILE_NAME;
                // A missing or unreadable file leaves every preference at its default.
                ins = new FileInputStream(fileName);
            }
        } catch (Throwable t) {
        }
        if (ins != null) {
            try {
                ArrayList cons = new ArrayList();
                ArrayList conVals = new ArrayList();
                java.util.Properties p = new Properties();
                p.load(ins);
                Enumeration keys = p.keys();
                while (keys != null && keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = p.getProperty(key);
                    if (key == null) {
                        continue;
                    }
                    // Keys are matched by substring, so any key containing "PdfUrl" counts as a
                    // location entry.
                    if (key.indexOf("PdfUrl") >= 0) {
                        cons.add(key);
                        conVals.add(value);
                    } else if (key.indexOf(WINDOW_BOUNDS_KEY) >= 0) {
                        // All four tokens are read before visibleRect is replaced, so a value with
                        // fewer tokens keeps the previous rectangle.
                        StringTokenizer st = new StringTokenizer(value, " ");
                        try {
                            String x = st.nextToken();
                            String y = st.nextToken();
                            String width = st.nextToken();
                            String height = st.nextToken();
                            visibleRect = new Rectangle();
                            visibleRect.x = Integer.parseInt(x);
                            visibleRect.y = Integer.parseInt(y);
                            visibleRect.width = Integer.parseInt(width);
                            visibleRect.height = Integer.parseInt(height);
                        } catch (Throwable t) {
                            // Must have failed to find a StringTokenizer value
                            // or Integer.parseInt.
                        }
                    } else if (key.indexOf("ThumbnailsVisible") >= 0) {
                        boolean visible = true;
                        // Anything but the exact text "false" counts as visible.
                        if (value.equals("false")) {
                            visible = false;
                        }
                        lastZoomEnabled = new Boolean(visible);
                    } else if (key.indexOf("LastOpenedDirectory") >= 0) {
                        currentUrl = value;
                    }
                }
                // Entries are added in reverse of the order in which Properties enumerated them.
                for (int j = conVals.size() - 1; j >= 0; j--) {
                    String pdfUrl = (String) conVals.get(j);
                    zoomComboModel.addElement(pdfUrl);
                }
            } catch (Throwable t) {
                // Preferences that cannot be read are skipped.
            } finally {
                try {
                    ins.close();
                } catch (Throwable t) {
                }
            }
        }
        AtDebug.debug("found windowBounds=" + visibleRect);
    }


    /**
     * Null until a preferences file with a readable WindowBounds entry has been loaded.
     */
    public Rectangle getUserPreferredViewSize() {
        return visibleRect;
    }


    public Dimension getDefaultViewSize() {
        return size;
    }

}
