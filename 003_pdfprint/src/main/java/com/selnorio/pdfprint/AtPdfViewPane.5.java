package com.selnorio.pdfprint;
import com.selnorio.common.KeyValueObject;
import com.selnorio.swing.AboutDialog;
import com.selnorio.swing.AtImageCellWidget;
import com.selnorio.swing.AtURLEditDialog;
import com.selnorio.swing.StatusBarControl;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

public class AtPdfViewPane extends JPanel {

  private AtStreamPdfPage[] pages;

  private AtPdfViewPane.PageInfoPanel buttonPanel;

  private NavigationState navigation = new NavigationState();

  private Container container;

  protected CommandAction pageView;

  protected ThumbnailsPanel thumbnailsView;

  protected LocationComboBox locationCombo;

  protected StatusBarControl statusBar;

  private Hashtable buttonsByCommand;

  private Hashtable properties;

  private String lastDirectory;

  protected AtPdfPrintDialog printDialog;

  private FontMetrics fontMetrics;

  private Rectangle visibleRect;

  private AtPdfViewPane owner;
  protected JSplitPane splitPane;
  protected JScrollPane pageScroller;
  protected double zoom;
  protected JComboBox percentCombo;


  class EnterKeyBinder {

    /**
     * Fires on key release, not key press. Focus moves to the page view before the listener runs.
     * Events carry id 900 and the given command.
     */
    public EnterKeyBinder(final ActionListener listener, final JTextComponent component, final String command) {
      component.addKeyListener(new KeyAdapter() {
        @Override
		public void keyReleased(final KeyEvent e) {
          int key = e.getKeyCode();
          if (key == KeyEvent.VK_ENTER) {
            pageView.grabFocus();
            listener.actionPerformed(new ActionEvent(component, 900, command));
          }
        }
      });
    }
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

}
