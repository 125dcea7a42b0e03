package com.selnorio.pdfprint;
import com.selnorio.common.KeyValueObject;
import com.selnorio.common.OnLoadProperty;
import com.selnorio.swing.AtFileChooser;
import com.selnorio.swing.AtImageCellWidget;
import com.selnorio.swing.StatusBarControl;
import com.selnorio.utils.AtCommonResource;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ComponentListener;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Viewer panel combining the page view, a left tab pane holding page thumbnails and bookmarks, the
 * toolbars and the menus. The public setters shown only toggle a control's visibility and
 * relayout; they never add or remove the control itself.
 */
public class AtPdfViewPane extends JPanel {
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
  private AtStreamPdfPage[] pages;
  private int         currentPageIndex = 0;
  private PageInfoPanel       buttonPanel;
  private NavigationState     navigation = new NavigationState(  );
  private Container           container;
  protected JLabel            pageNo;
  private boolean             leftPaneVisible = true;
  /**
   * -1 means no divider position has been saved yet; setLeftUtilityPaneVisible fills it in on the
   * first hide.
   */
  private int                 savedDividerLocation = -1;
  protected PageView          pageView;
  protected JScrollPane       pageScroller;
  protected ThumbnailsPanel   thumbnailsView;
  protected JSplitPane        splitPane;
  protected JScrollPane       thumbnailsScroller;
  protected int               splitLocation = 110;
  protected Dimension         size = new Dimension( 780, 500 );
  protected LocationComboBox locationCombo;
  protected StatusBarControl  statusBar;
  protected JTabbedPane       leftTab = new JTabbedPane( JTabbedPane.TOP );
  protected JSplitPane        bookmarkSplitPane;
  protected JScrollPane       bookmarkScroller;
  protected JTree             bookmarkTree;
  protected JScrollPane       customTreeScroller;
  protected JTree             customTree;
  /**
   * Padded with a space on each side so it can sit directly between two numbers, as in "3" +
   * pageOf + "10".
   */
  protected String            pageOf                        = new StringBuffer( ).append( " " ).append( AtCommonResource.MESSAGE_RESOURCE.getText( "PAGE_OF" ) ).append( " " ).toString();
  protected boolean           restoreUserPreferences        = true;
  // minimum zoom
  protected double                          minZoom;
  // maximum zoom
  protected double                          maxZoom;
  // the current zoom
  protected double                          zoom;
  // the zoom change with each increment/decrement 
  protected double                          zoomPercentChange;
  private Vector bookmarkEntries;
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
  protected JMenuItem helpMenuItem;
  protected JMenuItem aboutMenuItem;
  protected JMenuItem closeMenuItem;
  protected JMenuItem editUrlListMenuItem;
  protected JTextField  pageField;
  protected JTextField printField;
  // the different toolbars
  protected JToolBar locationBar;
  protected JToolBar fileToolBar;
  protected JToolBar thumbnailsBar;
  protected JToolBar browseBar;
  protected JToolBar zoomBar;
  protected JToolBar pageBar;
  protected JToolBar printBar;
  protected JToolBar rotateBar;
  protected JComboBox percentCombo;
  // static onload property objects
  public static final OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_WIDTH           = new OnLoadProperty( "OnLoad_FitToWidth", new Boolean( true ) );
  public static final OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_HEIGHT          = new OnLoadProperty( "OnLoad_FitToHeight", new Boolean( true ) );
  public static final OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_WINDOW          = new OnLoadProperty( "OnLoad_FitToWindow", new Boolean( true ) );
  /**
   * One quarter turn each way: 90 for clockwise and -90 for anticlockwise.
   */
  public static final OnLoadProperty PROPERTY_ON_LOAD_ROTATION_CLOCKWISE     = new OnLoadProperty( "OnLoad_RotationClockwise", new Integer( 90 ) );
  public static final OnLoadProperty PROPERTY_ON_LOAD_ROTATION_ANTI_CLOCKWISE = new OnLoadProperty( "OnLoad_RotationAntiClockwise", new Integer( -90 ) );
  /**
   * Final, so every constructor must assign it exactly once.
   */
  protected final Vector  onLoadProperties;
  protected KeyValueObject percentValues[];
  private Hashtable       buttonsByCommand;
  private Hashtable       properties;
  private ComponentListener resizeListener;
  // if this is set the pdf page will be resized to fit the view width
  protected boolean       fitPageToWidthOnViewResize;
  // if this is set      pdf page will be resized to fit the view height
  protected boolean       fitPageToHeightOnViewResize;
  // if this is set      pdf page will be resized to fit the view
  protected boolean       fitPageToWindowOnViewResize;
  private boolean         fitPending;
  private boolean         messagePanelCreated;
  private JPanel contentPanel;
  // PageView created
  boolean                 pageViewCreated;
  // cursors used in the viewer
  private Cursor          busyCursor;
  private Cursor          handClosedCursor;
  private Cursor          defaultCursor;
  private boolean         modified;
  private boolean         initialized;
  // DefaultComboBoxModel for zoomCombo
  private DefaultComboBoxModel zoomComboModel;
  private Rectangle              visibleRect;
  private Boolean         lastZoomEnabled;
  private String          currentUrl;
  // Whether action listener added to newly added component?
  boolean isActionListenerAdded;
  // listeners notified of pdf actions
  protected Vector pdfActionListeners;
  private static final int                         FIT_WIDTH_MODE  = 1;
  private static final int                         FIT_HEIGHT_MODE = 2;
  private static final int DEFAULT_COPIES = 3;
  private File            currentFile;
  private URL                currentPdfUrl;
  private byte[] documentBytes;
  private int                      inputType;
  private PdfFileChooser   fileChooser;
  private String[]                 fileFilters;
  private String                   lastDirectory;
  private AtPdfViewPane   owner;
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
  protected int thumbnailX;
  protected int thumbnailY;
  protected int thumbnailMargin;
  protected int thumbnailWidth;
  protected int thumbnailHeight;
  protected Font thumbnailPageNoFont;
  protected Color thumbnailSelectionBackground;
  private FontMetrics fontMetrics;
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
}
