package com.selnorio.pdfprint;
import com.selnorio.common.AtUserActionVetoException;
import com.selnorio.common.AtViewerActionListener;
import com.selnorio.common.KeyValueObject;
import com.selnorio.common.OnLoadProperty;
import com.selnorio.common.ThumbnailData;
import com.selnorio.common.object.PasswordProvider;
import com.selnorio.common.utils.DataCommUtil;
import com.selnorio.common.viewer.AbstractDocumentViewer;
import com.selnorio.pdfprint.d.TocTreeCellRenderer;
import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.print.ImageOutputSetupDialog;
import com.selnorio.resource.AtImageList;
import com.selnorio.swing.AboutDialog;
import com.selnorio.swing.AtFileChooser;
import com.selnorio.swing.AtImageCellWidget;
import com.selnorio.swing.AtInsetsPanel;
import com.selnorio.swing.AtIntegerTypeDocument;
import com.selnorio.swing.AtMouseWheelScrollListener;
import com.selnorio.swing.AtStatusCell;
import com.selnorio.swing.AtURLEditDialog;
import com.selnorio.swing.HelpDialog;
import com.selnorio.swing.StatusBarControl;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtCommonUtil;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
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
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A panel that views the pages of a PDF document, with page thumbnails,
 * bookmarks, zooming and drag-to-scroll navigation.
 */
/**
 * Panel that shows one PDF at a time from a file, a URL or a byte array. It routes the commands
 * from the button panel to the handler methods below. currentFile, currentPdfUrl, documentBytes
 * and inputType record the last source given to a showPdf overload.
 */
/**
 * Toolbar, menu and address-bar front end of the PDF view. Every control only carries a command
 * string; what a command does is decided by whoever receives fireAction.
 */
/**
 * A panel that shows PDF pages with a page view, thumbnails, a location combo and a status bar,
 * and prints or exports them.
 */
/**
 * Viewer panel combining the page view, a left tab pane holding page thumbnails and bookmarks, the
 * toolbars and the menus. The public setters shown only toggle a control's visibility and
 * relayout; they never add or remove the control itself.
 */
public class AtPdfViewPane extends AbstractDocumentViewer {
  /**
   *  File chooser for selecting PDF documents.
   */
  private class PdfFileChooser extends AtFileChooser {
    public PdfFileChooser( final File dir ) {
      // fileFilters is read from the enclosing pane when the chooser is built, so it must be set
      // before the first PdfFileChooser is created. A later assignment to fileFilters does not
      // reach a chooser that already exists.
      super( dir,
             AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_PDF_DOCUMENTS" ),
             AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_SELECT" ),
             AtCommonResource.MESSAGE_RESOURCE.getMnemonic( "PDF_SELECT" ),
             AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_SELECT_PDF_FILE" ),
             AtPdfViewPane.this.fileFilters,
             AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_PDF_DOCUMENTS" ), false );
    }
    /**
     *  @return the underlying JFileChooser instance
     */
    public JFileChooser getFileChooser() {
      return fileChooser;
    }
  }
  /**
   *  Name of the file where the user preferences are stored
   */
  private static final String    PREFERENCES_FILE_NAME          = ".smartjprint_properties";
  /**
   *  Keys of the stored user preferences
   */
  private static final String    PDF_URL_KEY                    = "PdfUrl";
  private static final String    WINDOW_BOUNDS_KEY              = "WindowBounds";
  private static final String    THUMBNAILS_VISIBLE_KEY         = "ThumbnailsVisible";
  private static final String    LAST_DIRECTORY_KEY             = "LastOpenedDirectory";
  /**
   * Zooms the pdf page to fill the view width .
   */
  public static final String     FIT_TO_WIDTH_CMD               = "FitToWidth";
  /**
   * Zooms the pdf page to fill the view height
   */
  public static final String     FIT_TO_HEIGHT_CMD              = "FitToHeight";
  /**
   * Zooms the pdf page to fill the view
   */
  public static final String     FIT_TO_PAGE_CMD                = "fitToPage";
  /**
   * Command for a zoom change made through the zoom percentage combo box
   */
  public static final String     ZOOM_CHANGE_CMD                = "zoomChangeCmd";
  /**
   * Rotate the pdf page clockwise
   */
  public static final String     ROTATE_PAGE_CLOCKWISE_CMD      = "RotateClockwise";
  /**
   * Rotate the pdf page anticlockwise
   */
  public static final String     ROTATE_PAGE_ANTICLOCKWISE_CMD  = "RotateAnticlockwise";
  /**
   * Open PDF file from given URL
   */
  public static final String     PDF_URL_GO_CMD                 = "PDF_URL_CMD";
  /**
   * Open PDF document from a local file
   */
  public static final String     OPEN_PDF_CMD                   = "PDF_OEPN";
  /**
   * Edit the list of PDF file URLs
   */
  public static final String     EDIT_URL_LIST_CMD              = "EDIT_URL_LIST";
    /**
     * Command values are localized text from the message resource, not fixed keys. The dispatcher
     * compares action commands to them with equals, so the button panel must fire the same
     * resource text.
     */
  /**
   * These command strings come from the message resource, so their values change with the locale.
   * Compare against the constants, never against literal text. If two keys resolve to the same
   * text, their commands cannot be told apart.
   */
  public static final String     THUMBNAILS_CMD                 = AtCommonResource.MESSAGE_RESOURCE.getText( "THUMBNAILS_CMD" );
  public static final String     NEXT_CMD                       = AtCommonResource.MESSAGE_RESOURCE.getText( "Next" );
  public static final String     PREVIOUS_CMD                   = AtCommonResource.MESSAGE_RESOURCE.getText( "Previous" );
  public static final String     GO_CMD                         = AtCommonResource.MESSAGE_RESOURCE.getText( "Go" );
  public static final String     ZOOMIN_CMD                     = AtCommonResource.MESSAGE_RESOURCE.getText( "Zoomin" );
  public static final String     ZOOMOUT_CMD                    = AtCommonResource.MESSAGE_RESOURCE.getText( "Zoomout" );
  public static final String     FULL_SCREEN_CMD                = AtCommonResource.MESSAGE_RESOURCE.getText( "FULL_SCREEN" );
  public static final String     PRINT_CMD                      = AtCommonResource.MESSAGE_RESOURCE.getText( "Print" );
  public static final String     PDF_CMD                        = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF" );
  public static final String     PNG_CMD                        = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_PNG" );
  public static final String     JPEG_CMD                       = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_JPEG" );
  public static final String     HELP_CMD                       = AtCommonResource.MESSAGE_RESOURCE.getText( "HELP" );
  /**
   * A fixed string, unlike the localized commands around it.
   */
  public static final String     ABOUT_CMD                      = "AboutSmartJPrint";
  public static final String     CLOSE_CMD                      = AtCommonResource.MESSAGE_RESOURCE.getText( "CLOSE" );
  /**
   * Fixed strings, so selection events keep the same command in every locale.
   */
  public static final String     BOOKMARK_SELECTION_CMD         = "bookmarkSelection";
  public static final String     THUMBNAIL_SELECTION_CMD        = "thumbnailSelection";
  /**
   * Each button or menu name is the same string as the command it triggers, so a name and its
   * command can be used interchangeably as keys.
   */
  public static final String     FIT_TO_WIDTH_BUTTON            = FIT_TO_WIDTH_CMD;
  public static final String     FIT_TO_HEIGHT                  = FIT_TO_HEIGHT_CMD;
  public static final String     FIT_TO_PAGE                    = FIT_TO_PAGE_CMD;
  public static final String     OTATE_PAGE_CLOCKWISE_BUTTON    = ROTATE_PAGE_CLOCKWISE_CMD;
  public static final String     ROTATE_PAGE_ANTICLOCKWISE_BUTTON = ROTATE_PAGE_ANTICLOCKWISE_CMD;
  public static final String     URL_ACTION_BUTTON              = PDF_URL_GO_CMD;
  public static final String     EDIT_URL_LIST_BUTTON           = EDIT_URL_LIST_CMD;
  public static final String     OPEN_PDF_BUTTON                = OPEN_PDF_CMD;
  public static final String     THUMBNAILS_BUTTON              = THUMBNAILS_CMD;
  public static final String     NEXT_BUTTON                    = NEXT_CMD;
  public static final String     PREVIOUS_BUTTON                = PREVIOUS_CMD;
  public static final String     GO_BUTTON                      = GO_CMD;
  public static final String     PRINT_BUTTON                   = PRINT_CMD;
  public static final String     PDF_BUTTON                     = PDF_CMD;
  public static final String     PNG_BUTTON                     = PNG_CMD;
  public static final String     JPEG_BUTTON                    = JPEG_CMD;
  public static final String     ZOOMIN_BUTTON                  = ZOOMIN_CMD;
  public static final String     ZOOMOUT_BUTTON                 = ZOOMOUT_CMD;
  public static final String     ZOOM_NORMAL_BUTTON             = FULL_SCREEN_CMD;
  public static final String     HELP_BUTTON                    = HELP_CMD;
  public static final String     ABOUT_MENU                     = ABOUT_CMD;
  public static final String     BOOKMARK_SELECTION             = BOOKMARK_SELECTION_CMD;
  public static final String     THUMBNAIL_SELECTION            = THUMBNAIL_SELECTION_CMD;
  /**
   * Each group of int codes restarts at 1, so values overlap across groups (ZOOMIN equals
   * CLOCKWISE). A code only has meaning alongside the other constants of its own group.
   */
  public static final int        CLOCKWISE                      = 1;
  public static final int        ANTICLOCKWISE                  = 2;
  public static final int        ZOOMIN                         = 1;
  public static final int        ZOOMOUT                        = 2;
  public static final int        ZOOM_TO_NORMAL                 = 3;
  public static final int        ZOOM_FROM_COMBO                = 4;
  public static final int        ZOOM_EXTERNAL                  = 5;
  /**
   * LIMIT_NORMAL is 5, not 3, so the limit codes do not form a contiguous range.
   */
  public static final int        LIMIT_MAXIMUM                  = 1;
  public static final int        LIMIT_MINIMUM                  = 2;
  public static final int        LIMIT_NORMAL                   = 5;
  /**
   * The printer.
   */
  private AtPdfStreamPrinter printer = new AtPdfStreamPrinter(  );
  private NavigationState     navigation = new NavigationState(  );
  /**
   * -1 means no divider position has been saved yet; setLeftUtilityPaneVisible fills it in on the
   * first hide.
   */
  private int                 savedDividerLocation = -1;
	/**
	 * Default size of the viewer.
	 */
  protected Dimension         size = new Dimension( 780, 500 );
  /**
   * Padded with a space on each side so it can sit directly between two numbers, as in "3" +
   * pageOf + "10".
   */
  protected String            pageOf                        = new StringBuffer( ).append( " " ).append( AtCommonResource.MESSAGE_RESOURCE.getText( "PAGE_OF" ) ).append( " " ).toString();
  // toolbar buttons
  // location bar button
  protected AtImageCellWidget locationButton;
  // edit URL list button
  protected AtImageCellWidget editUrlListButton;
  // open pdf button
  protected AtImageCellWidget pdfOpen;
  // thumbnail button
  protected AtImageCellWidget thumbnails;
  // next button
  protected AtImageCellWidget next;
  // previous button
  protected AtImageCellWidget previous;
  // zoomin button
  protected AtImageCellWidget zoomin;
  // zoomout button
  protected AtImageCellWidget zoomout;
  // go button
  protected AtImageCellWidget go;
  // full screen button
  protected AtImageCellWidget fullScreen;
  // print button
  protected AtImageCellWidget print;
  // pdf button
  protected AtImageCellWidget pdf;
  // png button
  protected AtImageCellWidget png;
  // jpeg button
  protected AtImageCellWidget jpeg;
  // help button
  protected AtImageCellWidget help;
  // close button
  protected AtImageCellWidget close;
  // rotate and fit buttons
  protected AtImageCellWidget rotateClockwiseButton;
  protected AtImageCellWidget rotateAntiClockwiseButton;
  protected AtImageCellWidget fitToWidthButton;
  protected AtImageCellWidget fitToHeightButton;
  protected AtImageCellWidget fitToPageButton;
  // menu items
  protected JMenuBar  menuBar;
  protected JMenu     fileMenu;
  protected JMenu     viewMenu;
  protected JMenu     helpMenu;
  protected JMenuItem fitToWidthMenu;
  protected JMenuItem fitToHeightMenu;
  protected JMenuItem fitToPageMenu;
  protected JMenuItem rotateClockwiseMenu;
  protected JMenuItem rotateAnticlockwiseMenu;
  protected JMenuItem locationMenuItem;
  protected JMenuItem pdfOpenMenuItem;
  protected JMenuItem thumbnailsMenuItem;
  protected JMenuItem nextMenuItem;
  protected JMenuItem previousMenuItem;
  protected JMenuItem zoominMenuItem;
  protected JMenuItem zoomoutMenuItem;
  protected JMenuItem goToPageMenuItem;
  protected JMenuItem fullScreenMenuItem;
  protected JMenuItem printMenuItem;
  protected JMenuItem pdfMenuItem;
  protected JMenuItem pngMenuItem;
  protected JMenuItem jpegMenuItem;
  /**
   * One quarter turn each way: 90 for clockwise and -90 for anticlockwise.
   */
  public static final OnLoadProperty PROPERTY_ON_LOAD_ROTATION_CLOCKWISE     = new OnLoadProperty( "OnLoad_RotationClockwise", new Integer( 90 ) );
  public static final OnLoadProperty PROPERTY_ON_LOAD_ROTATION_ANTI_CLOCKWISE = new OnLoadProperty( "OnLoad_RotationAntiClockwise", new Integer( -90 ) );
    // Last opened directory
  private String          currentUrl;
  private static final int                         FIT_WIDTH_MODE  = 1;
  private static final int                         FIT_HEIGHT_MODE = 2;
  private URL                currentPdfUrl;
  private byte[] documentBytes;
  private Thread loaderThread;
  protected AtPdfPrintDialog printDialog;
  /**
    * Sets the selection of the thumbnail panel.
    * @param index the index of the page to be selected
    */
  public void setThumbnailSelectionIndex( int index ) {
    // Calls made before the thumbnails view exists are ignored rather than failing.
    if ( thumbnailsView != null )
      thumbnailsView.selectThumbnail( index );
  }
  /**
   * Sets the visibility of the location combo box
   * @param visible whether to make it visible or invisible
   */
  public void setLocationComboVisible( boolean visible ) {
    // Unlike the setters below, this only invalidates, so the change shows on the next validate of
    // the container.
    locationCombo.setVisible( visible );
    locationCombo.invalidate(  );
  }
  /**
   * Sets the bookmark tree.
   * @param root the root node of the bookmark tree
   */
  public void setBookmark( DefaultMutableTreeNode root ) {
    DefaultTreeModel treeModel = new DefaultTreeModel( root );
    bookmarkTree.setModel( treeModel );
    // A new model clears the tree's previous expansion state. Row 0 is the root, so expanding it
    // shows the first level of bookmarks.
    bookmarkTree.expandRow( 0 );
    // Reinstalls the look-and-feel delegate so rows and renderers are rebuilt for the new nodes.
    bookmarkTree.updateUI(  );
  }
  /**
   * Returns the bookmark tree.
   */
  public JTree getBookmarkTree(  ) {
    return bookmarkTree;
  }
  /**
   * Shows/hides the left utility pane which has the pages and bookmark tabs
   * @param visible whether the pane should be made visible or invisible
   */
  public void setLeftUtilityPaneVisible( boolean visible ) {
    leftTab.setVisible( visible );
    leftTab.revalidate(  );
    if ( !visible ) {
      // The divider position is captured before hiding, so showing the pane again restores the
      // width the user had set.
      savedDividerLocation = splitPane.getDividerLocation(  );
    } else {
      // savedDividerLocation stays -1 until the pane has been hidden once. JSplitPane treats a
      // negative location as a request to lay out by the components' preferred sizes.
      splitPane.setDividerLocation( savedDividerLocation );
      splitPane.invalidate(  );
    }
  }
  /**
   * Shows/hides the thumbnail tab.
   * @param visible set to true if the pane is to be shown otherwise set to false.
   */
  public void setPagesPaneVisible( boolean visible ) {
    if ( !visible ) {
      // Removes whatever tab sits at index 0, which is the pages tab only while it is still the
      // first tab. With no tabs present this throws IndexOutOfBoundsException.
      leftTab.removeTabAt( 0 );
      leftTab.revalidate(  );
    } else {
      // addTab appends at the end. After a hide and a show, the pages tab follows the bookmarks
      // tab, so index 0 no longer refers to it.
      leftTab.addTab( AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_PAGES" ), thumbnailsScroller );
      leftTab.revalidate(  );
    }
  }
  /**
   * Shows/hides the bookmark tab.
   * @param visible set to true if the pane is to be shown otherwise set to false.
   */
  public void setBookmarkPaneVisible( boolean visible ) {
    if ( !visible ) {
      // Removes whatever tab sits at index 1, so at least two tabs must be present. With fewer,
      // this throws IndexOutOfBoundsException.
      leftTab.removeTabAt( 1 );
      leftTab.revalidate(  );
    } else {
      // The bookmarks tab is appended at the end, so it lands at index 1 only when exactly one
      // other tab is present.
      leftTab.addTab( AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_BOOKMARKS" ), bookmarkSplitPane );
      leftTab.revalidate(  );
    }
  }
  /**
   * Sets the visibility of the go button in the location bar.
   * @param visible whether to make the button visible
   */
  public void setLocationBarGoButtonVisible( boolean visible ) {
    // revalidate queues a new layout so the toolbar closes or reopens the gap left by the button.
    // Every visibility setter below follows this pattern. Each one dereferences its field, so it
    // throws NullPointerException if called before that control has been created.
    locationButton.setVisible( visible );
    locationButton.revalidate(  );
  }
  /**
   * Sets the visibility of the edit button in the location bar.
   * @param visible whether to make the button visible
   */
  public void setEditUrlListButtonVisbile( boolean visible ) {
    editUrlListButton.setVisible( visible );
    editUrlListButton.revalidate(  );
  }
  /**
   * Sets the visibility of the open file button.
   * @param visible whether to make the button visible
   */
  public void setPDFOpenButtonVisible( boolean visible ) {
    pdfOpen.setVisible( visible );
    pdfOpen.revalidate(  );
  }
  /**
   * Sets the visibility of the thumbnails button.
   * @param visible whether to make the button visible
   */
  public void setThumbnailsButtonVisible( boolean visible ) {
    thumbnails.setVisible( visible );
    thumbnails.revalidate(  );
  }
  /**
   * Sets the visibility of the next button.
   * @param visible whether to make the button visible
   */
  public void setNextButtonVisible( boolean visible ) {
    next.setVisible( visible );
    next.revalidate(  );
  }
  /**
   * Sets the visibility of the previous button.
   * @param visible whether to make the button visible
   */
  public void setPreviousButtonVisible( boolean visible ) {
    previous.setVisible( visible );
    previous.revalidate(  );
  }
  /**
   * Sets the visibility of the zoomin button.
   * @param visible whether to make the button visible
   */
  public void setZoominButtonVisible( boolean visible ) {
    zoomin.setVisible( visible );
    zoomin.revalidate(  );
  }
  /**
   * Sets the visibility of the zoomout button.
   * @param visible whether to make the button visible
   */
  public void setZoomoutButtonVisible( boolean visible ) {
    zoomout.setVisible( visible );
    zoomout.revalidate(  );
  }
  /**
   * Sets the visibility of the goto page button.
   * @param visible whether to make the button visible
   */
  public void setGotoPageButtonVisible( boolean visible ) {
    go.setVisible( visible );
    go.revalidate(  );
  }
  /**
   * Sets the visibility of the full page button.
   * @param visible whether to make the button visible
   */
  public void setFullPageViewButtonVisible( boolean visible ) {
    fullScreen.setVisible( visible );
    fullScreen.revalidate(  );
  }
  /**
   * Sets the visibility of the print button.
   * @param visible whether to make the button visible
   */
  public void setPrintButtonVisivle( boolean visible ) {
    print.setVisible( visible );
    print.revalidate(  );
  }
  /**
   * Hides the pdf save button; the argument is ignored.
   * @param visible ignored
   */
  public void setPDFButtonVisible( boolean visible ) {
    pdf.setVisible( false );
    pdf.revalidate(  );
  }
  /**
   * Sets the visibility of the png save button.
   * @param visible whether to make the button visible
   */
  public void setPNGButtonVisible( boolean visible ) {
    png.setVisible( visible );
    png.revalidate(  );
  }
  /**
   * Sets the visibility of the jpeg save button.
   * @param visible whether to make the button visible
   */
  public void setJPEGButtonVisible( boolean visible ) {
    jpeg.setVisible( visible );
    jpeg.revalidate(  );
  }
  /**
   * Sets the visibility of the help button.
   * @param visible whether to make the button visible
   */
  public void setHelpButtonVisible( boolean visible ) {
    help.setVisible( visible );
    help.revalidate(  );
  }
  /**
   * Sets the visibility of the close button.
   * @param visible whether to make the button visible
   */
  public void setCloseButtonVisible( boolean visible ) {
    close.setVisible( visible );
    close.revalidate(  );
  }
  /**
   * Sets the visibility of the rotate-clockwise button.
   * @param visible whether to make the button visible
   */
  public void setRotateClockwiseButtonVisible( boolean visible ) {
    rotateClockwiseButton.setVisible( visible );
    rotateClockwiseButton.revalidate(  );
  }
  /**
   * Sets the visibility of the rotate-anticlockwise button.
   * @param visible whether to make the button visible
   */
  public void setRotateAntiClockwiseButtonVisible( boolean visible ) {
    rotateAntiClockwiseButton.setVisible( visible );
    rotateAntiClockwiseButton.revalidate(  );
  }
  /**
   * Sets the visibility of the fit-to-width button.
   * @param visible whether to make the button visible
   */
  public void setFitToWidthButtonVisible( boolean visible ) {
    fitToWidthButton.setVisible( visible );
    fitToWidthButton.revalidate(  );
  }
  /**
   * Sets the visibility of the fit-to-height button.
   * @param visible whether to make the button visible
   */
  public void setFitToHeightButtonVisible( boolean visible ) {
    fitToHeightButton.setVisible( visible );
    fitToHeightButton.revalidate(  );
  }
  /**
   * Sets the visibility of the fit-to-page button.
   * @param visible whether to make the button visible
   */
  public void setFitToPageButtonVisbile( boolean visible ) {
    fitToPageButton.setVisible( visible );
    fitToPageButton.revalidate(  );
  }
  /**
    * Sets the visibility of the menu bar.
    * @param visible whether to make the menu bar visible
    */
  public void setMenuBarVisible( boolean visible ) {
    // Same pattern as the toolbar setters: visibility is toggled, then layout is queued so the
    // frame reclaims or restores the menu bar's space.
    menuBar.setVisible( visible );
    menuBar.revalidate(  );
  }
  /**
    * Sets the visibility of the file menu.
    * @param visible whether to make the file menu visible
    */
  public void setFileMenuVisible( boolean visible ) {
    fileMenu.setVisible( visible );
    fileMenu.revalidate(  );
  }
  /**
   * Sets the visibility of the view menu.
   * @param visible whether to make the view menu visible
   */
  public void setViewMenuVisible( boolean visible ) {
    viewMenu.setVisible( visible );
    viewMenu.revalidate(  );
  }
  /**
   * Sets the visibility of the help menu.
   * @param visible whether to make the help menu visible
   */
  public void setHelpMenuVisible( boolean visible ) {
    helpMenu.setVisible( visible );
    helpMenu.revalidate(  );
  }
  /**
   * Sets the visibility of the Fit Width menu item.
   * @param visible whether to make the menu item visible
   */
  public void setFitToWidthMenuVisible( boolean visible ) {
    fitToWidthMenu.setVisible( visible );
    fitToWidthMenu.revalidate(  );
  }
  /**
   * Sets the visibility of the Fit Height menu item.
   * @param visible whether to make the menu item visible
   */
  public void setFitToHeightMenuVisible( boolean visible ) {
    fitToHeightMenu.setVisible( visible );
    fitToHeightMenu.revalidate(  );
  }
  /**
   * Sets the visibility of the fit to page menu item.
   * @param visible whether to make the menu item visible
   */
  public void setFitToPageMenuVisible( boolean visible ) {
    fitToPageMenu.setVisible( visible );
    fitToPageMenu.revalidate(  );
  }
  /**
   * Sets the visibility of the rotate Clockwise menu item.
   * @param visible whether to make the menu item visible
   */
  public void setRotateClockwiseMenuVisible( boolean visible ) {
    rotateClockwiseMenu.setVisible( visible );
    rotateClockwiseMenu.revalidate(  );
  }
  /**
    * Sets the visibility of the rotate Anti-Clockwise menu item.
    * @param visible whether to make the menu item visible
    */
  public void setRotateAnticlockwiseMenu( boolean visible ) {
    rotateAnticlockwiseMenu.setVisible( visible );
    rotateAnticlockwiseMenu.revalidate(  );
  }
  /**
   * Sets the visibility of the location bar menu item.
   * @param visible whether to make the menu item visible
   */
  public void setLocationMenuItemVisible( boolean visible ) {
    locationMenuItem.setVisible( visible );
    locationMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the open PDF menu item.
   * @param visible whether to make the menu item visible
   */
  public void setPdfOpenMenuVisible( boolean visible ) {
    pdfOpenMenuItem.setVisible( visible );
    pdfOpenMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the thumbnails menu item.
   * @param visible whether to make the menu item visible
   */
  public void setThumbnailsMenuItemVisible( boolean visible ) {
    thumbnailsMenuItem.setVisible( visible );
    thumbnailsMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the next menu item.
   * @param visible whether to make the menu item visible
   */
  public void setNextMenuItemVisible( boolean visible ) {
    nextMenuItem.setVisible( visible );
    nextMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the previous menu item.
   * @param visible whether to make the menu item visible
   */
  public void setPreviousMenuItemVisible( boolean visible ) {
    previousMenuItem.setVisible( visible );
    previousMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the zoomin menu item.
   * @param visible whether to make the menu item visible
   */
  public void setZoominMenuItemVisible( boolean visible ) {
    zoominMenuItem.setVisible( visible );
    zoominMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the zoomout menu item.
   * @param visible whether to make the menu item visible
   */
  public void setZoomoutMenuItem( boolean visible ) {
    zoomoutMenuItem.setVisible( visible );
    zoomoutMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the goto page menu item.
   * @param visible whether to make the menu item visible
   */
  public void setGotoPageMenuItemVisible( boolean visible ) {
    goToPageMenuItem.setVisible( visible );
    goToPageMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the full page view menu item.
   * @param visible whether to make the menu item visible
   */
  public void setFullPageMenuItemVisible( boolean visible ) {
    fullScreenMenuItem.setVisible( visible );
    fullScreenMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the print menu item.
   * @param visible whether to make the menu item visible
   */
  public void setPrintMenuItem( boolean visible ) {
    printMenuItem.setVisible( visible );
    printMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the save as pdf menu item.
   * @param visible whether to make the menu item visible
   */
  public void setSavePdfMenuItemVisible( boolean visible ) {
    pdfMenuItem.setVisible( visible );
    pdfMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the save as png menu item.
   * @param visible whether to make the menu item visible
   */
  public void setPNGMenuItemVisible( boolean visible ) {
    pngMenuItem.setVisible( visible );
    pngMenuItem.revalidate(  );
  }
  /**
   * Sets the visibility of the save as jpeg menu item.
   * @param visible whether to make the menu item visible
   */
  public void setJPEGMenuItemVisible( boolean visible ) {
    jpegMenuItem.setVisible( visible );
    jpegMenuItem.revalidate(  );
  }

	// Non-Swing instance variables.
	private AtStreamPdfPage[]  pages;			// The pages of the document.
		
	private int                       currentPageIndex = 0;
	private PageInfoPanel             buttonPanel;      // Shows the page range of the document.
		
	private Container                 container;
														
	protected JLabel                  pageNo = new JLabel("0",JLabel.LEADING);
														
    // Whether the thumbnails pane is visible
	private boolean                   leftPaneVisible = true;

	// Swing component variables.	
	protected PageView                pageView;			// The component that displays the page.
	protected JScrollPane             pageScroller;		// A scrolling pane to scroll the page viewer.
	protected ThumbnailsPanel         thumbnailsView;	// A panel to display the page thumbnails
	protected JSplitPane              splitPane;		// Splits the left-hand tabs from the page view.
    protected JScrollPane             thumbnailsScroller;// A scrolling pane to scroll the page thumbnails
	
	protected int                     splitLocation = 110;  // Initial divider location of the split pane.
	protected LocationComboBox        locationCombo;
	protected StatusBarControl           statusBar;		// The status pane.
	
	//
	// The left-hand tabs: page thumbnails and bookmarks.
	//	
	
	protected JTabbedPane             leftTab = new JTabbedPane(JTabbedPane.TOP);
	                          
	protected JSplitPane				  bookmarkSplitPane;
	                 	
	protected JScrollPane             bookmarkScroller;
	
	protected JTree                   bookmarkTree;
											
	protected JScrollPane             customTreeScroller;																					
    protected JTree                   customTree;																					

	//
	// Various indicator flags.
	//
		
    // If set to true, user preferences are written to disk when the pane
    // is destroyed.
	protected boolean                 restoreUserPreferences = true;	// Indicates if this Pdf viewer
														// restores the saved user preferences when created.


	//
	// Zoom settings.
	//
	
    /**
     * Zoom values are scale factors where 1.0 means 100 percent, since the zoom combo divides
     * percentages by 100.
     */
	protected double                  minZoom  = .2;       	// The minimum allowed zoom, 20% by default.
														
	protected double                  maxZoom  = 5.0;       	// The maximum allowed zoom, 500% by default.
														
	protected double                  zoom     = 1.0;       	// The user-defined zoom, a percentage.
														// By default this is 100% of the original image's size.
														
	protected double                  zoomPercentChange = .1;	// The zoom step, 10% by default.

	private Vector bookmarkEntries = new Vector();
		
	//					
	// Our menu items.
	//
			
	protected JMenuItem               helpMenuItem;     // The menu item that brings up the Help dialog.
	protected JMenuItem               aboutMenuItem;    // The menu item that brings up the About dialog.
	protected JMenuItem               closeMenuItem;    // The menu item that closes this viewer.
	protected JMenuItem               editUrlListMenuItem;// The menu item that calls the edit URL list dialog.
	
	//
	// Our text data entry fields, for goto page and print page area.
	//
			
	protected JTextField              pageField;		// The JTextField for goto page,
	protected JTextField              printField;		// The JTextField for entering the pages to print.
	
    //
    // Our toolbars and items, the big collection.
    //
    
    protected JToolBar                locationBar;
	protected JToolBar                fileToolBar;
	protected JToolBar                thumbnailsBar;
	protected JToolBar                browseBar;
	protected JToolBar                zoomBar;
	protected JToolBar                pageBar;
	protected JToolBar                printBar;
	protected JToolBar                rotateBar;
	                           	                        	                  
	// Our combo box items.
	protected JComboBox               percentCombo;     // Percent to zoom the image to, a percent.
	
	//
	// Various properties for initial placement on page
	//
    // These properties relate to things that should be done
    // the first time a document is loaded into the viewer.
	public static final OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_WIDTH = 
		new OnLoadProperty("OnLoad_FitToWidth", new Boolean(true));
	public static final OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_HEIGHT = 
		new OnLoadProperty("OnLoad_FitToHeight", new Boolean(true));
	public static final OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_WINDOW = 
		new OnLoadProperty("OnLoad_FitToWindow", new Boolean(true));

    /**
     * Every element must be an OnLoadProperty, or applyOnLoadProperties throws on the cast.
     */
	protected final Vector onLoadProperties = new Vector();		
  /**
   * Read once, when percentCombo is built in PageInfoPanel. It must be filled before that panel is
   * constructed.
   */
	protected KeyValueObject percentValues[];			// To and from string/double values for the menu.
														
	
  /**
   * Maps a command string to its toolbar widget. It must exist before PageInfoPanel is
   * constructed, because that constructor fills it.
   */
	private Hashtable                 buttonsByCommand = new Hashtable();
	
  /**
   * Maps a command string to its menu item. Like buttonsByCommand, it must exist before
   * PageInfoPanel is constructed.
   */
	private Hashtable                 properties = new Hashtable();
	//
	// Various setting flags.
	//
	
	private ComponentListener resizeListener;
  // if this is set the pdf page will be resized to fit the view width
	protected boolean fitPageToWidthOnViewResize = false;
  // if this is set      pdf page will be resized to fit the view height
	protected boolean fitPageToHeightOnViewResize = false;
  // if this is set      pdf page will be resized to fit the view
	protected boolean fitPageToWindowOnViewResize = false;
		
	private boolean                   fitPending = false;
														
	private boolean                   messagePanelCreated = false; // Indicates whether the page info panel was created.
    // Toolbar shown at the top of the pane
	private JPanel					  contentPanel;
	boolean							  pageViewCreated = false;	// A flag to track that the page view was created.
	/**
	 * busyCursor holds the platform default cursor. The open hand is the resting cursor over the
	 * page, and the closed hand shows while a button is held.
	 */
	private Cursor                    busyCursor = new Cursor(Cursor.DEFAULT_CURSOR),
	                                  handClosedCursor = createCursor(AtImageList.IMAGE_LIST.HAND_CLOSED_ICON), 
	                                  defaultCursor = createCursor(AtImageList.IMAGE_LIST.HAND_OPEN_ICON);

	private boolean                   modified = false;

	private boolean                   initialized = false;
	
  /**
   * Serves as the model of locationCombo when PageInfoPanel has to create that combo itself.
   */
	private DefaultComboBoxModel      zoomComboModel = new DefaultComboBoxModel();

    // Window bounds read from the user preferences
	private Rectangle                 visibleRect = null; 

    // Thumbnails visibility read from the user preferences
	private Boolean                   lastZoomEnabled = null; 
														
	boolean                           isActionListenerAdded = false;
	 
	protected Vector                          pdfActionListeners = new Vector();

	private static final int 		  DEFAULT_COPIES = 3;

	private File                      currentFile;
	private int                       inputType = 1;
	private PdfFileChooser            fileChooser = null;
	private String[]                  fileFilters = new String[] { AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PDF_FILTER") };
	private String                    lastDirectory = null;
	private AtPdfViewPane             owner = this;
	
	// Thumbnails
    protected int                     thumbnailX = 10;
    protected int                     thumbnailY = 10;
    protected int                     thumbnailMargin = 5;
    
    protected int                     thumbnailWidth = 55;
    protected int                     thumbnailHeight = 70;
    
    protected Font                    thumbnailPageNoFont = new Font("Helvetica", Font.PLAIN, 10);                                  
    protected Color                   thumbnailSelectionBackground = new Color(153, 153, 255);

    private FontMetrics fontMetrics = getFontMetrics(thumbnailPageNoFont);
    
    //////////////////////////////////////////////////////////////////////////////
    //                          Public Methods                                  //
    //////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Set the Help menu item visible.
	 *
	 * @param visible
	 *   If the item is to be visible.
	 */
	public void setHelpMenuItemVisible(boolean visible) 
	{
		helpMenuItem.setVisible(visible);
		helpMenuItem.revalidate();
	}
	
	/**
	 * Set the About menu item visible.
	 *
	 * @param visible
	 *   If the item is to be visible.
	 */
	public void setAboutMenuItemVisible(boolean visible) 
	{
		aboutMenuItem.setVisible(visible);
		aboutMenuItem.revalidate();
	}
	

	/**
	 * Set the Close menu item visible.
	 *
	 * @param visible
	 *   If the item is to be visible.
	 */
	public void setCloseMenuItem(boolean visible) 
	{
		closeMenuItem.setVisible(visible);
		closeMenuItem.revalidate();
	}

	/**
	 * Set the Edit URL List menu item visible.
	 *
	 * @param visible
	 *   If the item is to be visible.
	 */
	public void setEditUrlListMenuItemVisible(boolean visible) 
	{
		editUrlListMenuItem.setVisible(visible);
		editUrlListMenuItem.revalidate();
	}

	/**
	 * Set the page number field visible.
	 *
	 * @param visible
	 *   If the field is to be visible.
	 */
	public void setGotoPageNumberField(boolean visible) 
	{
		pageField.setVisible(visible);
		pageField.revalidate();
	}

	/**
	 * Set the print page entry field visible.
	 *
	 * @param visible
	 *   If the field is to be visible.
	 */
	public void setPrintPageEntryFieldVisible(boolean visible) 
	{
		printField.setVisible(visible);
		printField.revalidate();
	}

	/**
	 * Set the location bar visible.
	 *
	 * @param visible
	 *   If the bar is to be visible.
	 */
	public void setLocationBarVisible(boolean visible) 
	{
		locationBar.setVisible(visible);
		locationBar.revalidate();	
	}

	/**
	 * Set the file toolbar visible.
	 *
	 * @param visible
	 *   If the toolbar is to be visible.
	 */
    public void setFileToolbarVisible(boolean visible) 
    {
        fileToolBar.setVisible(visible);
        fileToolBar.invalidate();
    }

	/**
	 * Set the thumbnails toolbar visible.
	 *
	 * @param visible
	 *   If the toolbar is to be visible.
	 */

    public void setThumbnailsToolbarVisible(boolean visible) 
    {
        thumbnailsBar.setVisible(visible);
        thumbnailsBar.revalidate();
    }

	/**
	 * Set the browse toolbar visible.
	 *
	 * @param visible
	 *   If the toolbar is to be visible.
	 */
    public void setBrowseToolbarVisible(boolean visible) 
    {
        browseBar.setVisible(visible);
        browseBar.revalidate();
    }

	/**
	 * Set the zoom toolbar visible.
	 *
	 * @param visible
	 *   If the toolbar is to be visible.
	 */
    public void setZoomToolBarVisible(boolean visible) 
    {
        zoomBar.setVisible(visible);
        zoomBar.revalidate();
	}	   
	
	/**
	 * Set the page toolbar visible.
	 *
	 * @param visible
	 *   If the toolbar is to be visible.
	 */
    public void setPageToolbarVisible(boolean visible) 
    {
		pageBar.setVisible(visible);
		pageBar.invalidate();
    }	   
	
	/**
	 * Set the print toolbar visible.
	 *
	 * @param visible
	 *   If the toolbar is to be visible.
	 */
    public void setPrintToolbarVisible(boolean visible) 
    {
        printBar.setVisible(visible);
        printBar.revalidate();
    }

	/**
	 * Set the rotate toolbar visible.
	 *
	 * @param visible
	 *   If the toolbar is to be visible.
	 */
    public void setRotateToolbarVisible(boolean visible) 
    {
        rotateBar.setVisible(visible);
        rotateBar.revalidate();
    }

	/**
	 * Set the zoom percent combo box visible.
	 *
	 * @param visible
	 *   If the combo box is to be visible.
	 */
    public void setPercentComboVisible(boolean visible) 
    {
		percentCombo.setVisible(visible);
        percentCombo.revalidate();
    }

    public void addOnLoadProperty(OnLoadProperty property)
    {
        // Duplicates are ignored, so one call to removeOnLoadProperty removes a property entirely.
        if (!onLoadProperties.contains(property))
            onLoadProperties.add(property);
    }

    public boolean hasOnLoadProperty(OnLoadProperty property)
    {
        return onLoadProperties.contains(property);
    }

    public void removeOnLoadProperty(OnLoadProperty property)
    {
        onLoadProperties.remove(property);
    }

    public void removeAllOnLoadProperties()
    {
        onLoadProperties.clear();
    }

    public boolean isFitPageToWidthOnViewResize() {
        return fitPageToWidthOnViewResize;
    }

    public void setFitPageToWidthOnViewResize(boolean widthOnViewResize) {
        fitPageToWidthOnViewResize = widthOnViewResize;
    }

    public boolean isFitPageToHeightOnViewResize() {
        return fitPageToHeightOnViewResize;
    }

    public void setFitPageToHeightOnViewResize(boolean onViewResize) {
        fitPageToHeightOnViewResize = onViewResize;
    }

    public boolean isFitPageToWindowOnViewResize() {
        return fitPageToWindowOnViewResize;
    }

    public void setFitPageToWindowOnViewResize(boolean onViewResize) {
        fitPageToWindowOnViewResize = onViewResize;
    }

	/**
	 * The on-load state is the fitPending flag. The resize listener reads it to decide whether
	 * on-load properties suppress a fit.
	 */
	public boolean isOnLoad() {
		return fitPending;
	}
	
	public void setOnLoad(boolean onLoad) {
		fitPending = onLoad;
	}
	
    //////////////////////////////////////////////////////////////////////////////
    //                         Overridable Methods                              //
    //////////////////////////////////////////////////////////////////////////////
	
    /**
     * 
     * Creates the Status Panel. 
     * Override this method in order to create your own status pane.
     * 
     * @return The status panel.
     */
    protected StatusBarControl createStatusPane()
    {
        return new StatusBarControl();
    }
		
    ////////////////////////////////////////////////////////////////////////////////
    //                          Primary Constructor                               //
    ////////////////////////////////////////////////////////////////////////////////
		
	/**
	 * The constructor for creating the component.	 
	 */
	public AtPdfViewPane(boolean isPersist)
	{	
		super();

		this.restoreUserPreferences = isPersist;

		percentValues = createZoomComboValueList();

		if (restoreUserPreferences) loadUserPreferences2();

        // The resize listener is made first and installed last. setPages creates the split pane
        // whose divider setResizeListenerEnabled hooks, so installing before setPages fails on a
        // null split pane.
        resizeListener = createComponentResizeListener();

		setPages((AtStreamPdfPage[])null);
		
		setResizeListenerEnabled(true);
	}
	
    protected ComponentListener createComponentResizeListener() {
        return new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                // Only one fit runs per event: width wins over height, and height over window,
                // when several flags are set.
                if (isFitPageToWidthOnViewResize()) {
                	// While a load is pending, the fit is skipped if the matching on-load property
                	// is registered. With no pending load the fit always runs.
                	if (isOnLoad())
                	{
                		if (!hasOnLoadProperty(PROPERTY_ON_LOAD_FIT_TO_WIDTH))
                			fitPageToViewWidth();
                	}
                	else
                    	fitPageToViewWidth();
                }
                else if (isFitPageToHeightOnViewResize()) {
                	if (isOnLoad())
                	{
                		if (!hasOnLoadProperty(PROPERTY_ON_LOAD_FIT_TO_HEIGHT))
                			fitPageToViewHeight();
                	}
                	else
                		fitPageToViewHeight();
                }
                else if (isFitPageToWindowOnViewResize()) {
                	if (isOnLoad())
                	{
                		if (!hasOnLoadProperty(PROPERTY_ON_LOAD_FIT_TO_WINDOW))
                			fitToPage();
                	}
                	else
                		fitToPage();
                }
            }
        };
    }
    
    /**
     * Enable/disable the view resize listener. 
     * 
     * @param enabled
     *   true to enable listener, false to disable listener.
     */
    public void setResizeListenerEnabled(boolean enabled) {
        // Guarded by isResizeListenerEnabled so repeated calls with the same value do not add the
        // listener twice.
        if (enabled) {
            if (!isResizeListenerEnabled()) {
                addComponentListener(resizeListener);
                addDividerResizeListener(resizeListener);
            }
        }
        else {
            if (isResizeListenerEnabled()) {
                removeComponentListener(resizeListener);
                removeDividerResizeListener(resizeListener);
            }
        }
    }
    
    /**
     * Runs the resize listener when the split pane divider is released.
     * 
     * @param listener
     */
    private void addDividerResizeListener(ComponentListener listener) {
        javax.swing.plaf.SplitPaneUI ui = splitPane.getUI();
        // Only a BasicSplitPaneUI exposes its divider. Under any other split pane UI no divider
        // hook is added.
        if (ui instanceof BasicSplitPaneUI) {
            final BasicSplitPaneDivider divider = ((BasicSplitPaneUI) ui).getDivider();
            divider.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    // The release calls the resizeListener field rather than the listener
                    // argument, so dragging the divider refits the page the same way a pane resize
                    // does.
                    resizeListener.componentResized(new ComponentEvent(divider, 1001));
                }
            });
        }
    }

    private void removeDividerResizeListener(ComponentListener listener) {
        javax.swing.plaf.SplitPaneUI ui = splitPane.getUI();
        if (ui instanceof BasicSplitPaneUI) {
            final BasicSplitPaneDivider divider = ((BasicSplitPaneUI) ui).getDivider();
            divider.removeComponentListener(listener);
        }
    }
    
    /**
     * Whether the resize listener is installed.
     */
    public boolean isResizeListenerEnabled() {
        // Only the pane's own component listeners are checked, not the divider's mouse listener.
        ComponentListener[] listeners = getComponentListeners();
        for (int i = 0; listeners != null && i < listeners.length; i++) {
            if (listeners[i] == resizeListener) {
                return true;
            }
        }
        return false;
    }

    public void setPages(AtStreamPdfPage[] pages)
    {
        this.pages = pages;

        // A new page set always starts at the first page. A null page array counts as zero pages.
        this.currentPageIndex = 0;
        
        int pageCount = 0;
        if(pages != null) pageCount = pages.length;
        
        createPageView();
        showPageCount(pageCount);
        layoutComponents();
        markModified();
        installActionListener();
        initializeView();
        
        // This runs on every setPages call, so a hidden left pane stays collapsed after new pages
        // are loaded.
        if (!leftPaneVisible)
        	splitPane.setDividerLocation(0);
        
        validate();
        locationCombo.validate();
        
        if (pageView != null)            
            pageView.setRenderMode(3);
            
        // Displays the first page, matching the reset currentPageIndex.
        show(0);
        
        if (thumbnailsView != null) thumbnailsView.refreshThumbnails();
    }

	//
	// Show page count
	//
	
	private void showPageCount(int count)
	{
		// The page info panel and its content panel are built once. Later calls only replace the
		// text.
		if (!messagePanelCreated)
		{
			buttonPanel = new PageInfoPanel(count);
			contentPanel = new JPanel(new BorderLayout());
			contentPanel.add(buttonPanel, BorderLayout.NORTH);
			messagePanelCreated = true;
		}

		// Zero or negative counts use the zero-dash prefix, and any other count uses the one-dash
		// prefix. For example, 12 pages give the one-dash text followed by "12".
		if (count <= 0)
		{ 				
			buttonPanel.setPrintField(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ZERO_DASH") + count);
		}
		else
		{
			buttonPanel.setPrintField(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ONE_DASH") + count);
		}
	}
	
	private void createPageView()
	{		
		// The view components are built once per pane, and later setPages calls reuse them.
		if (!pageViewCreated)
		{					
			if (statusBar == null) 
            {
                statusBar = createStatusPane();
			}
            				
			pageView = new PageView();
			pageView.setFocusable(true);
			pageView.addMouseListener(new MouseAdapter() 
				{
					public void mouseClicked(MouseEvent e)
					{
						// Clicking gives the page view keyboard focus.
						pageView.grabFocus();
					}
					
					public void mousePressed(MouseEvent e)
					{
						pageView.setCursor(handClosedCursor);
					}

					public void mouseReleased(MouseEvent e)
					{
						pageView.setCursor(defaultCursor);
					}

					// Leaving the view drops the hand icons so they only show over the page.
					public void mouseExited(MouseEvent e)
					{
						pageView.setCursor(busyCursor);						
					}

					public void mouseEntered(MouseEvent e)
					{
						pageView.setCursor(defaultCursor);						
					}
				});

			// Dragging the page scrolls the view.
			pageView.addMouseMotionListener(new MouseMotionListener()
			{
				Point lastPoint = new Point();
				
				public void mouseDragged(MouseEvent e)
				{
										
					if (lastPoint == null) return;
					
					JScrollBar vertical = pageScroller.getVerticalScrollBar();					
					JScrollBar horizontal = pageScroller.getHorizontalScrollBar();

					// Points are kept relative to the scroll offset, in viewport terms, so a view
					// that scrolls under a still pointer does not count as movement. Example: view
					// x 500 at scroll value 300 is viewport x 200.
					Point currentPoint = new Point((int)e.getPoint().getX() - horizontal.getValue(), (int)e.getPoint().getY() - vertical.getValue());
			
					// The scroll moves opposite to the drag so the page follows the hand. Example:
					// last viewport x 200, current 220, scroll value 300 gives newX 280.
					int newX = (int)(horizontal.getValue() - (currentPoint.getX() - lastPoint.getX()));
					int newY = (int)(vertical.getValue() - (currentPoint.getY() - lastPoint.getY()));

					horizontal.setValue(newX);
					vertical.setValue(newY);
					
					// Storing the new viewport point makes each drag event apply only the distance
					// since the previous event.
					lastPoint.setLocation(currentPoint);
					
				}

				public void mouseMoved(MouseEvent e)
				{
					JScrollBar vertical = pageScroller.getVerticalScrollBar();					
					JScrollBar horizontal = pageScroller.getHorizontalScrollBar();

					// Seeds the drag origin on every hover, so the first drag event measures from
					// where the pointer rested before the press.
					lastPoint.setLocation(e.getPoint().getX() - horizontal.getValue(), 
					                      e.getPoint().getY() - vertical.getValue()); 
				}				
			});
			
			
			thumbnailsView = new ThumbnailsPanel();
            thumbnailsScroller = new JScrollPane(thumbnailsView);
            new AtMouseWheelScrollListener(thumbnailsScroller, 25);	

            // The root carries an empty title and no page data, so the tree starts with a single
            // blank root.
            AtPdfTOCNodeData tocNodeData = new AtPdfTOCNodeData("", null, null, null, null);
	    	DefaultMutableTreeNode bookmarkNode = new DefaultMutableTreeNode(tocNodeData);
	        bookmarkTree = new JTree(bookmarkNode);
	        bookmarkTree.addTreeSelectionListener(new TocSelectionListener());
	        bookmarkTree.setCellRenderer(new TocTreeCellRenderer());
	        // JTree shows renderer tool tips only once it is registered with the ToolTipManager.
	        ToolTipManager.sharedInstance().registerComponent(bookmarkTree);	        	        		 	
            
	        // Add the tree in a scrolling pane.
	        bookmarkScroller = new JScrollPane(bookmarkTree);
	        new AtMouseWheelScrollListener(bookmarkScroller, 25);

            AtPdfTOCNodeData customNodeData = new AtPdfTOCNodeData("", null, null, null, null);
	    	DefaultMutableTreeNode customNode = new DefaultMutableTreeNode(customNodeData);
	        customTree = new JTree(customNode);
	        customTree.addTreeSelectionListener(new TocSelectionListener());
	        customTree.setCellRenderer(new TocTreeCellRenderer());
	        ToolTipManager.sharedInstance().registerComponent(customTree);	        	        		 	
	        customTreeScroller = new JScrollPane(customTree);
	        new AtMouseWheelScrollListener(customTreeScroller, 25);

			// The true flag redraws both trees continuously while the divider is dragged.
			bookmarkSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, bookmarkScroller, customTreeScroller);
            // The custom tree starts hidden, so the bookmarks tab shows only the bookmark tree
            // until it is made visible.
            customTreeScroller.setVisible(false);
	                       
			pageScroller = new JScrollPane(pageView);
			pageView.setAutoscrolls(true);

			pageScroller.setWheelScrollingEnabled(true);
			new AtMouseWheelScrollListener(pageScroller, 25);			

			leftTab.addTab(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PAGES"), thumbnailsScroller);
			leftTab.addTab(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_BOOKMARKS"), bookmarkSplitPane);
			
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, 
											leftTab, 
												pageScroller);
			splitPane.setDividerSize(3);
			// The left tabs start splitLocation pixels wide, 110 by default. setPages collapses
			// them to 0 when the left pane is hidden.
			splitPane.setDividerLocation(splitLocation);
			// Keep the bookmark selection in step with the displayed page when the bookmarks tab is shown.
    		leftTab.addChangeListener(new ChangeListener()
                {
                    public void stateChanged(ChangeEvent e)
                    {
                    	// Acts only when the bookmarks tab becomes selected. Switching to the
                    	// pages tab changes nothing.
                    	if (leftTab.getSelectedComponent() == bookmarkSplitPane)
                    	{
                    		TreePath path = bookmarkTree.getSelectionPath();
                    		// With no selection, a null node, or a selected page number that
                    		// differs from the displayed page index, the selection moves to the
                    		// displayed page.
                    		if (path == null)
                    			selectBookmark(getDisplayedPageIndex());
                    		else {                    			
		    	                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		                        if (node != null) {
			    	                AtPdfTOCNodeData nodeData = (AtPdfTOCNodeData)node.getUserObject();	           
		    		                String pageNoStr = nodeData.getPageNo();
		        	                try {
		        	                	// A node without a page number keeps its selection. A
		        	                	// number that fails to parse is logged, and the selection
		        	                	// is left as is.
		        	                	if (pageNoStr != null) { 
		        	                	    int selectedPageNo = Integer.parseInt(pageNoStr);
		        	                	    if (selectedPageNo != getDisplayedPageIndex())
		        	                	    	selectBookmark(getDisplayedPageIndex());
		        	                	}
		                            } catch (Throwable t) {
		                            	AtDebug.debug(t);
		                            }
                    		    } else
                    		    	selectBookmark(getDisplayedPageIndex());
                    		}
                    	}
                    }
				});

			pageViewCreated = true;
		}
	}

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
        return buttonPanel.getViewerMenuBar();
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


    public AtStreamPdfPage[] getPages() {
        return pages;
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
        // Blocks the caller, polling once a second until getPages() is non-null or the loader
        // thread has ended. Interrupts during sleep are ignored.
        this.pages = null;
        this.showPdf(file);
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (Throwable t) {
            }
            if (getPages() != null || !loaderThread.isAlive()) {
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

        // A file shown through showPdf(File) comes here as its URL and stays the source.
        if (inputType != 1)
            this.currentFile = null;
        this.documentBytes = null;
        this.currentPdfUrl = pdfUrl;
        this.inputType = 2;

        // Loading runs on its own thread, so this method returns before any page is available.
        Runnable runner = new Runnable() {
            public void run() {
                // loadPrinterDocument has already selected the location in the combo on success.
                // The editor item read here is therefore that location, and it is added to the
                // history. The combo and the bookmark tree change on the event thread.
                final boolean loaded = loadPrinterDocument(pdfUrl, printer);
                onEventThread(new Runnable() {
                    public void run() {
                if (loaded) {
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
                });
            }
        };

        Thread t = new Thread(runner);
        t.setPriority(Thread.MAX_PRIORITY);
        loaderThread = t;
        t.start();
    }

    /**
     * Displays the given PDF Document data bytes
     */
    public void showPdf(final byte[] pdfData) {
        stopCurrentLoading();

        // The byte source is kept by reference; later changes by the caller reach this field.
        this.documentBytes = pdfData;
        this.currentFile = null;
        this.currentPdfUrl = null;
        this.inputType = 3;
        Runnable runner = new Runnable() {
            public void run() {

                // Success is not checked here. loadPrinterDocument has already reported any error.
                loadPrinterDocument(pdfData, printer);
                // Re-checks inputType because another showPdf call may have changed it while this
                // thread was loading. The address field changes on the event thread.
                onEventThread(new Runnable() {
                    public void run() {
                if (inputType == 3) {
                    String message = AtCommonResource.MESSAGE_RESOURCE
                            .getText("PDF_FROM_BYTES");
                    JTextField textField = (JTextField) locationCombo
                            .getEditor().getEditorComponent();
                    textField.setText(AtCommonResource.MESSAGE_RESOURCE
                            .getText("PDF_NONE"));
                    setStatusBarMessage(message);
                }
                    }
                });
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

    /** Runs the task on the event thread, which the viewer's components belong to, and waits. */
    private static void onEventThread(Runnable task) {
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (Exception e) {
            AtDebug.debug(e);
        }
    }

    /**
     * Loads the pages of the given source and shows them; returns whether
     * loading succeeded.
     */
    private boolean loadPrinterDocument(Object source,
            AtPdfStreamPrinter printer) {
        // A Throwable from getPageable leaves pageDoc null. A null result, zero pages or a
        // printer error all count as failure and show the printer's message, else the Throwable's.
        startLoadingAnimation(source);
        int pageNum = 0;
        Pageable pageDoc = null;
        String readError = null;
        try {
            pageDoc = readPageable(source, printer);

        } catch (Throwable ex) {
            readError = ex.getMessage();
        }
        if (pageDoc == null || pageDoc.getNumberOfPages() == 0
                || printer.hasError()) {
            String message = printer.getErrorMessage();
            JOptionPane.showMessageDialog(this,
                    message == null || message.length() == 0 ? readError : message,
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
            // The pages and the combo are the viewer's components, so they change on the event
            // thread. The onLoad flag is set only for the duration of displayPages.
            onEventThread(new Runnable() {
                public void run() {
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
                }
            });
            stopLoadingAnimation(printer);
            return true;
        }
    }

    /**
     * Reads the pages of the source with the printer, through the password provider if there is one.
     */
    private Pageable readPageable(Object source, AtPdfStreamPrinter printer)
            throws Exception {
        PasswordProvider passwordProvider = createPasswordProvider();
        if (passwordProvider != null) {
            printer.setEncryptionPassword(passwordProvider.getPassword());
        }
        return printer.getPageable(passwordProvider == null ? source
                : DataCommUtil.getByteData(source, passwordProvider));
    }

    /**
     * The password and web login that documents are opened with; null opens them as they are.
     */
    protected PasswordProvider createPasswordProvider() {
        return null;
    }

    /**
     * Shows the pages just loaded, from the first page on, through setPages.
     */
    private void displayPages(AtStreamPdfPage[] pages) {
        setPages(pages);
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
        this.currentPageIndex = 0;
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


  private void showAboutDialog() {
    Window w = AtComponentUtil.getWindowForComponent(this);
    AboutDialog aboutDialog = null;
    String about = (AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ABOUT_SMARTJPRINT"));
    String version = "1.6.1";
    String licensee = com.selnorio.pdfprint.InitCheck.licensee;
    if (w != null) {
      // AboutDialog takes a Frame or a Dialog as owner, so the window type picks the constructor.
      if (w instanceof Frame) {
        aboutDialog = new AboutDialog((Frame) w, owner, version, licensee, about);
      } else if (w instanceof Dialog) {
        aboutDialog = new AboutDialog((Dialog) w, owner, version, licensee, about);
      }
    } else {
      aboutDialog = new AboutDialog((Frame) null, owner, version, licensee, about);
    }
    aboutDialog.setVisible(true);
  }


  protected void clockwiseRotationActionPerformed(ActionEvent e) {
    rotateClockwise();
  }

  /**
   *
   * Rotates the page clockwise by 90 degrees.
   *
   */
  public void rotateClockwise() {
    // Does nothing when no document is loaded.
    if (pages == null || pages.length == 0) {
      return;
    }

    pageView.rotate(1, 90, true);
  }

  protected void anticlockwiseRotationActionPerformed(ActionEvent e) {
    rotateAnticlockwise();
  }

  /**
   *
   * Rotates the page anticlockwise by 90 degrees.
   *
   */
  public void rotateAnticlockwise() {
    // Does nothing when no document is loaded.
    if (pages == null || pages.length == 0) {
      return;
    }
    pageView.rotate(2, 90, true);
  }

  protected void fitPageToViewWidth(ActionEvent e) {
    fitPageToViewWidth();
  }

  /**
   *
   * Scales the page so that its width fits the width of the viewing area.
   *
   */
  public void fitPageToViewWidth() {
    if (pages == null || pages.length == 0) {
      return;
    }
    JSplitPane splitPane = this.splitPane;
    Component c = splitPane.getRightComponent();
    float viewWidth = c.getSize().width;
    float pageOrigWidth = pageView.getPage().getSize().width;
	// Leaves 20 units of margin on each side. Example: a view 652 wide and a page 612 wide give
	// (652 - 40) / 612 = 1.0.
	zoom = (viewWidth - 2 * 20) / pageOrigWidth;

    pageView.applyZoom(4);

    if (pages == null || pages.length == 0) {
      return;
    }

    int pageNum = getDisplayedPageIndex();

    thumbnailsView.selectThumbnail(pageNum);
  }

  protected void fitPageToViewHeight(ActionEvent e) {
    fitPageToViewHeight();
  }

  /**
   *
   * Scales the page so that its height fits the height of the viewing area.
   *
   */
  public void fitPageToViewHeight() {
    if (pages == null || pages.length == 0) {
      return;
    }

    JSplitPane splitPane = this.splitPane;
    Component c = splitPane.getRightComponent();
    float viewHeight = c.getSize().height;
    float pageOrigHeight = pageView.getPage().getSize().height;
	// Same 20-unit margin above and below as the width fit uses sideways.
	zoom = (viewHeight - 2 * 20) / pageOrigHeight;

    pageView.applyZoom(4);

    if (pages == null || pages.length == 0) {
      return;
    }

    int pageNum = getDisplayedPageIndex();

    thumbnailsView.selectThumbnail(pageNum);
  }

  protected void fitToPage(ActionEvent e) {
    fitToPage();
  }

  /**
   *
   * Fits to page based on the aspect ratio of the visible area.
   *
   */
  public void fitToPage() {

    JViewport vport = pageScroller.getViewport();

    Rectangle vrect = vport.getViewRect();
    // A view wider than tall is limited by height, so height is fitted. Otherwise width is fitted.
    // The empty-document check is left to the called method.
    if (vrect.width > vrect.height) {
      fitPageToViewHeight();
    } else {
      fitPageToViewWidth();
    }

  }

  public final Vector getSelectedPagesForSaveAs() {
    return navigation.exporter.parsePageNumbers(pages);
  }

  public int[] getSelectedPagesForPrint() {
    if (printDialog == null) {
      // Returns null until showPrintDialog() has created the dialog. The displayed page is passed
      // 1-based, while getDisplayedPageIndex() is 0-based.
      return null;
    }

    int pagesCount = getPageCount();
    int displayedPage = getDisplayedPageIndex() + 1; // count starts at 1

    int[] pages = printDialog.getRange(pagesCount, displayedPage);
    return pages;
  }

  private boolean containsLetter(String text) {
    int length = text.length();

    for (int i = 0; i < length; ++i) {
      char ch = text.charAt(i);
      // Character.isLetter also accepts non-Latin letters.
      if (Character.isLetter(ch)) {
        return true;
      }
    }
    return false;
  }

  private String getLocationTextWithoutSpaces() {
    AtPdfViewPane.PageInfoPanel buttonPanel = this.buttonPanel;
    String locationText = buttonPanel.getPrintField();
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < locationText.length(); i++) {
      char ch = locationText.charAt(i);
      // Only the plain space is removed. Tabs and other whitespace are kept.
      if (ch != ' ') {
        sb.append(ch);
      }
    }

    return sb.toString();
  }

  private boolean isRangeText(String text) {
    // StringTokenizer skips empty tokens, so "-5" is a single token and not a range. "1-3-5"
    // counts as a range.
    StringTokenizer st = new StringTokenizer(text, "-");
    int tokens = st.countTokens();
    if (tokens >= 2) {
      return true;
    }

    return false;
  }

  /**
   * Only the first two tokens are used, so "2-4" gives 2, 3, 4. A start above the end gives an
   * empty Vector. Non-numeric text throws NumberFormatException.
   */
  private Vector parseRangePages(String text) {
    StringTokenizer st = new StringTokenizer(text, "-");
	String start = st.nextToken();
    String end = st.nextToken();

    int startPage = Integer.parseInt(start);
    int endPage = Integer.parseInt(end);

    Vector pages = new Vector();

    for (int i = startPage; i <= endPage; i++) {
      pages.add(new Integer(i));
    }

    return pages;
  }

  protected void printActionPerformed(ActionEvent e) {
    // Printing is a no-op when no document is loaded.
    if (pages == null || pages.length == 0) {
      return;
    }

    if (pages == null) {
      return;
    }

    navigation.exporter.printPages2(pages);
  }

  protected void editUrlList(ActionEvent e) {
    ComboBoxModel model = locationCombo.getModel();
    String[] items = new String[model.getSize()];

    for (int i = 0; i < items.length; i++) {
      // Every model element must be a String, or the cast throws ClassCastException.
      items[i] = (String) model.getElementAt(i);
    }

    String title = AtCommonResource.MESSAGE_RESOURCE.getText("PDF_URL_LIST_EDIT_TITLE");
    AtURLEditDialog dialog = null;
    Window w = AtComponentUtil.getWindowForComponent(this);

    // The dialog is modal only when there is an owner window.
    if (w != null) {
      if (w instanceof Frame) {
        dialog = new AtURLEditDialog(items, (Frame) w, title, true);
      } else if (w instanceof Dialog) {
        dialog = new AtURLEditDialog(items, (Dialog) w, title, true);
      }
    } else {
      dialog = new AtURLEditDialog(items, (Frame) null, title, false);
    }

    dialog.setSize(new Dimension(500, 300));

    centerOverOwner(dialog);

    dialog.setVisible(true);

    boolean okClicked = !dialog.isCancelled();

    if (!okClicked) {
      dialog.dispose();
      return;
    }

    // Only a DefaultComboBoxModel is rebuilt. The selection is read before removeAllElements
    // clears it, then restored.
    if (model instanceof DefaultComboBoxModel) {
      Object selection = model.getSelectedItem();
      DefaultComboBoxModel comboModel = (DefaultComboBoxModel) model;
      comboModel.removeAllElements();

      for (int i = 0; i < dialog.getItemCount(); i++) {
        String item = (String) dialog.getItemAt(i);
        comboModel.addElement(item);
      }

      locationCombo.setSelectedItem(selection);

      locationCombo.revalidate();

      dialog.dispose();
    }

  }

  protected void openPdfFileActionPerformed(ActionEvent e) {
    JTextField textField = (JTextField) locationCombo.getEditor().getEditorComponent();
    // The current editor text is kept so it can be put back if the file cannot be turned into a
    // URL.
    this.lastDirectory = textField.getText();
    File pdfFile = chooseFile();
    if (pdfFile == null) {
      return;
    }

    URL url = null;
    try {
      url = pdfFile.toURL();
    } catch (Throwable t) {
      AtDebug.debug(t);
      JOptionPane.showMessageDialog(this, t.getMessage(), AtCommonResource.MESSAGE_RESOURCE.getText("Error"), JOptionPane.ERROR_MESSAGE);
      locationCombo.setSelectedItem(this.lastDirectory);
      return;
    }

    JTextField tf = (JTextField) locationCombo.getEditor().getEditorComponent();
    // The file URL is placed in the editor and opened through urlOpenActionPerformed, so chosen
    // files and typed URLs share one open path.
    tf.setText(url.toString());
    urlOpenActionPerformed(e);
  }

  protected void urlOpenActionPerformed(ActionEvent e) {
    JTextField textField = (JTextField) locationCombo.getEditor().getEditorComponent();
    this.lastDirectory = textField.getText();

    String spec = buttonPanel.getLocationText();

    URL newURL = null;
    try {
      // A malformed location shows an error and restores the previous editor text. No document is
      // opened.
      newURL = new URL(spec);
    } catch (Throwable t) {
      JOptionPane.showMessageDialog(this, t.getMessage(), AtCommonResource.MESSAGE_RESOURCE.getText("Error"),
              JOptionPane.ERROR_MESSAGE);
      locationCombo.setSelectedItem(this.lastDirectory);
      return;
    }

    showPdf(newURL);
  }

  protected void pdfSaveActionPerformed(ActionEvent e) {
    navigation.exporter.saveAsPdf(e, owner);
  }

  protected void savePagesAsPNGActionPerformed(ActionEvent e) {
    navigation.exporter.exportPng();
  }

  protected void savePagesAsJPEGActionPerformed(ActionEvent e) {
    navigation.exporter.exportJpeg();
  }

  private void centerOverOwner(Component component) {
    Container parent = owner;
    if (parent == null) {
      return;
    }
    // getLocationOnScreen throws IllegalComponentStateException if the owner is not showing.
    Point pt = parent.getLocationOnScreen();
    Dimension screenDim = parent.getSize();
    Rectangle parentBounds = new Rectangle(pt.x, pt.y, screenDim.width,
            screenDim.height);

    // Centres the component on the owner's screen bounds. Example: owner at (100, 50) sized 800 x
    // 600, dialog 500 x 300 gives (250, 200).
    int dx = parentBounds.getLocation().x
            + (int) (parentBounds.getWidth() / 2.0) - component.getSize().width / 2;
    int dy = parentBounds.getLocation().y
            + (int) (parentBounds.getHeight() / 2.0) - component.getSize().height / 2;

    // A negative position is moved to 10 so the component's corner stays on screen.
    if (dx < 0) {
      dx = 10;
    }

    if (dy < 0) {
      dy = 10;
    }

    component.setLocation(dx, dy);
  }

  /**
   * Sets the button's visibility. If visible flag is set to true, the button
   * will be made visible, otherwise the button will be hidden.
   */
  public void setPreviewButtonVisible(String command, boolean isVisible) {

    // Buttons are looked up by command in buttonsByCommand and menu items by the same command in
    // properties. Either may be absent.
    AtImageCellWidget btn = (AtImageCellWidget) buttonsByCommand.get(command);

    if (btn != null) {
      btn.setVisible(isVisible);

      AtPdfViewPane.PageInfoPanel btnPanel = buttonPanel;
      // Revalidate so the panel layout is recomputed after a button shows or hides.
      btnPanel.revalidate();
    }
    JMenuItem menuItem = (JMenuItem) properties.get(command);
    if (menuItem != null) {
      menuItem.setVisible(isVisible);
    }

  }

  /**
   * If flag is true, the button is enabled. Otherwise the button will be
   * disabled.
   */
  public void setPreviewButtonEnabled(String command, boolean isEnabled) {

    AtImageCellWidget btn = (AtImageCellWidget) buttonsByCommand.get(command);

    if (btn != null) {
      btn.setEnabled(isEnabled);

      AtPdfViewPane.PageInfoPanel btnPanel = buttonPanel;
      btnPanel.revalidate();
    }
    JMenuItem menuItem = (JMenuItem) properties.get(command);
    if (menuItem != null) {
      menuItem.setEnabled(isEnabled);
    }

  }

  /**
   * If there is an associated button with the command, the button tooltip is
   * set to the text passed as second parameter.
   */
  public void setPreviewButtonTooltipText(String command, String text) {
    AtImageCellWidget btn = (AtImageCellWidget) buttonsByCommand.get(command);

    if (btn != null) {
      btn.setToolTipText(text);
    }
    JMenuItem menuItem = (JMenuItem) properties.get(command);
    if (menuItem != null) {
      menuItem.setToolTipText(text);
    }
  }

  /**
   * If there is an associated button for the command, the method sets the
   * button's icon.
   */
  public void setPreviewButtonImage(String command, ImageIcon icon) {
    AtImageCellWidget btn = (AtImageCellWidget) buttonsByCommand.get(command);

    if (btn != null) {
      btn.setIcon(icon);
      btn.repaint();
    }
    JMenuItem menuItem = (JMenuItem) properties.get(command);
    if (menuItem != null) {
      menuItem.setIcon(icon);
    }
  }

  /**
   * With fitToPrintPage true, the displayed page is printed and pageIndex is not used.
   */
  public void printCurrentPage(boolean fitToPrintPage) {
    printPageIndex(fitToPrintPage, getDisplayedPageIndex(), 1);
  }

  public void printPageIndex(boolean fitToPrintPage, int pageIndex, int copies) {

    if (fitToPrintPage) {
      AtStreamPdfPage[] p = new AtStreamPdfPage[1];
      p[0] = getDisplayedPage();
      printPages(p, false, copies);
    } else {
      printPageIndex(pageIndex, copies);
    }

  }

  public void printPages(AtStreamPdfPage[] pages, boolean printAll, int copies) {
    navigation.exporter.printPages3(pages, printAll, copies);
  }

  /**
   * Prints the currently displayed page.
   */
  public void printCurrentPage() {
    printCurrentPage(1);
  }

  public void printCurrentPage(int copies) {
    printPageIndex(getDisplayedPageIndex(), copies);
  }

  public void printPageIndex(int n, int copies) {
    PageFormat fmt = getDefaultPrinterPageFormat();
    printPageIndex(fmt, n, copies);
  }

  public void printPageIndex(PageFormat fmt, int n, int copies) {
    // lookupDefaultPrintService returns null when no default printer is configured.
    PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
    printPageIndex(ps, fmt, n, copies);
  }

  public void printPageIndex(PrintService ps, PageFormat fmt, int n, int copies) {

    PrinterJob job = PrinterJob.getPrinterJob();
    try {
      Book b = new Book();

      // validatePage adjusts the format to what the printer job can handle before it is cloned per
      // page.
      PageFormat validatedPageFormat = job.validatePage(fmt);

      AtStreamPdfPage pdfpage = getPageAt(n);
      // The zoom, format and fit settings below go on the instance returned by newInstance(), not
      // on the page taken from the view.
      AtStreamPdfPage tempPage = pdfpage.newInstance();
      tempPage.getMediaBoxInfo().setZoom(1.0);
      PageFormat clonedPageFormat = AtComponentUtil.getClonedPageFormat(validatedPageFormat);
      tempPage.setPrinterPageFormat(clonedPageFormat);
      tempPage.setFitToPrintableArea(true);
      // Book.append with a count adds that many consecutive pages with the same painter and
      // format. This is how copies are produced.
      b.append(tempPage, clonedPageFormat, copies);

      job.setPrintService(ps);
      job.setPageable(b);
      String title = getDocumentName();
      job.setJobName(title);

      job.print();

      AtDebug.debug("printPageIndex() printed to: " + ps.getName());
    } catch (Throwable t) {
      AtDebug.debug(t);
    }
  }

  public void printPages(AtStreamPdfPage[] pages) {
    printPages(pages, 1);
  }

  public void printPages(AtStreamPdfPage[] pages, int copies) {
    PageFormat fmt = getDefaultPrinterPageFormat();
    printPages(pages, fmt, copies);
  }

  public void printPages(AtStreamPdfPage[] pages, PageFormat fmt, int copies) {
    PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
    printPages(pages, ps, fmt, copies);
  }

  public void printPages(AtStreamPdfPage[] pages, PrintService ps, PageFormat fmt, int copies) {
    PrinterJob job = PrinterJob.getPrinterJob();

    try {
      Book b = new Book();

      PageFormat validatedPageFormat = job.validatePage(fmt);

      // A null array yields an empty Book instead of an exception from the loop.
      for (int i = 0; pages != null && i < pages.length; i++) {
        AtStreamPdfPage pdfpage = pages[i];
        AtStreamPdfPage tempPage = pdfpage.newInstance();

        tempPage.getMediaBoxInfo().setZoom(1.0);
        PageFormat clonedPageFormat = AtComponentUtil.getClonedPageFormat(validatedPageFormat);
        tempPage.setPrinterPageFormat(clonedPageFormat);
        tempPage.setFitToPrintableArea(true);
        b.append(tempPage, clonedPageFormat, copies);
      }

      job.setPrintService(ps);
      String title = getDocumentName();
      job.setJobName(title);

      job.setPageable(b);

      job.print();

      AtDebug.debug("printPageIndex() printed to: " + ps.getName());
    } catch (Throwable t) {
      AtDebug.debug(t);
    }
  }

  public PageFormat getDefaultPrinterPageFormat() {
    PageFormat fmt = new PageFormat();
    Paper paper = new Paper();
    // 612 x 792 points is 8.5 x 11 inches at 72 points per inch.
    double SHEET_WIDTH = 612;
    double SHEET_HEIGHT = 792;
    paper.setSize(SHEET_WIDTH, SHEET_HEIGHT);
    // The imageable area covers the whole sheet, so there are no margins unless validatePage later
    // narrows it.
    paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
    fmt.setPaper(paper);
    return fmt;
  }

  /**
   * A new modal dialog is built on every call. Copies, range type and range are reset each time.
   * setVisible blocks until the dialog closes. The dialog is kept in printDialog for
   * getSelectedPagesForPrint().
   */
  public boolean showPrintDialog() {
    Window w = AtComponentUtil.getWindowForComponent(owner);
    String title = AtCommonResource.MESSAGE_RESOURCE.getText("PRINT_DIALOG_TITLE");
    if (w instanceof Frame) {
      printDialog = new AtPdfPrintDialog((Frame) w, title, true);
    } else if (w instanceof Dialog) {
      printDialog = new AtPdfPrintDialog((Dialog) w, title, true);
    } else {
      printDialog = new AtPdfPrintDialog((Frame) null, title, true);
    }

    printDialog.setCopies(1);
    printDialog.setRangeSelectionType(1);
    printDialog.setRange(getPageCount());

    AtComponentUtil.centerOnContainer(w, printDialog);

    printDialog.setVisible(true);

    boolean okPressed = printDialog.isOkPressed();
    return okPressed;
  }

  /**
   * Shows or hides the status bar.
   */
  public void setStatusBarVisible(boolean visible) {
    statusBar.statusPane.setVisible(visible);
    statusBar.statusPane.invalidate();
  }

  protected KeyValueObject[] createZoomComboValueList() {
    // Entries run from 500 down to 25 in steps of 25. The values are percentages, whereas the zoom
    // field holds a factor where 1.0 means 100%.
    KeyValueObject[] vv = new KeyValueObject[]{
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("500%"), 500.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("475%"), 475.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("450%"), 450.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("425%"), 425.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("400%"), 400.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("375%"), 375.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("350%"), 350.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("325%"), 325.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("300%"), 300.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("275%"), 275.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("250%"), 250.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("225%"), 225.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("200%"), 200.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("175%"), 175.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("150%"), 150.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("125%"), 125.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("100%"), 100.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("75%"), 75.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("50%"), 50.0),
      new KeyValueObject(AtCommonResource.MESSAGE_RESOURCE.getText("25%"), 25.0)};

    return vv;
  }

  public double getCurrentZoom() {
    return this.zoom;
  }

  public void setCurrentZoom(float z) {
    // The zoom is stored even with no page view yet. Applying it and reselecting the page and
    // thumbnail happen only once pageView exists.
    this.zoom = z;
    if (pageView != null) {
      pageView.applyZoom(5);
      int pageNum = getDisplayedPageIndex();
      show(pageNum);
      thumbnailsView.selectThumbnail(pageNum);
    }
  }

  protected void resetZoomSelection(double zoomFactor) {
    String percent = getPercentStringFromZoom(zoomFactor);
    StringBuffer sb = new StringBuffer();
    sb.append(percent).append(AtCommonResource.MESSAGE_RESOURCE.getText("PERCENT_CHAR"));
    String text = sb.toString();
    double dval = zoomFactor;
    // Converts the factor to a percentage to match the zoom list values. Example: 1.5 gives the
    // text "150" plus the percent resource and the value 150.0.
    dval *= 100;
    KeyValueObject keyValue = new KeyValueObject(text, dval);
    this.percentCombo.setSelectedItem(keyValue);
  }

  /**
   * Returns the zoom as a whole percentage, rounded up when the first two
   * fraction digits exceed 50.
   */
  public String getPercentStringFromZoom(double num) {
    // Worked example: a value printed as 125.75 gives integer part 125 and fraction digits "75".
    // Since 75 > 50 the result is "126". A fraction of exactly 50 stays at 125.
    String val = String.valueOf(num * 100);
    int decimalPointIndex = val.indexOf('.');
    String str = null;
    long testVal = 0;
    if (decimalPointIndex >= 0) {
      str = val.substring(0, decimalPointIndex);
      testVal = Integer.parseInt(str);
      str = val.substring(decimalPointIndex + 1);
      if (str != null) {
        // Only the first two fraction digits decide rounding. Later digits are ignored.
        if (str.length() >= 2) {
          str = str.substring(0, 2);
        }

        long tval = Long.parseLong(str);

        if (tval > 50) {
          testVal++;
        }
      }
    } else {
      testVal = Integer.parseInt(val);
    }

    return String.valueOf(testVal);
  }


  private Cursor customCursor;
  private String[] names;

  /**
   * Sets the minimum zoom percentage threshold value.
   * The minimum zoom percentage is used to prevent users from zooming out into abnormal percent of the document.
   * @param minZoomPercent the minimum zoom percentage threshold value.
   * @see #setMaximumZoomPercent(int)
   */
  public void setMinimumZoomPercent(int minZoomPercent) {
    // The cast applies to the int before the division, so fractions survive: 25 is stored as 0.25
    // and 150 as 1.5, not 0 and 1.
    this.minZoom = (float) minZoomPercent/100;
  }

  /**
   * Returns the minimum zoom percentage threshold value.
   * The minimum zoom percentage is used to prevent users from zooming out into abnormal percent of the document.
   * @return the minimum zoom percentage threshold value.
   * @see #setMaximumZoomPercent(int)
   */
  public double getMinimumZoomPercent() {
    // minZoom passed through float, so this can return slightly more or less than the value set.
    // For example, 33 becomes 0.33f, which reads back as about 33.0000013.
    return this.minZoom*100;
  }

  /**
   * Sets the maximum zoom percentage threshold value.
   * The maximum zoom percentage is used to prevent users from zooming into abnormal percent of the document.
   * @param maxZoomPercent the maximum zoom percentage threshold value.
   * @see #setMinimumZoomPercent(int)
   */
  public void setMaximumZoomPercent(int maxZoomPercent) {
    // Stored as a fraction like minZoom, so 400 becomes 4.0.
    this.maxZoom = (float) maxZoomPercent/100;
  }

  /**
   * Returns the maximum zoom percentage threshold value.
   * The maximum zoom percentage is used to prevent users from zooming into abnormal percent of the document.
   * @return the maximum zoom percentage threshold value.
   * @see #setMinimumZoomPercent(int)
   */
  public double getMaximumZoomPercent() {
    return this.maxZoom*100;
  }

  /**
   * Sets the zoom percentage whenever the user alters the zoom setting.
   * @param zoomPercentChange the value of the zoom percentage.
   */
  public void setZoomPercentChange(double zoomPercentChange) {
    this.zoomPercentChange = zoomPercentChange;
  }

  /**
   * Returns the percentage zoom whenever the user alters the zoom setting.
   * @return the value of the zoom percentage.
   */
  public double getZoomPercentChange() {
    return zoomPercentChange;
  }

  /**
   * Sets the pixel value of the x-position of the thumbnails PDF pages.
   * @param thumbnailX the x-position of the thumbnails in pixel.
   */
  public void setThumbnailsX(int thumbnailX) {
    this.thumbnailX = thumbnailX;
  }

  /**
   * Returns the pixel value of the x-position of the thumbnails PDF pages.
   * @return the x-position of the thumbnails in pixel.
   */
  public int getThumbnailsX() {
    return this.thumbnailX;
  }

  /**
   * Sets the pixel value of the y-position of the thumbnails PDF pages.
   * @param thumbnailY the y-position of the thumbnails in pixel.
   */
  public void setThumbnailsY(int thumbnailY) {
    this.thumbnailY = thumbnailY;
  }

  /**
   * Returns the pixel value of the y-position of the thumbnails PDF pages.
   * @return the y-position of the thumbnails in pixel.
   */
  public int getThumbnailsY() {
    return this.thumbnailY;
  }

  /**
   * Sets the pixel value of the margin of the thumbnails PDF pages.
   * @param thumbnailMargin the margin of the thumbnails in pixel.
   */
  public void setThumbnailsMargin(int thumbnailMargin) {
    this.thumbnailMargin = thumbnailMargin;
  }

  /**
   * Returns the pixel value of the margin of the thumbnails PDF pages.
   * @return the margin of the thumbnails in pixel.
   */
  public int getThumbnailsMargin() {
    return this.thumbnailMargin;
  }

  /**
   * Sets the pixel value of the width of the thumbnails PDF pages.
   * @param thumbnailWidth the width of the thumbnails in pixel.
   */
  public void setThumbnailWidth(int thumbnailWidth) {
    this.thumbnailWidth = thumbnailWidth;
  }

  /**
   * Returns the pixel value of the width of the thumbnails PDF pages.
   * @return the width of the thumbnails in pixel.
   */
  public int getThumbnailWidth() {
    return this.thumbnailWidth;
  }

  /**
   * Sets the pixel value of the height of the thumbnails PDF pages.
   * @param thumbnailHeight the height of the thumbnails in pixel.
   */
  public void setThumbnailHeight(int thumbnailHeight) {
    this.thumbnailHeight = thumbnailHeight;
  }

  /**
   * Returns the pixel value of the height of the thumbnails PDF pages.
   * @return the height of the thumbnails in pixel.
   */
  public int getThumbnailHeight() {
    return this.thumbnailHeight;
  }

  /**
   * Sets the font value of the page number in the thumbnails placeholder.
   * @param thumbnailPageNoFont the sets of the thumbnail page number font.
   */
  public void setThumbnailPageNumberFont(Font thumbnailPageNoFont) {
    this.thumbnailPageNoFont = thumbnailPageNoFont;
  }

  /**
   * Returns the font value of the page number in the thumbnails placeholder.
   * @return the sets of the thumbnail page number font.
   */
  public Font getThumbnailPageNumberFont() {
    return this.thumbnailPageNoFont;
  }

  /**
   * Sets the color value of the thumbnail placeholder.
   * @param thumbnailSelectionBackground the sets of the selected thumbnail background.
   */
  public void setThumbnailSelectionBackground(Color thumbnailSelectionBackground) {
    this.thumbnailSelectionBackground = thumbnailSelectionBackground;
  }

  /**
   * Returns the color value of the thumbnail placeholder.
   * @return the sets of the selected thumbnail background.
   */
  public Color getThumbnailSelectionBackground() {
    return this.thumbnailSelectionBackground;
  }

  /**
   * Returns the panel's own array. The render thread replaces its entries in place, so callers see
   * placeholders turn into rendered thumbnails.
   */
  public ThumbnailData[] getThumbnails() { return thumbnailsView.thumbnails; }

  class LocationComboBox extends JComboBox implements ItemListener {
    public LocationComboBox(DefaultComboBoxModel model, final ActionListener actionListener, final String cmd) {
      super(model);
      super.setMaximumRowCount(10); // show the last 10 entries.
      KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

      final JTextField tf = ((JTextField)super.getEditor().getEditorComponent());
      // Enter is removed from the editor's keymap so that the keyReleased handler below is what
      // reacts to it.
      tf.getKeymap().removeKeyStrokeBinding(k);
      tf.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent ke) {
          if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
            String location = tf.getText();
            pageView.grabFocus();
            // Focus moves to pageView before the listener runs. The event carries the text field
            // as its source, id 900, and the caller's cmd.
            actionListener.actionPerformed(new ActionEvent(tf, 900, cmd));
            // add to history list, once the location is opened: the insert resets the editor.
            addToHistory(location, (DefaultComboBoxModel)getModel()); // mutate the model directly.
          }
        }
      });
      super.setEditable(true);
      // The combo listens to its own selection, so picking an existing entry also goes through
      // addToHistory.
      super.addItemListener(this);
    }

    public void selectedItemChanged() {
      super.selectedItemChanged();
      AtDebug.debug("selectedItemChanged()..."+super.getSelectedItem());
    }

    public void itemStateChanged(ItemEvent ie) {
      Object item = ie.getItem();
      AtDebug.debug("itemStateChanged()...item="+item);

      int stateChange = ie.getStateChange();
      if (stateChange == ItemEvent.SELECTED) {
        AtDebug.debug("selected.");
        DefaultComboBoxModel model = (DefaultComboBoxModel)super.getModel();
        addToHistory((String)item, model);
      } else if (stateChange == ItemEvent.DESELECTED) {
        AtDebug.debug("deselected.");
      }
    } // end-itemStateChanged

    /**
     * Adds a document location to the document history.
     */
    public void addToHistory(String location, DefaultComboBoxModel model) {
      // Only non-null, non-empty locations not already in the model are added. Duplicates are
      // ignored rather than moved to the front.
      if (model.getIndexOf(location) < 0 && location != null && !location.equals("")) {

	// check if it is just a NONE from the resource bundle...if so, don't add it in yet.
	if (location.equals(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_NONE")) ||
	    location.equals(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FROM_BYTES"))) {
	  return;
	}
	try {
	  // Anything that does not parse as a URL is left out. A plain path with no scheme, such as
	  // "docs/a.pdf", fails with "no protocol".
	  new URL(location);	// validate the URL for correctness.
	} catch (Throwable t) {
	  AtDebug.debug("invalid URL ["+location+"]...not inserted into doc history.");
	  return;
	}
	// The newest entry goes to index 0, so the list reads most recent first.
	model.insertElementAt(location, 0);
      }
    } // end-addToHistory
  } // end-LocationComboBox


  /**
   * Panel that shows the page thumbnails of the document.
   */
  private class ThumbnailsPanel extends JPanel {
    // the set of available thumbnail objects for this PDF document.
    ThumbnailData[] thumbnails;

    // this is a multithreaded renderer so we don't necessarily hang indefinitely on PDF page operations.
    private RenderThread renderThread;

    public ThumbnailsPanel() {
      // add this listener so we can do thumbnail selections.
      addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent me) {
          owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
          // If the click is vetoed, handleThumbnailClick returns early, but control still comes
          // back here and the default cursor is restored.
          handleThumbnailClick(me);
          owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      });
    } // end-ThumbnailsPanel

    /**
     * This layouts the thumbnails by full coordinates.
     */
    void layoutThumbnails() {
      // create the thumbnails in the place holders.
      int x = thumbnailX+thumbnailMargin;
      int y = thumbnailY;

      // create the thumbnails for pages that aren't created yet.
      if (pages != null && pages.length > 0) {
        // With null or empty pages the previous array is kept as is.
        thumbnails = new ThumbnailData[pages.length];
      }

      // keep track of the largest width so we will know how to keep the viewable region bbox.
      float largestWidth = 0;

      // paint-block images
      for (int i = 0; pages != null && i < pages.length; i++) {
        // Blank placeholders of the final size are laid out first. RenderThread later replaces
        // each entry with the rendered page at the same index.
        BufferedImage image = createBlankThumbnail(pages[i]);

        // calculate the maximum width of all pages.
        if (largestWidth < image.getWidth()) {
          largestWidth = image.getWidth();
        }

        // the rendered thumbnail placeholder.
        Rectangle bbox = new Rectangle(thumbnailX, y, image.getWidth(), image.getHeight());
        // Array index equals page index. handleThumbnailClick and selectThumbnail rely on this.
        thumbnails[i] = new ThumbnailData(image, bbox, i); // index the thumbnail on the same number as the page index.
        // mark the selected thumbnail.
        if (i == getDisplayedPageIndex()) {
          thumbnails[i].selected = true;
        }
        // Step per page is image height + margin + label line + margin. With height 100, margin 5
        // and font height 15, the second thumbnail starts at thumbnailY + 125.
        y = y + image.getHeight() + thumbnailMargin + fontMetrics.getHeight() + thumbnailMargin;
      } // end-for

      // Width is thumbnailX + margin + the widest image. For example, 10 + 5 + 100 gives 115.
      // Height is the y reached after the last page.
      Dimension d = new Dimension((int)(x+largestWidth), y);
      super.setPreferredSize(d);
      super.setMaximumSize(d);

      // do the details a separate thread.
      renderThread = new RenderThread();
      renderThread.setPriority(Thread.MIN_PRIORITY);
      renderThread.start();
    } // end-layoutThumbnails

    /**
     * This kills the active render threads.
     */
    public void stopRendering() {
      if (renderThread != null)
        renderThread.cancel();

      repaint();
    } // end-stopRendering

    /**
     * This is the run method responsible for doing all the thumbnail rendering.
     */
    private void renderThumbnails(RenderThread rt) {
      // This runs off the event thread. It only calls repaint, which Swing allows from any thread,
      // so the blank placeholders show first.
      if (!rt.isCancelled()) { repaint(); }

      // This local array shadows the pages field. Thumbnails here come from a fresh pageable, not
      // from that field.
      AtStreamPdfPage[] pages = null;

      // here we assume that the default paper size.
      try {
        Pageable pageable = readPageable(getPdfSource(), new AtPdfStreamPrinter());

        // gather the current pages.
        for (int i = 0; pageable != null && i < pageable.getNumberOfPages(); i++) {
          if (pages == null) {
            pages = new AtStreamPdfPage[pageable.getNumberOfPages()];
          }

          // Any failure in this try block, including a failed cast here, is swallowed below, and
          // the remaining placeholders stay blank.
          pages[i] = (AtStreamPdfPage)pageable.getPrintable(i);
        }

        int y = thumbnailY;
        BufferedImage image = null;
        int cnt = 0;

        // paint-block images
        for (int i = 0; pages != null && !rt.isCancelled() && i < pages.length; i++) {
          image = renderPageThumbnail(pages[i]);

          Rectangle bbox = new Rectangle(thumbnailX, y, image.getWidth(), image.getHeight());
          thumbnails[i] = new ThumbnailData(image, bbox, i); // index the thumbnail on the same number as the page index.
          // mark the selected thumbnail.
          if (i == getDisplayedPageIndex()) {
            thumbnails[i].selected = true;
          }
          // Same step as layoutThumbnails, so rendered boxes land exactly on the placeholders.
          y = y + image.getHeight() + thumbnailMargin + fontMetrics.getHeight() + thumbnailMargin;

          // repaint up to 10 pages at a time (optimal for small number of pages).
          cnt++;
          // Repaints after pages 10, 20 and so on. Any remainder is covered by the final repaint.
          if (cnt == 10) {
            // repaint only if we're not cancelled yet.
            if (!rt.isCancelled()) { repaint(); }
            cnt = 0;

            // yield to other threads a bit and then do the GC.
            try { Thread.sleep(10); System.gc(); } catch (Throwable t) {}
          }
        } // end-for
      } catch (Throwable t) {
      }

      // repaint this finally in case we're not cancelled
      if (!rt.isCancelled())
        repaint();

      // finally just cancel this for rendering.
      rt.cancel();
    } // end-renderThumbnails()

    /**
     * Holding of internal renderings (across different threads).
     */
    class RenderThread extends Thread {
      // flag to signal cancellation.
      private boolean cancelled = false;

      public boolean isCancelled() {
        return this.cancelled;
      } // end-isCancelled

      public void cancel() {
        cancelled = true;
      } // end-cancel
      public void run() {
        renderThumbnails(this);
      } // end-run
    } // end-RenderThread

    /**
     * This creates a blank page icon for the temporary icon note appearance.
     */
    BufferedImage createBlankThumbnail(AtStreamPdfPage p) {
      Rectangle2D.Float d = p.getMediaBoxInfo().getPrintableArea(); // get the printable area first.

      BufferedImage image = null;

      // Pages wider than tall swap the thumbnail dimensions. With width 120 and height 160, a
      // landscape page gets a 160x120 image.
      if (d.width > d.height) {
        image = new BufferedImage(thumbnailHeight, thumbnailWidth, BufferedImage.TYPE_INT_RGB);
      } else {
        image = new BufferedImage(thumbnailWidth, thumbnailHeight, BufferedImage.TYPE_INT_RGB);
      }

      Graphics g = image.getGraphics();
      AtComponentUtil.applyAntiAlias(g);
      // this fill is required so we can have a white background instead of the default black.
      g.setColor(SystemColor.white);
      g.fillRect(0, 0, image.getWidth(), image.getHeight());
      // draw the border of the thumbnail.
      g.setColor(SystemColor.black);
      g.drawRect(0, 0, image.getWidth(), image.getHeight());

      return image;
    } // end-createBlankThumbnail

    /**
     * Renders a copy of the PDF page scaled to the thumbnail size.
     */
    BufferedImage renderPageThumbnail(AtStreamPdfPage p) {
      // create a copy of this page's instance.
      AtStreamPdfPage newP = p.newInstance();

      // Format and fit settings below go to newP, not to p.
      Rectangle2D.Float d = newP.getMediaBoxInfo().getPrintableArea(); // get the printable area first.
      PageFormat pg = new PageFormat();
      pg.setOrientation(PageFormat.PORTRAIT);
      Paper paper = new Paper();
      // The paper is thumbnailWidth by thumbnailHeight with an imageable area covering all of it,
      // so the page is fitted with no margin.
      paper.setSize(thumbnailWidth, thumbnailHeight);
      paper.setImageableArea(0, 0, thumbnailWidth, thumbnailHeight);

      BufferedImage image = null;

      // Same orientation rule as createBlankThumbnail, so the rendered image has the placeholder's
      // size.
      if (d.width > d.height) {
        image = new BufferedImage(thumbnailHeight, thumbnailWidth, BufferedImage.TYPE_INT_RGB);
      } else {
        image = new BufferedImage(thumbnailWidth, thumbnailHeight, BufferedImage.TYPE_INT_RGB);
      }
      pg.setPaper(paper);
      newP.setPrinterPageFormat(pg);
      newP.setFitToPrintableArea(true);

      Graphics g = image.getGraphics();
      // this fill is required so we can have a white background instead of the default black.
      g.setColor(SystemColor.white);
      g.fillRect(0, 0, image.getWidth(), image.getHeight());

      newP.draw(g);

      return image;
    } // end-renderPageThumbnail

    /**
     * Selects a particular thumbnail within the document.
     */
    void selectThumbnail(int pageIndex) {
      // Negative indexes are ignored.
      if (pageIndex < 0)
        return;

      if (thumbnails == null || thumbnails.length == 0)
        return;

      // turn off any auto-repainting of this thumbnail.
      thumbnailsView.setVisible(false);

      // select the thumbnail.
      if (pageIndex >= 0) {
        for (int i = 0; thumbnails != null && i < thumbnails.length; i++) {
          ThumbnailData td = thumbnails[i];
          if (td != null) {
            td.selected = false;
          }
        }
        thumbnails[pageIndex].selected = true;

        Rectangle r = thumbnails[pageIndex].bbox;
        Rectangle viewRect = thumbnailsScroller.getViewport().getViewRect();

        if (!viewRect.contains(r)) {
          Point p = null;
          // scroll to the top.
          if (r.y < viewRect.y) {
            // Scrolling up leaves two margins of space above the thumbnail.
            p = new Point(r.x, (r.y-2*thumbnailMargin));
          }
          else if (r.y+r.height > viewRect.y+viewRect.height) { // scroll down to show the bottom
            // Scrolling down puts the thumbnail bottom, two margins and the page-number line at
            // the view's bottom. With y 500, height 100, margin 5, font 15 and view height 400,
            // the new top is 225.
            p = new Point(r.x, (r.y+r.height+2*thumbnailMargin+fontMetrics.getHeight()-viewRect.height));
          }
          else {
            // Reached when the thumbnail is vertically inside the view but not horizontally, so
            // the view aligns to its top-left corner.
            p = new Point(r.x, r.y);
          }
          thumbnailsScroller.getViewport().setViewPosition(p);
        }
      }
      // enable automatic repainting.
      thumbnailsView.setVisible(true);
    } // end-selectThumbnail

    void refreshThumbnails() {
      layoutThumbnails();

      revalidate();

      // After relayout, the selection follows the page being displayed.
      thumbnailsView.selectThumbnail(getDisplayedPageIndex());

      repaint();
    } // end-refreshThumbnails

    /**
     * Thumbnail-clicking capability.
     */
    void handleThumbnailClick(MouseEvent me) {
      // turn off any auto-repainting of this thumbnail.
      thumbnailsView.setVisible(false);

      // get the point of the click.
      Point p = me.getPoint();

      // first gather the thumbnails for click.
      int pageIndex = -1;
      ThumbnailData td = null;
      for (int i = 0; thumbnails != null && i < thumbnails.length; i++) {
        ThumbnailData data = thumbnails[i];
        if (data != null) {
          if (data.bbox != null && data.bbox.contains(p)) {
            // Only the image box is hit-tested. Clicks on the page-number label or in gaps select
            // nothing.
            pageIndex = i;
            td = data;
            break;
          }
        }
      }

      // notify any listeners of this internal operation.
      if (td != null) {
        try {
          ActionEvent ae = new ActionEvent(td, ActionEvent.ACTION_PERFORMED, "thumbnailSelection");
          // Listeners are notified before the selection changes. A veto leaves the selection and
          // the displayed page unchanged.
          notifyViewerActionListeners(ae);
        } catch (AtUserActionVetoException aave) {
          AtDebug.debug("User action is vetowed by: "+aave.getClass().getName());
          return;
        }
      }

      // select the thumbnail.
      if (pageIndex >= 0) {
        for (int i = 0; thumbnails != null && i < thumbnails.length; i++) {
          thumbnails[i].selected = false;
        }
        AtDebug.debug("selecting "+pageIndex);
        thumbnails[pageIndex].selected = true;
        showPageIndex(pageIndex); // pageNumber is internally 0-based.
      }
      // enable automatic repainting.
      thumbnailsView.setVisible(true);
    } // end-handleThumbnailClick

    /**
     * Methods that draw the thumbnails as constructed.
     */
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2d = (Graphics2D)g;
      AtComponentUtil.applyAntiAlias(g2d);

      for (int i = 0; thumbnails != null && i < thumbnails.length; i++) {
        ThumbnailData td = thumbnails[i];
        if (td != null) {
          // draw the thumbnail selected background
          if (td.selected) {
            // this is the selection background.
            g2d.setColor(thumbnailSelectionBackground);
            // The highlight reaches 5 px left and above and 3 px right, and ends 3 px below the
            // margin under the image.
            g2d.fillRect(td.bbox.x-5, td.bbox.y-5, 5+td.bbox.width+8, 5+td.bbox.height+thumbnailMargin+3);
          }

          // draw the thumbnail
          int shadowOffset = 3;

          // draw shadow first
          g2d.setColor(SystemColor.controlShadow.darker());
          // The shadow is drawn before the white fill, so only a 3 px strip shows to the right and
          // below.
          g2d.fillRect(td.bbox.x+shadowOffset, td.bbox.y+shadowOffset, td.bbox.width, td.bbox.height);

          g2d.setColor(SystemColor.white);
          g2d.fillRect(td.bbox.x, td.bbox.y, td.bbox.width, td.bbox.height);

          g2d.setColor(SystemColor.darkGray);
          g2d.drawRect(td.bbox.x, td.bbox.y, td.bbox.width, td.bbox.height);
          g2d.drawImage(td.icon, td.bbox.x, td.bbox.y, td.bbox.width, td.bbox.height, this);

          // write the page number.
          String pageString = String.valueOf(td.pageIndex+1); // to make one-based.
          float w = fontMetrics.stringWidth(pageString);
          float h = fontMetrics.getHeight();

          // position of the page number text
          float xText = (float)(td.bbox.x+(td.bbox.width/2-w/2));
          // Integer math: a font height of 15 gives 15/4*3 = 9, so the baseline sits 9 px below
          // the top of the label row.
          float yText = (float)(td.bbox.y+td.bbox.height+thumbnailMargin+fontMetrics.getHeight()/4*3);

          if (td.selected) {
            // The label highlight pads the text 5 px on each side and is one text line tall.
            Rectangle backgroundBox = new Rectangle((int)(xText-5), td.bbox.y+td.bbox.height+thumbnailMargin, (int)(5+w+5), (int)h);
            g2d.setColor(thumbnailSelectionBackground);
            g2d.fill(backgroundBox);
          }
          if (td.selected) {
            g2d.setColor(SystemColor.white);
          } else {
            g2d.setColor(SystemColor.blue.darker().darker());
          }
          g2d.setFont(thumbnailPageNoFont);
          g2d.drawString(pageString, (int)xText, (int)yText);
        }
      }
    } // end-paintComponent
  } // end-ThumbnailsPanel

    private class PageView
        extends JPanel
    {
        protected AtStreamPdfPage page;
        protected BufferedImage pageImage;
        protected Dimension pageSize = new Dimension();
        protected double scale = 1.0;
        protected boolean fitWidth = true;
        protected int rotation = 0;
        public final static int PAGE_MARGIN = 20;

		public void setRotation(int aRotation) {
			rotation = aRotation;
		}
        
        public PageView() {
        	
        }

        /**
         * Render mode asked for by the pane; setPages asks for 3. It is only kept, painting does
         * not read it.
         */
        protected int renderMode;

        public void setRenderMode(int mode) {
            renderMode = mode;
        }

        /**
         * Runs a zoom action of the pane: the codes of applyZoom (1 in, 2 out, 3 actual size, any
         * other keeps the zoom the pane has set).
         */
        public void performAction(int action) {
            applyZoom(action);
        }

        /**
         * Resize the viewer canvas size to fit the current page, taking the
         * zoom and rotation into account.
         */
        private void resizeToPage(Rectangle2D.Float printable) {
            double w = printable.width;
            double h =  printable.height;
            double ww = w*zoom;
            double hh = h*zoom;
            // Java's % keeps the sign, so an accumulated rotation of 450 gives 90 and -450 gives
            // -90. That is why both positive and negative quarter turns are tested below.
            int rotation = this.rotation % 360;
            if (rotation == 90 || rotation == 270 || rotation == -90 || rotation == -270)
            {
            	double tmp = ww;
            	ww = hh;
            	hh = tmp;
            }
            // Example: a 612x792 printable area at zoom 1.5 gives 918x1188; after a 90 degree turn
            // the sizes swap, so the canvas becomes 1208x938 once the margin is added.
            pageSize.width = (int)ww + PAGE_MARGIN;
            pageSize.height = (int)hh + PAGE_MARGIN;
            // pageSize is the same object that getPreferredSize returns, so the layout sees the
            // new size without another call.
            setSize(pageSize);
            setPreferredSize(pageSize);
        }

        public Dimension getPreferredSize() {
            return pageSize;
        }

        /**
         * Gets the page we are viewing.
         * 
         * @return page
         */
        public AtStreamPdfPage getPage() {
            return page;
        }

        /**
         * Gets the rendered image of the current page.
         * 
         * @return the image that is displayed.
         */
        public BufferedImage getPageImage() {
            return pageImage;
        }

        /**
         * Displays the given page 
         * 
         * @param page
         *            page to display
         */
        public void showPage(AtStreamPdfPage page) {
        	// The panel is hidden while the page and image change, so no repaint sees a new page
        	// with the old image.
        	try {
        		setVisible(false);
                this.page = page;
              
                Rectangle2D.Float printable = AtPdfReadUtil.getPrintableArea(page.getMediaBoxInfo());

                // A negative scale makes renderPage use the current zoom.
                pageImage = renderPage(page, printable,-1);
                resizeToPage(printable);
                validate();
                setVisible(true);
        	}
        	catch (Throwable e)
        	{
        		String message = e.getMessage();
        		if (message == null)
        		{
        			// An OutOfMemoryError usually has no message, so it gets its own text instead
        			// of the general error.
        			if (e instanceof java.lang.OutOfMemoryError)
        				message = AtCommonResource.MESSAGE_RESOURCE.getText("PDF_OUT_OF_MEMORY_ERROR");
        			else
        				message = AtCommonResource.MESSAGE_RESOURCE.getText("PDF_GENERAL_ERROR");
        		}
        		JOptionPane.showMessageDialog(AtPdfViewPane.this.owner,message,AtCommonResource.MESSAGE_RESOURCE.getText("Error"),JOptionPane.ERROR_MESSAGE);
        		// This asks the VM to reclaim memory, which matters most after a failed render ran
        		// out of memory.
        		System.gc();
        	}
        }
        /**
         * Displays the given image 
         * 
         * @param image
         *            image to display
         */
        public void showImage(BufferedImage image) {
        	try {
        		setVisible(false);
                // The canvas is sized from the image's pixel dimensions times the current zoom.
                Rectangle2D.Float printable = new Rectangle2D.Float(0,0,image.getWidth(),image.getHeight());
                this.pageImage = image;
                resizeToPage(printable);
                validate();
                setVisible(true);
        	}
        	catch (Throwable th)
        	{
        		AtDebug.debug(th);
        	}
        }
        /**
         * Helper method to draw the pdf on the BufferedImage.
         * 
         * @param printable
         *            bouding of the BufferedImage.
         * @param rscale
         *            scale to use if positive, else the current zoom
         * @return BufferedImage
         */
        private BufferedImage renderPage(AtStreamPdfPage page,
                                         Rectangle2D.Float printable, float rscale) {
            double p = getZoom();
            if (rscale > 0)
            	p = rscale;
            double w = printable.getWidth()*p;
            double h = printable.getHeight()*p;
            // The size is truncated to whole pixels. If either side comes out as 0, BufferedImage
            // throws IllegalArgumentException, which showPage catches.
            BufferedImage image =
                new BufferedImage((int)w, (int)h, BufferedImage.TYPE_INT_RGB);

            Graphics g = image.getGraphics();
            // A new TYPE_INT_RGB image starts all black, so it is filled white before the page is
            // drawn.
            g.setColor(SystemColor.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            page.draw(g);

            return image;
        }

        public void setFitWidth(boolean fit)
        {
        	fitWidth = fit;
        }
        public boolean isFitWidth()
        {
        	return fitWidth;
        }
        public void rotate(int value,int newRotation,boolean relative)
        {
    		// Without a page there is no media box to size against, so rotation is ignored.
    		if (page == null)
    			return;
            setVisible(false);
        	// A relative turn with value 1 goes clockwise; any other value goes counter-clockwise.
        	// The angle is never wrapped here: resizeToPage reduces it with %, and
        	// Graphics2D.rotate accepts any number of degrees.
        	if (relative)
        	{
        		if (value == 1) //clockwise
        		{
        			rotation += 90;
        		}
        		else
        			rotation -= 90;
        	}
        	else
            	rotation = newRotation;
            // Only the canvas size changes. The page image is not rendered again, because
            // paintComponent rotates it while drawing.
            Rectangle2D.Float printable = AtPdfReadUtil.getPrintableArea(page.getMediaBoxInfo());
            resizeToPage(printable);
            repaint();
            setVisible(true);
        }
        /**
         * Gets the current zoom factor.
         * 
         * @return current zoom
         */
        public double getZoom() {
            return zoom;
        }
        
        /**
         * Applies a zoom action.
         * 
         * @param action
         *            1 to zoom in, 2 to zoom out, 3 for actual size.
         */
        public void applyZoom(int action) {
        	
			// invalid keeps the out-of-range zoom from before clamping, so the status message can
			// show what was asked for.
			double invalid = 1.0;
        	// 5 means "no limit crossed": showZoomStatus clears the message for any code other
        	// than 1 or 2. Any other action value leaves zoom unchanged, but the status is still
        	// cleared and the selection reset.
        	int statuscode = 5;
            // zoom in
            if (action == 1) {
                zoom = zoom + getZoomPercentChange();
                if (zoom > AtPdfViewPane.this.maxZoom)
                {
                	statuscode = 1;
                	invalid = zoom;
                	zoom = AtPdfViewPane.this.maxZoom;
                }
            }
            // zoom out
            else if (action == 2) {
                zoom = zoom - getZoomPercentChange();
                if (zoom < AtPdfViewPane.this.minZoom)
                {
                	statuscode = 2;
                	invalid = zoom;
                	zoom = AtPdfViewPane.this.minZoom;
                }
            }
            else if (action == 3)
            {
                zoom = 1;
            }
            showZoomStatus(invalid,statuscode);
            resetZoomSelection(zoom);
        }
        
        /**
         * Shows the zoom state in the status bar: 1 means the maximum was
         * crossed, 2 the minimum, anything else clears the message.
         */
        public void showZoomStatus(double invalid,int statuscode) {
        	// The first status cell may be absent, so its colour is only changed when it exists.
        	AtStatusCell cell0 = AtPdfViewPane.this.statusBar.statusPane.getStatusCellAt(0);
        	if (statuscode == 1)
        	{
            	String value = getPercentStringFromZoom(invalid);
            	String s = value + AtCommonResource.MESSAGE_RESOURCE.getText("PERCENT_CHAR");
            	String v = getPercentStringFromZoom(AtPdfViewPane.this.maxZoom);
            	String e = v + AtCommonResource.MESSAGE_RESOURCE.getText("PERCENT_CHAR");
            	if (cell0 != null)
            		cell0.setNormalLabelColor(SystemColor.RED);
            	AtPdfViewPane.this.statusBar.setMessage(AtCommonResource.MESSAGE_RESOURCE.getText("Zoom_in")		+ " " + s + " "+
            			AtCommonResource.MESSAGE_RESOURCE.getText("crossed_maximum_limit")+ " " + e
            	);
        	}
        	else if (statuscode == 2)
        	{
            	String value = getPercentStringFromZoom(invalid);
            	String s = value + AtCommonResource.MESSAGE_RESOURCE.getText("PERCENT_CHAR");
            	String v = getPercentStringFromZoom(AtPdfViewPane.this.minZoom);
            	String e = v + AtCommonResource.MESSAGE_RESOURCE.getText("PERCENT_CHAR");
            	if (cell0 != null)
            		cell0.setNormalLabelColor(SystemColor.RED);
            	AtPdfViewPane.this.statusBar.setMessage(AtCommonResource.MESSAGE_RESOURCE.getText("Zoom_out")+ " " + s+" "+
            			AtCommonResource.MESSAGE_RESOURCE.getText("crossed_minimum_limit")	+ " "+ e
            	);
        	}
        	else
        	{
            	if (cell0 != null)
            		cell0.setNormalLabelColor(SystemColor.BLACK);
        		AtPdfViewPane.this.statusBar.setMessage("");
        	}
        }
        
        /**
         * Paints the contents of this panel.
         * 
         * @param g
         *            graphic context
         */
        public void paintComponent(Graphics g) {
        	super.paintComponent(g);
        	
            Graphics2D gr = (Graphics2D) g;
        	// Rotation about the panel centre is applied before anything is drawn, so the shadow,
        	// border and image all turn together.
        	applyRotation(gr);
    		
           
            Dimension size = getSize ();
            Color oldColor = gr.getColor ();
            int width = size.width;
            int height = size.height;


            // page is not ready, do not paint yet
            if (page == null) {
                return;
            }
           
        	// Integer division centres the image. Example: a 938 px wide canvas and a 918 px image
        	// give 469 - 459 = 10, which is half of PAGE_MARGIN.
        	double x = width / 2 - pageImage.getWidth() / 2;
        	double y = height / 2 - pageImage.getHeight() / 2;
        	Rectangle rect = new Rectangle((int)x, (int)y, pageImage.getWidth(), pageImage.getHeight());

        	gr.setColor(SystemColor.black);
            // This is a shadow offset 3 px down and right; it is drawn first so the page covers
            // all but its edge.
            gr.fillRect(rect.x+3,rect.y+3,rect.width,rect.height);
        	gr.setColor(SystemColor.white);
            gr.fillRect(rect.x,rect.y,rect.width,rect.height);
            gr.setColor(SystemColor.black);
            gr.drawRect(rect.x,rect.y,rect.width,rect.height);
            // The clip sits 1 px inside the border, so the image cannot paint over it.
            gr.clipRect(rect.x+1,rect.y+1,rect.width-2,rect.height-2);
            if (pageImage != null)
            	gr.drawImage(pageImage, (int)x, (int)y, this);
        	
            gr.setColor(oldColor);
        }
        private void applyRotation(Graphics2D gr)
        {
            Dimension size = getSize ();
            int width = size.width;
            int height = size.height;
            int x = width/2;
            int y = height/2;
        	gr.rotate(Math.toRadians(rotation),x,y);
        }
    }

    class PdfHelpDialog extends HelpDialog {

        
        public PdfHelpDialog(Frame parent,String title) {
            super(parent,title);
        }

        public PdfHelpDialog(Dialog parent,String title) {
            super(parent,title);
        }
        
        /**
         * Gets the informative help text for this dialog.
         *
         * @return the informative help text
         */
        public String getHelpText() {
            // Assigning instead of appending restarts the text on each call, so repeated calls do
            // not build it up twice. The order of the keys sets the order of the help sections.
            helpText = AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PREVIEW_HELP_HEADER");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PREVIEW_HELP_TITLE");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("PDF_OPEN_FILE_PDF");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("PDF_OPEN_WEB_PDF");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("PDF_OPEN_FROM_HISTORY");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("PDF_STATUS_HELP");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("THUMBNAILS_HELP");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("BROWSE_HELP");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("GOTO_PAGE_HELP");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("PRINT_HELP");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PDF_HELP");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ZOOM_HELP");
            helpText += AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PREVIEW_HELP_TAILER");
            return helpText;
        }
    }

  /**
   * Fires the given command on the given listener when the Enter key
   * is released in the given text component.
   */
  class EnterKeyBinder {
    public EnterKeyBinder(final ActionListener listener, final JTextComponent comp, final String cmd) {
      comp.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            // Focus leaves the text field before the command runs, so the handler sees the field's
            // final text.
            pageView.grabFocus();
            // The text component is the event source, so a shared listener can tell which field
            // sent the command.
            listener.actionPerformed(
              new ActionEvent(comp, 900, cmd));
          }
        }
      });
    }
  }

  
  /**
   * Builds every control into the enclosing pane's fields, then lays them out inside this panel.
   * pageCount is used only to seed the print-range text.
   */
    /**
     * Holds the page-navigation listeners and the helpers that read and write the page, print and
     * location fields.
     */
  private class PageInfoPanel extends AtInsetsPanel {
    private Vector items = new Vector();
    public PageInfoPanel(int pageCount) {
      
      // One listener serves every button, menu item and the address combo. A button and its menu
      // twin therefore reach fireAction with the same command string.
      ActionListener listener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          fireAction(evt);
        }
      };

      // Three pixels of padding on the left and right only.
      setInsets(new Insets(0, 3, 0, 3));
      
      // Each control is built twice, as a button and as a menu item, under one command string.
      // That string is also the key in buttonsByCommand and properties, so a rename must touch all
      // four places.
      fitToWidthButton = createButton("FitToWidth", AtImageList.IMAGE_LIST.FIT_TO_WIDTH, listener);
      fitToWidthButton.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FIT_TO_WIDTH_TOOLTIP"));
      fitToWidthMenu = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FIT_TO_WIDTH_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_FIT_TO_WIDTH_MENU"), "FitToWidth", null, listener));
 
      fitToHeightButton = createButton("FitToHeight", AtImageList.IMAGE_LIST.FIT_TO_HEIGHT, listener);
      fitToHeightButton .setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FIT_TO_HEIGHT_TOOLTIP"));
      fitToHeightMenu = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FIT_TO_HEIGHT_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_FIT_TO_HEIGHT_MENU"), "FitToHeight", null, listener));
      
      fitToPageButton = createButton("fitToPage", AtImageList.IMAGE_LIST.FIT_TO_PAGE, listener);
      fitToPageButton .setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FIT_TO_PAGE_TOOLTIP"));
      fitToPageMenu = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FIT_TO_PAGE_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_FIT_TO_PAGE_MENU"), "fitToPage", null, listener));
      
      rotateClockwiseButton = createButton("RotateClockwise", AtImageList.IMAGE_LIST.ROTATE_CLOCKWISE, listener);
      rotateClockwiseButton .setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ROTATE_PAGE_CLOCKWISE_TOOLTIP"));
      rotateClockwiseMenu = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ROTATE_PAGE_CLOCKWISE_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_ROTATE_PAGE_CLOCKWISE_MENU"), "RotateClockwise", null, listener));
      
      rotateAntiClockwiseButton = createButton("RotateAnticlockwise", AtImageList.IMAGE_LIST.ROTATE_ANTICLOCKWISE, listener);
      rotateAntiClockwiseButton .setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ROTATE_PAGE_ANTICLOCKWISE_TOOLTIP"));
      rotateAnticlockwiseMenu = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ROTATE_PAGE_ANTICLOCKWISE_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_ROTATE_PAGE_ANTICLOCKWISE_MENU"), "RotateAnticlockwise", null, listener));
      
      // "PDF_URL_CMD" is shared by this button, its menu item and locationCombo. Loading from the
      // address bar looks the same to the listener whichever of the three is used.
      locationButton = createButton("PDF_URL_CMD", AtImageList.IMAGE_LIST.GO_LIGHT_GREEN, listener);
      locationButton.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PDF_OPEN_BUTTON_TOOLTIP"));
      locationMenuItem =  new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_URL_LOAD_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_URL_LOAD_MENU"), "PDF_URL_CMD", null, listener));
      
      
      editUrlListButton = createButton("EDIT_URL_LIST", AtImageList.IMAGE_LIST.EDIT_ICON, listener);
      editUrlListButton.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_EDIT_URL_LIST_BUTTON_TOOLTIP"));
      editUrlListMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_EDIT_URL_LIST_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_EDIT_URL_LIST_MENU"), "EDIT_URL_LIST", null, listener));
      
      // "PDF_OEPN" is spelled the same way here, in the menu item and in both maps. Any change
      // must be made everywhere at once, or lookups by this command come back empty.
      pdfOpen = createButton("PDF_OEPN", AtImageList.IMAGE_LIST.OPEN_16, listener);
      pdfOpen.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PDF_OPEN_BUTTON_TOOLTIP"));
      pdfOpenMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_OPEN_PDF_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_OPEN_PDF_MENU"), "PDF_OEPN", null, listener));
      thumbnails = createButton(THUMBNAILS_CMD, AtImageList.IMAGE_LIST.THUMBNAILS, listener);
      thumbnails.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ENABLE_DISABLE_SUMMARY_VIEW"));
      // This is a check-box item that starts checked, so the menu shows thumbnails as on when the
      // pane opens.
      thumbnailsMenuItem = new JCheckBoxMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_THUMBNAILS_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_THUMBNAILS_MENU"), THUMBNAILS_CMD, null, listener));
      thumbnailsMenuItem.setSelected(true);
      next = createButton(NEXT_CMD, AtImageList.IMAGE_LIST.NEXT, listener);
      next.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PREVIEW_NEXT_BUTTON_TOOLTIP"));
      nextMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_NEXT_MENU"),AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_NEXT_MENU") , NEXT_CMD, null, listener));
      previous = createButton(PREVIOUS_CMD, AtImageList.IMAGE_LIST.PREVIOUS, listener);
      previous.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PREVIEW_PREVIOUS_BUTTON_TOOLTIP"));
      previousMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PREVIOUS_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_PREVIOUS_MENU"),PREVIOUS_CMD, null, listener));
      zoomin = createButton(ZOOMIN_CMD, AtImageList.IMAGE_LIST.ZOOMIN, listener);
      zoomin.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("ZOOM_IN_TOOLTIP"));
      zoominMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ZOOMIN_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_ZOOMIN_MENU"), ZOOMIN_CMD, null, listener));
      zoomout = createButton(ZOOMOUT_CMD, AtImageList.IMAGE_LIST.ZOOMOUT, listener);
      zoomout.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("ZOOM_OUT_TOOLTIP"));
      zoomoutMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ZOOMOUT_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_ZOOMOUT_MENU"), ZOOMOUT_CMD, null, listener));
      go = createButton(GO_CMD, AtImageList.IMAGE_LIST.GO, listener);
      go.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PREVIEW_GO_BUTTON_TOOLTIP"));
      goToPageMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_GO_TO_PAGE_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_GO_TO_PAGE_MENU"), GO_CMD, null, listener));
      fullScreen = createButton(FULL_SCREEN_CMD, AtImageList.IMAGE_LIST.FULL_SCREEN, listener);
      fullScreen.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PREVIEW__TO_NORMAL"));
      fullScreenMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FULL_SCREEN_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_FULL_SCREEN_MENU"), FULL_SCREEN_CMD, null, listener));
      print = createButton(PRINT_CMD, AtImageList.IMAGE_LIST.PRINT, listener);
      print.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PREVIEW_PRINT_BUTTON_TOOLTIP"));
      printMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PRINT_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_PRINT_MENU"), PRINT_CMD, null, listener));
      pdf = createButton(PDF_CMD, AtImageList.IMAGE_LIST.PDF, listener);
      pdf.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("SAVE_AS_PDF"));
      pdfMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SAVE_AS_PDF_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_SAVE_AS_PDF_MENU"), PDF_CMD, null, listener));
      png = createButton(PNG_CMD, AtImageList.IMAGE_LIST.PNG, listener);
      png.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SAVE_PAGE_AS_PNG"));
      pngMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SAVE_AS_PNG_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_SAVE_AS_PNG_MENU"), PNG_CMD, null, listener));
      jpeg = createButton(JPEG_CMD, AtImageList.IMAGE_LIST.JPEG, listener);
      jpeg.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SAVE_PAGE_AS_JPEG"));
      jpegMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SAVE_AS_JPEG_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_SAVE_AS_JPEG_MENU"), JPEG_CMD, null, listener));
      help = createButton(HELP_CMD, AtImageList.IMAGE_LIST.HELP, listener);
      help.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("HELP_TOOLTIP"));
      helpMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_HELP_MENU_ITEM"),AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_HELP_MENU") , HELP_CMD, null, listener));
      // About has only a menu item and no toolbar button. Its command therefore appears in
      // properties but not in buttonsByCommand.
      aboutMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_HELP_ABOUT"),AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_HELP_ABOUT") , "AboutSmartJPrint", null, listener));
      close = createButton(CLOSE_CMD, AtImageList.IMAGE_LIST.CLOSE_X, listener);
      close.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("CLOSE_TOOLTIP"));
      closeMenuItem = new JMenuItem(new CommandAction(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_CLOSE_MENU"), AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_CLOSE_MENU"), CLOSE_CMD, null, listener));
      fileMenu = new JMenu(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FILE_MENU"));
      fileMenu.setMnemonic(AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_FILE_MENU"));
      viewMenu = new JMenu(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_VIEW_MENU"));
      viewMenu.setMnemonic(AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_VIEW_MENU"));
      helpMenu = new JMenu(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_HELP_MENU"));
      helpMenu.setMnemonic(AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_HELP_MENU"));
      // The menu bar is not added to this panel. It is only exposed through the menuBar field.
      menuBar = new JMenuBar();
      menuBar.add(fileMenu);
      menuBar.add(viewMenu);
      menuBar.add(helpMenu);
      
      fileMenu.add(pdfOpenMenuItem);
      fileMenu.add(locationMenuItem);
      fileMenu.addSeparator();
      fileMenu.add(editUrlListMenuItem);
      fileMenu.addSeparator();
      fileMenu.add(printMenuItem);
      fileMenu.addSeparator();
      fileMenu.add(pdfMenuItem);
      fileMenu.add(pngMenuItem);
      fileMenu.add(jpegMenuItem);
      fileMenu.addSeparator();
      fileMenu.add(closeMenuItem);

      viewMenu.add(thumbnailsMenuItem);
      viewMenu.addSeparator();
      viewMenu.add(previousMenuItem);
      viewMenu.add(nextMenuItem);
      viewMenu.addSeparator();
      viewMenu.add(rotateClockwiseMenu);
      viewMenu.add(rotateAnticlockwiseMenu);
      viewMenu.add(fitToWidthMenu);
      viewMenu.add(fitToHeightMenu);
      viewMenu.add(fitToPageMenu);
      viewMenu.addSeparator();
      viewMenu.add(goToPageMenuItem);
      viewMenu.addSeparator();
      viewMenu.add(zoominMenuItem);
      viewMenu.add(zoomoutMenuItem);
      viewMenu.add(fullScreenMenuItem);
      
      helpMenu.add(helpMenuItem);
      helpMenu.add(aboutMenuItem);
      
      
      // Editable, so a zoom value not in percentValues can be typed. The fixed action command lets
      // a listener tell zoom changes apart from other combo events.
      percentCombo = new JComboBox(percentValues);
      percentCombo.setEditable(true);
      percentCombo.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("Select_or_type_the_required_zoom_in_percent"));
      percentCombo.setActionCommand("zoomChangeCmd");
      ZoomComboListener zoomListener = new ZoomComboListener();
      percentCombo.addActionListener(zoomListener);      
      
      
      // Keys must match the commands given to createButton, or a lookup by command finds nothing.
      buttonsByCommand.put("FitToWidth", fitToWidthButton);      
      buttonsByCommand.put(FIT_TO_HEIGHT, fitToHeightButton);
      buttonsByCommand.put("RotateClockwise", rotateClockwiseButton);
      buttonsByCommand.put("RotateAnticlockwise", rotateAntiClockwiseButton);
      buttonsByCommand.put("PDF_URL_CMD", locationButton);
      buttonsByCommand.put("EDIT_URL_LIST", editUrlListButton);
      buttonsByCommand.put(PREVIOUS_CMD, previous);
      buttonsByCommand.put(NEXT_CMD, next);
      buttonsByCommand.put(ZOOMIN_CMD, zoomin);
      buttonsByCommand.put(ZOOMOUT_CMD, zoomout);
      buttonsByCommand.put(GO_CMD, go);
      buttonsByCommand.put(FULL_SCREEN_CMD, fullScreen);
      buttonsByCommand.put(PRINT_CMD, print);
      buttonsByCommand.put(PDF_CMD, pdf);
      buttonsByCommand.put(PNG_CMD, png);
      buttonsByCommand.put(JPEG_CMD, jpeg);
      buttonsByCommand.put(HELP_CMD, help);
      buttonsByCommand.put(CLOSE_CMD, close);
      buttonsByCommand.put("PDF_OEPN", pdfOpen);
      buttonsByCommand.put(THUMBNAILS_CMD, thumbnails);
      
      
      // Same keys as buttonsByCommand plus the About command, each mapped to its menu item.
      properties.put(FIT_TO_HEIGHT, fitToHeightMenu);
      properties.put("FitToWidth", fitToWidthMenu);
      properties.put("RotateClockwise", rotateClockwiseMenu);
      properties.put("RotateAnticlockwise", rotateAnticlockwiseMenu);
      properties.put("PDF_URL_CMD", locationMenuItem);
      properties.put("EDIT_URL_LIST", editUrlListMenuItem);
      properties.put(PREVIOUS_CMD, previousMenuItem);
      properties.put(NEXT_CMD, nextMenuItem);
      properties.put(ZOOMIN_CMD, zoominMenuItem);
      properties.put(ZOOMOUT_CMD, zoomoutMenuItem);
      properties.put(GO_CMD, goToPageMenuItem);
      properties.put(FULL_SCREEN_CMD, fullScreenMenuItem);
      properties.put(PRINT_CMD, printMenuItem);
      properties.put(PDF_CMD, pdfMenuItem);
      properties.put(PNG_CMD, pngMenuItem);
      properties.put(JPEG_CMD, jpegMenuItem);
      properties.put(HELP_CMD, helpMenuItem);
      properties.put("AboutSmartJPrint", aboutMenuItem);
      properties.put(CLOSE_CMD, closeMenuItem);
      properties.put("PDF_OEPN", pdfOpenMenuItem);
      properties.put(THUMBNAILS_CMD, thumbnailsMenuItem);
      
      
      
      // Create the location combo box unless one is already set
      if (locationCombo == null) {
        // Built only when nothing set locationCombo earlier. It fires "PDF_URL_CMD" through the
        // shared listener.
        locationCombo = new LocationComboBox(zoomComboModel, listener, "PDF_URL_CMD");
        locationCombo.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PDF_OPEN_REMOTE_TOOLTIP"));
      }
      // Three columns sets only the preferred width; it does not cap how many digits can be
      // entered.
      pageField = new JTextField(3);
      pageField.setDocument(new AtIntegerTypeDocument());
      printField = new JTextField(6);
      // The page count is appended to the PDF_ONE_DASH text; for 12 pages the field ends in "12".
      // It is set once and does not follow a later change in page count.
      printField.setText(new StringBuffer().append(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ONE_DASH")).append(pageCount).toString());
      
      
      fileToolBar = new JToolBar();
      // A zero-gap FlowLayout keeps the icons flush. Turning off floating keeps each bar fixed in
      // the layout.
      fileToolBar .setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
      fileToolBar.setFloatable(false);
      // A one-pixel right-side matte border, drawn in a darker shade of the bar's own background,
      // acts as a divider.
      fileToolBar.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, fileToolBar.getBackground().darker()));
      fileToolBar.add(pdfOpen);
      fileToolBar.add(editUrlListButton);
      
      
      thumbnailsBar = new JToolBar(com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE.getText("THUMBNAILS_CMD"));
      thumbnailsBar.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
      thumbnailsBar.setFloatable(false);
      thumbnailsBar.add(thumbnails);
      
      
      browseBar = new JToolBar(com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE.getText("Browse"));
      browseBar.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
      browseBar.setFloatable(false);
      // This border is on both sides, so the group is fenced off from its neighbours.
      browseBar.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, browseBar.getBackground().darker()));
      browseBar.add(previous);
      browseBar.add(next);
      
      
      
      pageBar = new JToolBar(com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE.getText("Page"));
      pageBar.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
      pageBar.setFloatable(false);
      pageBar.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, pageBar.getBackground().darker()));
      pageBar.add(pageField); 
      pageBar.add(go);
      
      
      
      printBar = new JToolBar(com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE.getText("Print"));
      printBar.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
      printBar.setFloatable(false);
      printBar.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, printBar.getBackground().darker()));
      printBar.add(printField); 
      printBar.add(print);
      printBar.add(pdf);
      printBar.add(png);
      printBar.add(jpeg);
      
      
      rotateBar = new JToolBar(com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE.getText("PDF_RotatePage"));
      rotateBar.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
      rotateBar.setFloatable(false);
      // This border is on the right only; the left divider comes from the bar placed before it.
      rotateBar.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, rotateBar.getBackground().darker()));
      rotateBar.add(rotateClockwiseButton);
      rotateBar.add(rotateAntiClockwiseButton);
      rotateBar.add(fitToWidthButton);
      rotateBar.add(fitToHeightButton);
      rotateBar.add(fitToPageButton);
      
      
      
      zoomBar = new JToolBar(com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE.getText("Zoom"));
      zoomBar.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
      zoomBar.setFloatable(false);
      zoomBar.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, zoomBar.getBackground().darker()));
      zoomBar.add(zoomout);
      zoomBar.add(zoomin);
      zoomBar.add(percentCombo);
      zoomBar.add(fullScreen);
      
      locationBar = new JToolBar(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ADDRESS"));
      // GridBagLayout lets the address combo take all spare width. It has weightx 1, while the
      // label and go button have weightx 0 and stay at preferred width.
      locationBar.setLayout(new GridBagLayout());
      locationBar.setFloatable(false);
      JLabel label = new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ADDRESS"));
      locationBar.add(label, new GridBagConstraints(
        0, 0, 1, 1, // x, y, w, h
        0, 1, // weightx, weighty
        GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, // anchor, fill
        new Insets(0, 2, 2, 2), // insets
        0, 0));
      locationBar.add(locationCombo, new GridBagConstraints(
        1, 0, 1, 1, // x, y, w, h
        1, 1, // weightx, weighty
        GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, // anchor, fill
        new Insets(0, 0, 2, 2), // insets
        0, 0));
      locationBar.add(locationButton, new GridBagConstraints(
        2, 0, 1, 1, // x, y, w, h
        0, 1, // weightx, weighty
        GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, // anchor, fill
        new Insets(0, 0, 2, 2), // insets
        0, 0));
      
      
      // Ten pixels of horizontal gap separate the toolbar groups. fileToolBar sits outside this
      // panel, so it gets no such gap.
      AtInsetsPanel toolBarPanel = new AtInsetsPanel(new FlowLayout(FlowLayout.LEADING,10,0));
      toolBarPanel.setInsets(new Insets(2,2,2,2));
      toolBarPanel.add(thumbnailsBar);
      toolBarPanel.add(browseBar);
      toolBarPanel.add(pageBar);
      toolBarPanel.add(printBar);
      toolBarPanel.add(rotateBar);
      toolBarPanel.add(zoomBar);
      toolBarPanel.add(help);
      
     
      JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
      
      
      toolBar.add(fileToolBar);
      toolBar.add(toolBarPanel);
      
      
      
      // A leading FlowLayout keeps the toolbars at their preferred size and left-aligned, instead
      // of stretched across the NORTH slot.
      JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
      topPanel.add(toolBar);
      
      // Toolbars go NORTH and the address bar CENTER, so any extra height goes to the address bar.
      // Its cells fill BOTH with weighty 1.
      setLayout(new BorderLayout(1, 1));
      
      add(topPanel, BorderLayout.NORTH);
      add(locationBar, BorderLayout.CENTER);
      

      // Bind the Enter key for the print and page text fields
      new EnterKeyBinder(listener, printField, PRINT_CMD);
      // This is done last, after both fields exist. Enter in the print field acts like the print
      // button, and Enter in the page field acts like go. The binder objects are not kept, since
      // the key listener itself holds the references.
      new EnterKeyBinder(listener, pageField, GO_CMD);
      
    }

        public void onShown()
        {
        }
        
      public JMenuBar getViewerMenuBar()
      { 
        return menuBar;  
      }
      
      String getLocationText()
      { 
         String value = locationCombo.getEditor().getItem().toString();
         
         if( value == null )
            return "";
         else
            return value.toString();
      }

      void setLocationText( String aLocation )
      { 
        locationCombo.setSelectedItem( aLocation ); 
      }
      
      /**
       * Every digit is kept wherever it sits, so "1a5" gives "15". Text with no digits, or null,
       * gives "100".
       */
      protected String extractDigits( String aString )
      { 
        StringBuffer buf = new StringBuffer();
        for( int i = 0; aString != null && i < aString.length(); i++ )
        { 
            char c = aString.charAt( i );
            if( Character.isDigit( c ) )
               buf.append( c );
        }
        String result = buf.toString();
        if( result == null || result.equals( "" ) )
          result = "100";
        return result;
      }
        
      private AtImageCellWidget createButton( String aCommand, ImageIcon anIcon,
                                                    ActionListener aListener )
      { 
        AtImageCellWidget result = new AtImageCellWidget( anIcon );
        result.setActionCommand( aCommand );
        result.setFocusEnabled( true );
        result.setFont( getFont() );
        result.addActionListener( aListener );
        return result;
      }
      
      void addNavigationListener( ActionListener aListener )
      { 
        // A listener is added only once, and fireAction calls them in the order they were added.
        if( ! items.contains( aListener ) )
           items.add( aListener );
      }
      
      void removeNavigationListener( ActionListener aListener )
      { 
         items.remove( aListener );
      }
      
      protected void fireAction( ActionEvent anEvent )
      { 
          for( int i = 0; i < items.size(); i++ )
          { 
             ActionListener listener = (ActionListener) items.get( i );
             listener.actionPerformed( anEvent );
          }
      }
      
      void showPageInfo( int aPageIndex )
      { 
	      // The zero-based index is shown one-based, so index 0 of 12 pages reads "1" + pageOf +
	      // "12".
	      String no = String.valueOf( aPageIndex + 1 );
	      String s = no + pageOf;
          s += String.valueOf( getPageCount() );
          statusBar.setPageInfo( s );
      }
      
      void showPageCount( int aPageCount )
      { 
	      // The current number is taken from the pageNo label text rather than from an index.
	      String no = pageNo.getText();
	      String s = no + pageOf;
          s += String.valueOf( aPageCount );
          statusBar.setPageInfo( s );
      }
      
      void setPrintField( String aPrintInfo )
      { 
   	      printField.setText( aPrintInfo ); 
      }
      
      String getPrintField()
      { 
        return printField.getText();
      }
           
      int getPageFieldValue()
      { 
         String value = pageField.getText();
         
         // Empty text is replaced with the PDF_ZERO resource text. parseInt throws
         // NumberFormatException for any text that is not an integer.
         if( value == null || value.equals( "" ) )
            value = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_ZERO" );
            
         return Integer.parseInt( value );
      }

      void setPageFieldValue( int aValue )
      { 
         pageField.setText( String.valueOf( aValue ) );
      }
      
      AtImageCellWidget getNextButton()
      { 
       return next;
      }
      
      AtImageCellWidget getPreviousButton()
      { 
        return previous;
      }
      
      AtImageCellWidget getGoButton()
      { 
        return go;
      }
     
      JTextField getPageField()
      { 
        return pageField;
      }
      
      class ZoomComboListener implements ActionListener
      {
        double lastZoom = 1;
        
        public void actionPerformed( ActionEvent anEvent )
        { 
          double value = 1;
          // 5: within bounds, 2: below the minimum zoom, 1: above the maximum zoom
          int status = 5;
          try
          { 
            // Listeners are told first. A veto leaves zoom and lastZoom unchanged and the view is
            // not redrawn.
            notifyViewerActionListeners( anEvent );
          }
          catch( AtUserActionVetoException eve )
          { 
            AtDebug.debug("User action is vetowed by: " + eve.getClass().getName() );
            return;
          } 

          JComboBox cb = (JComboBox)anEvent.getSource();          
          Object selectedItem = cb.getSelectedItem();
          if( selectedItem instanceof KeyValueObject )
          { 
            value = ((KeyValueObject) selectedItem).getValue();
            value = value / 100.0;
            // lastZoom starts at 1, so choosing the 100% entry before any other zoom returns here
            // without redrawing.
            if( value == lastZoom )
              return;
          }
          else
          { 
            String aString = selectedItem.toString();
            int index = aString.lastIndexOf( AtCommonResource.MESSAGE_RESOURCE.getText( "PERCENT_CHAR" ).charAt(0) );
            String number = null;
	
	        // With no percent sign only leading digits count. "120 abc" gives 120, and text
	        // starting with a non-digit falls back to 100.
	        if( index < 0 )
            {
              // only the leading digits count
              StringBuffer buf = new StringBuffer();
              for( int i = 0; aString != null && i < aString.length(); i++ )
              { 
                char c = aString.charAt( i );
                if( ! Character.isDigit( c ) )
                  break;
                buf.append( c );
              }
              number = buf.toString();
              if( number == null || number.equals( "" ) )
                number = "100";
            }
            else
              number = aString.substring( 0, index );
	
            // Only the digits of the text before the last percent sign are kept, so "150%" gives
            // 150 and then 1.5.
            value = Float.parseFloat( extractDigits( number ) );
	
            value = value / 100.0;
          }
          
          // A value equal to minZoom or maxZoom counts as within bounds.
          if( value < minZoom )
            status = 2;
          if( value > maxZoom )
            status = 1;
          
          if( status != 5 )
          { 
   	         pageView.showZoomStatus( value, status );
             // This runs before zoom is reassigned, so the selection goes back to the value in
             // effect before this event.
             resetZoomSelection( zoom );
             zoom = lastZoom;
	      }
          else
          { 
    	    zoom =  value;
            lastZoom = zoom;
            // After an accepted zoom the displayed page is shown again and its thumbnail selected,
            // so both stay on the same page.
            pageView.applyZoom( 4 );
            int offset = getDisplayedPageIndex();
            AtPdfViewPane.this.owner.show( offset );
            thumbnailsView.selectThumbnail( offset );
          }
        }
      }
      
      public class CommandAction extends AbstractAction
      { 
        ActionListener delegate;
        
        public CommandAction( String aName, char aKey, String anActionCommand,
                                       ImageIcon anIcon, ActionListener aListener )
        { 
          delegate = aListener;
          // These keys are the string values of the Action constants MNEMONIC_KEY, NAME,
          // ACTION_COMMAND_KEY and SMALL_ICON, so menu items and buttons built from this action
          // read them.
          super.putValue( "MnemonicKey", new Integer(aKey) );
          super.putValue( "Name", aName );
          super.putValue( "ActionCommandKey", anActionCommand );
          super.putValue( "SmallIcon", anIcon );
        }
        
        public void actionPerformed( ActionEvent anEvent )
        { 
          // The two menu items only move focus and select the text so the user can type at once.
          // Any other source goes to the delegate.
          if( anEvent.getSource() == goToPageMenuItem )
          { 
	            pageField.grabFocus();
	            pageField.selectAll();
          }
          else if( anEvent.getSource() == locationMenuItem )
          { 
              locationCombo.grabFocus();
              JTextComponent textField = (JTextComponent)locationCombo.getEditor().getEditorComponent();
              textField.grabFocus();
              textField.selectAll();
          }
          else
          { 
         	   delegate.actionPerformed( anEvent );
          }
        }
      }
      
  }

    private String[] textItems;

	/**
	 * Groups the export, navigation and printing actions that work on the enclosing pane's pages,
	 * fields and dialogs.
	 */
  class NavigationState implements Serializable
  {
      OutputExporter exporter = new OutputExporter();
      
      /**
       * Prints a set of pages and exports pages as PNG or JPEG files. The two setup dialogs are
       * kept between calls.
       */
      class OutputExporter implements Serializable
      {
        ImageOutputSetupDialog pngDialog = null;
        ImageOutputSetupDialog jpegDialog = null;
        
        // image formats passed on when saving several pages
        private static final int SCOPE_SINGLE = 1;
        private static final int JPEG_QUALITY_LEVEL = 2;

        void printPages3( AtStreamPdfPage[] aPageSet, boolean aDisplayDialog, int aCopies )
        {
          boolean fitToPrintableArea = true;
          boolean collate = true;
          // These defaults are used as they are when no dialog is shown.
          PageFormat pageFormat = AtCommonUtil.getDefaultPrinterPageFormat();
          PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
          
          if( aDisplayDialog )
          { 
              Window window = AtComponentUtil.getWindowForComponent( AtPdfViewPane.this.owner ); 
              String printDialogTitle = AtCommonResource.MESSAGE_RESOURCE.getText( "PRINT_DIALOG_TITLE" );
              // The print dialog is owned by the nearest Frame or Dialog, or by nothing if there
              // is neither. It is always modal.
              if( window instanceof Frame )
         	      printDialog = new AtPdfPrintDialog( (Frame) window, printDialogTitle, true );
              else if( window instanceof Dialog )
                  printDialog = new AtPdfPrintDialog( (Dialog) window, printDialogTitle, true );
              else
                  printDialog = new AtPdfPrintDialog( ( Frame ) null, printDialogTitle, true );
  
           printDialog.setCopies( aCopies );
           // The copy count comes from the caller and cannot be changed in the dialog. The
           // current-page and range choices are turned off, so only all pages can be printed.
           printDialog.setCopiesEnabled( false );
           printDialog.setRangeSelectionType( 1 );
           printDialog.setRange( getPageCount() );
           printDialog.setCollate( collate );
  	       printDialog.setFitToPage( true );
  	       printDialog.setPrintAllPagesEnabled( true );
  	       printDialog.setRangeSelectionType( 1 );
  	       printDialog.setPrintCurrentPageEnabled( false );
  	       printDialog.setPrintRangeOfPagesEnabled( false );
  
          AtComponentUtil.centerOnContainer( window, printDialog );
          printDialog.setVisible( true );
  
          // Cancelling prints nothing. Otherwise the dialog's fit, collate, page format and
          // service replace the defaults.
          if( ! printDialog.isOkPressed() )
	          return;

          fitToPrintableArea = printDialog.isFitToPage();
          collate = printDialog.isCollate();
          pageFormat = printDialog.getSelectedPageFormat();
          printService = printDialog.getSelectedPrintService();
        }
        
          PrinterJob printJob = PrinterJob.getPrinterJob();
          try
          { 
            // If the service cannot be set, the job keeps the one PrinterJob picked and printing
            // goes on.
            printJob.setPrintService( printService );
          }
          catch( Throwable t )
          {
            // no usable print service; go on with the default one
            AtDebug.debug(t);
          }
          
          PageFormat fullPageFormat = pageFormat;
          
  	      // validatePage fits the chosen format to what the printer can handle. Every page below
  	      // is printed with a copy of this result.
  	      PageFormat validatedPageFormat = printJob.validatePage( fullPageFormat );
              
    	  AtDebug.debug( "fullPageFormat=" + fullPageFormat.getImageableX() + ", " + fullPageFormat.getImageableY()
	                   + ", " + fullPageFormat.getWidth() + ", " + fullPageFormat.getHeight() );
  
	      AtDebug.debug( "validatedPageFormat=" + validatedPageFormat.getPaper().getImageableX() + validatedPageFormat.getPaper().getImageableY()
	              + validatedPageFormat.getPaper().getWidth() + validatedPageFormat.getPaper().getHeight() );
          
          Book input = new Book();
          // A null aPageSet gives an empty book.
          for( int pageIndex = 0; aPageSet != null && pageIndex < aPageSet.length; pageIndex++ )
          { 
            // setPrinterPageFormat and setFitToPrintableArea go to the instance from newInstance,
            // not to the page in aPageSet. Each page also gets its own cloned format, so no two
            // pages share one PageFormat.
            AtStreamPdfPage pageToPrint = aPageSet[ pageIndex ].newInstance();
            PageFormat localPageFormat = AtComponentUtil.getClonedPageFormat( validatedPageFormat );
            
            pageToPrint.setPrinterPageFormat( localPageFormat );
            pageToPrint.setFitToPrintableArea( fitToPrintableArea );
            // Book.append adds this page aCopies times in a row, so 3 copies of pages A and B give
            // A A A B B B before the collating step below.
            input.append( pageToPrint, localPageFormat, aCopies );
          }
          
  
          Book outputBook = input;
          // The book returned here is what gets printed, not input. It is built from the collate
          // choice and the same copy count.
          outputBook = AtPdfReadUtil.createCollatedCopiesForPrint( outputBook, collate, aCopies );

          try
          { 
            // On failure the user sees a message and nothing is printed.
            printJob.setPageable( outputBook );
          }
          catch( Throwable t )
          { 
            JOptionPane.showMessageDialog( AtPdfViewPane.this.owner, AtCommonResource.MESSAGE_RESOURCE.getText( "PRINT_SERVICE_SET_ERR_MSG" ), AtCommonResource.MESSAGE_RESOURCE.getText( "Error" ), JOptionPane.ERROR_MESSAGE );
            return;
          }
          try
          { 
            // The job is named after the document.
            printJob.setJobName( AtPdfViewPane.this.getDocumentName() );
            printJob.print();
          }
          catch( Throwable t )
          { 
            // The exception's own message is shown, and a print error ends the method.
            JOptionPane.showMessageDialog( AtPdfViewPane.this.owner, t.getMessage(), AtCommonResource.MESSAGE_RESOURCE.getText( "Error" ), JOptionPane.ERROR_MESSAGE );
            return;
          }
       }
  
      void exportPng()
      { 
        // With no pages there is nothing to export and no dialog is shown.
        if( pages == null || pages.length == 0 )
          return;
        
        String title = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_CREATE_PNG_OUTPUT" );
        String outputType = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_PNG_EXTENSION" );
        String description = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_PNG_FILES" );
        // The dialog is built once and reused, so later exports reopen it with its earlier state.
        // It is modal only when an owner window is found.
        if( pngDialog == null )
        { 
          Window window = AtComponentUtil.getWindowForComponent( AtPdfViewPane.this.owner ); 
          if( window != null )
          { 
	        if( window instanceof Frame )
                pngDialog = new ImageOutputSetupDialog( (Frame) window, title, outputType, description, true );
            else if( window instanceof Dialog )
                pngDialog = new ImageOutputSetupDialog( (Dialog) window, title, outputType, description, true );
          }
          else
          { 
            pngDialog = new ImageOutputSetupDialog( (Frame) null, title, outputType, description, false );
          }
          pngDialog.pack();
        }
         
        centerOverOwner( pngDialog );
        pngDialog.setVisible( true );
  
        // Cancel hides the dialog and writes nothing.
        if( ! pngDialog.isOkPressed()) 
        { 
          pngDialog.setVisible( false );
          return;
        }
        
        String fileName = pngDialog.getFileName();
        int mode = pngDialog.getOuputMode();
  
        // 100: displayed page, 101: page range, 102: all pages
        if( mode == 100 )
        {
	      try
              { 
	        // Errors writing the displayed page are only logged, and the user gets no message.
	        AtPdfConverter.saveAsPNG( getDisplayedPage(), fileName );
              }
              catch( Throwable t )
              { 
	        AtDebug.debug( t );
              }
	    }
        else if( mode == 101 )
        {
          Vector pageNoSet = parsePageNumbers( pages );
          if( pageNoSet == null )
            return;
          Vector pageSet = new Vector();
	      for( int i = 0; i < pageNoSet.size(); i++ )
	      {
	        int pageIndex = ((Integer)pageNoSet.get(i)).intValue();
	        // Page numbers are one-based. Numbers outside 1 to pages.length are dropped without
	        // notice, so with 5 pages the numbers 0, 3 and 7 export only pages[2].
	        if( pageIndex <= pages.length && pageIndex > 0 )
	            pageSet.add( pages[pageIndex-1] );
	      }
	      String name = getFileBaseName( fileName );
	      String f = getFileDirectory( fileName );
	      String ext = getFileExtension( fileName );
	      if( ext == null )
	        ext = outputType;
	      saveImages( pageSet, f, name, ext, SCOPE_SINGLE );
	    }
        else if( mode == 102 )
	    { 
          Vector pageSet = new Vector();
	      for( int i = 0; pages != null && i < pages.length; i++ )
	      {
	        pageSet.add( pages[i] );
	      }
	      String name = getFileBaseName( fileName );
	      String f = getFileDirectory( fileName );
	      String ext = getFileExtension( fileName );
	      if( ext == null )
	        ext = outputType;
	      saveImages( pageSet, f, name, ext, SCOPE_SINGLE );
        }
      }
      
      void exportJpeg()
      { 
        if( pages == null || pages.length == 0 )
          return;
        

	    String title = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_CREATE_JPEG_OUTPUT" );
        String outputType = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_JPEG_EXTENSION" );
        String description = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_JPEG_FILES" );
        // Built once and reused like the PNG dialog. It is modal only when an owner window is
        // found.
        if( jpegDialog == null )
        { 
          Window window = AtComponentUtil.getWindowForComponent( AtPdfViewPane.this.owner ); 
          if( window != null )
          { 
            if( window instanceof Frame )
                jpegDialog = new ImageOutputSetupDialog( (Frame) window, title, outputType, description, true );
            else if( window instanceof Dialog )
                jpegDialog = new ImageOutputSetupDialog( (Dialog) window, title, outputType, description, true );
          }
          else
          { 
            jpegDialog = new ImageOutputSetupDialog( (Frame) null, title, outputType, description, false );
          }
          jpegDialog.pack();
        }
         
        centerOverOwner( jpegDialog );
        jpegDialog.setVisible( true );
  
        if( ! jpegDialog.isOkPressed()) 
        { 
          jpegDialog.setVisible( false );
          return;
        }
        
        String fileName = jpegDialog.getFileName();
        int mode = jpegDialog.getOuputMode();
  
        // 100: displayed page, 101: page range, 102: all pages
        if( mode == 100 )
	    {
	      try
          { 
	        // The displayed page is written at quality 1f. Errors are only logged.
	        AtPdfConverter.saveAsJPEG( getDisplayedPage(), fileName, 1f );
          }
          catch( Throwable t )
          { 
	        AtDebug.debug( t );
          }
        }
	    else if( mode == 101 )
	    {
          Vector pageNoSet = parsePageNumbers( pages );
          if( pageNoSet == null )
            return;
          Vector pageSet = new Vector();
	      for( int i = 0; i < pageNoSet.size(); i++ )
	      {
	        int pageIndex = ((Integer)pageNoSet.get(i)).intValue();
	        // As in exportPng, one-based numbers outside 1 to pages.length are skipped.
	        if( pageIndex <= pages.length && pageIndex > 0 )
	            pageSet.add( pages[pageIndex-1] );
	      }
	      String name = getFileBaseName( fileName );
	      String f = getFileDirectory( fileName );
	      String ext = getFileExtension( fileName );
	      if( ext == null )
	        ext = outputType;
	      saveImages( pageSet, f, name, ext, JPEG_QUALITY_LEVEL );
        }
        else if( mode == 102 )
        { 
          Vector pageSet = new Vector();
	      for( int i = 0; pages != null && i < pages.length; i++ )
	      {
	        pageSet.add( pages[i] );
	      }
	      String name = getFileBaseName( fileName );
	      String f = getFileDirectory( fileName );
	      String ext = getFileExtension( fileName );
	      if( ext == null )
	        ext = outputType;
	      saveImages( pageSet, f, name, ext, JPEG_QUALITY_LEVEL );
        }
      }
  
      String getFileBaseName( String fileName )
      { 
        String result = fileName;
        try
        { 
          String p = System.getProperty("file.separator");
          int index = result.lastIndexOf( '.' );
          // This takes the text between the last separator and the last dot, so "/tmp/out.png"
          // gives "out" with "/" as separator. With no dot, or a dot before the last separator,
          // substring throws and the fallback name is used.
          result = result.substring( result.lastIndexOf( p ) + 1, index );
        } 
        catch( Throwable t )
        { 
          result = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_smartjprint" );
        }
        return result;
      }

      String getFileExtension( String fileName )
      { 
        String result = null;
        try
        { 
          int index = fileName.lastIndexOf( '.' );
          // With no dot, lastIndexOf gives -1 and the whole name comes back. Null is returned only
          // when fileName itself is null.
          result = fileName.substring( index+1 );
        } 
        catch( Throwable t )
        { 
        }
        return result;
      }
      
      String getFileDirectory( String fileName )
      { 
        String result = "";
        try
        { 
          String p = System.getProperty("file.separator");
          int index = fileName.lastIndexOf( p );
          // The separator itself is not kept, so "/tmp/out.png" gives "/tmp". With no separator
          // substring throws and the result stays "".
          result = fileName.substring( 0, index );
        } 
        catch( Throwable t )
        { 
        }
        return result;
      }
  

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
				
				if (pdf == null) {
					try {
						outputStream.close();
					} catch (Throwable t) {
						AtDebug.debug(t);
					}
					return;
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
