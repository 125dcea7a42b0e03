package com.selnorio.pdfprint;

import com.selnorio.common.AtUserActionVetoException;
import com.selnorio.common.ThumbnailData;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.net.URL;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class AtPdfViewPane extends JPanel  {

  private static final String WINDOW_BOUNDS = "WindowBounds";
  private AtStreamPdfPage[] pages;
  private Container container;
  protected PageView pageView;
  protected ThumbnailsPanel thumbnailsView;
  protected JScrollPane thumbnailsScroller;

  protected double minZoom;
  protected double maxZoom;
  protected double zoomPercentChange;

  private Cursor customCursor;
  private byte[] pdfBytes;
  private String[] names;
  private AtPdfViewPane owner;

  protected int thumbnailX;
  protected int thumbnailY;
  protected int thumbnailMargin;
  protected int thumbnailWidth;
  protected int thumbnailHeight;
  protected Font thumbnailPageNoFont;
  protected Color thumbnailSelectionBackground;
  private FontMetrics fontMetrics;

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
            // add to history list.
            addToHistory(location, (DefaultComboBoxModel)getModel()); // mutate the model directly.
            pageView.grabFocus();
            // Focus moves to pageView before the listener runs. The event carries the text field
            // as its source, id 900, and the caller's cmd.
            actionListener.actionPerformed(new ActionEvent(tf, 900, cmd));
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
   * This binds the Enter key captures into a particular function caller.
   */
  class EnterKeyBinder {
    /**
     * Same Enter handling as LocationComboBox, but with no history and no keymap change.
     */
    public EnterKeyBinder(final ActionListener actionListener, final JTextComponent comp, final String cmd) {
      comp.addKeyListener(new KeyAdapter() {
        public void keyReleased(KeyEvent ke) {
          if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
            pageView.grabFocus();
            actionListener.actionPerformed(new ActionEvent(comp, 900, cmd));
          }
        }
      });
    }
  } // end-EnterKeyBinder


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
        Pageable pageable = (new AtPdfStreamPrinter()).getPageable(getPdfSource());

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
}
