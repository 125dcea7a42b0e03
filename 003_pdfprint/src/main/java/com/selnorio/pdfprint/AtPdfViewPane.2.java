package com.selnorio.pdfprint;
import com.selnorio.common.KeyValueObject;
import com.selnorio.common.OnLoadProperty;
import com.selnorio.pdfprint.d.TocTreeCellRenderer;
import com.selnorio.resource.AtImageList;
import com.selnorio.swing.AtFileChooser;
import com.selnorio.swing.AtMouseWheelScrollListener;
import com.selnorio.swing.StatusBarControl;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A panel that views the pages of a PDF document, with page thumbnails,
 * bookmarks, zooming and drag-to-scroll navigation.
 */
   
public class AtPdfViewPane extends JPanel 
{	
	// Constants.	
	private static final String PREFERENCES_FILE_NAME = ".smartjprint_properties";
	private static final String LAST_DIRECTORY_KEY = "LastOpenedDirectory";	

	// Non-Swing instance variables.
	private AtStreamPdfPage[]  pages;			// The pages of the document.
		
	private int                       currentPageIndex = 0;
	private PageInfoPanel             buttonPanel;      // Shows the page range of the document.
		
	private Container                 container;
														
	protected JLabel                  pageNo = new JLabel("0",JLabel.LEADING);
														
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
		
	protected boolean                 restoreUserPreferences = true;	// Indicates if this Pdf viewer
														// restores the saved user preferences when created.


	//
	// Zoom settings.
	//
	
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
	public static final OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_WIDTH = 
		new OnLoadProperty("OnLoad_FitToWidth", new Boolean(true));
	public static final OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_HEIGHT = 
		new OnLoadProperty("OnLoad_FitToHeight", new Boolean(true));
	public static final OnLoadProperty PROPERTY_ON_LOAD_FIT_TO_WINDOW = 
		new OnLoadProperty("OnLoad_FitToWindow", new Boolean(true));

	protected final Vector onLoadProperties = new Vector();		
	protected KeyValueObject percentValues[];			// To and from string/double values for the menu.
														
	
	private Hashtable                 buttonsByCommand = new Hashtable();
	
	private Hashtable                 properties = new Hashtable();
	//
	// Various setting flags.
	//
	
	private ComponentListener resizeListener;
	protected boolean fitPageToWidthOnViewResize = false;
	protected boolean fitPageToHeightOnViewResize = false;
	protected boolean fitPageToWindowOnViewResize = false;
		
	private boolean                   fitPending = false;
														
	private boolean                   messagePanelCreated = false; // Indicates whether the page info panel was created.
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
	
	private DefaultComboBoxModel      zoomComboModel = new DefaultComboBoxModel();

	private Rectangle                 visibleRect = null; 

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
    
    private class PdfFileChooser extends AtFileChooser
    {   
        public PdfFileChooser(File initDirectory)
        {
            super(initDirectory, 
                  AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PDF_DOCUMENTS"),
                  AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SELECT"),
				  AtCommonResource.MESSAGE_RESOURCE.getMnemonic("PDF_SELECT"),
                  AtCommonResource.MESSAGE_RESOURCE.getText("PDF_SELECT_PDF_FILE"), 
                  fileFilters, 
                  AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PDF_DOCUMENTS"),
                  false);
        }
        
        public JFileChooser getFileChooser()
        {
            // Returns the outer pane's fileChooser field, which starts as null.
            return fileChooser;
        }
    }     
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

        // The resize listener is made first and installed last. setPages2 creates the split pane
        // whose divider setResizeListenerEnabled hooks, so installing before setPages2 fails on a
        // null split pane.
        resizeListener = createComponentResizeListener();

		setPages2((AtStreamPdfPage[])null);
		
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

    private void setPages2(AtStreamPdfPage[] pages)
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
        
        // This runs on every setPages2 call, so a hidden left pane stays collapsed after new pages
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
		// The view components are built once per pane, and later setPages2 calls reuse them.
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
			// The left tabs start splitLocation pixels wide, 110 by default. setPages2 collapses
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
	
}
