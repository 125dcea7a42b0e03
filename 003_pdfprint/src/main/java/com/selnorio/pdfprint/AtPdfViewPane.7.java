package com.selnorio.pdfprint;
import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.swing.AtInsetsPanel;
import com.selnorio.swing.AtStatusCell;
import com.selnorio.swing.HelpDialog;
import com.selnorio.swing.StatusBarControl;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ComponentListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AtPdfViewPane extends JPanel {
	private PageInfoPanel buttonPanel;
	protected Dimension size = new Dimension(780,500);
    
	private Container container;
	protected StatusBarControl statusBar;
	protected double minZoom,maxZoom;
    protected double zoom;

    private static final String WINDOW_BOUNDS_KEY = "WindowBounds";
    private static final String PREFERENCES_FILE_NAME = ".smartjprint_properties";
    private ComponentListener resizeListener;
    private JPanel contentPanel;
    
    private static final int DEFAULT_COPIES = 3;
    private AtPdfViewPane owner;
   
    private class PageInfoPanel extends AtInsetsPanel {
        private Vector items = new Vector();
    }
    
    private class CommandAction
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
        
        public CommandAction() {
        	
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
}
