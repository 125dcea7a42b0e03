package com.selnorio.pdfprint;
import com.selnorio.common.KeyValueObject;
import com.selnorio.resource.AtImageList;
import com.selnorio.swing.AtImageCellWidget;
import com.selnorio.swing.AtInsetsPanel;
import com.selnorio.swing.AtIntegerTypeDocument;
import com.selnorio.utils.AtCommonResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

/**
 * Toolbar, menu and address-bar front end of the PDF view. Every control only carries a command
 * string; what a command does is decided by whoever receives fireAction.
 */
public class AtPdfViewPane extends JPanel {
  
  
  /**
   * These command strings come from the message resource, so their values change with the locale.
   * Compare against these constants, never against literal text.
   */
  public static final String THUMBNAILS_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("THUMBNAILS_CMD");
  public static final String NEXT_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("Next");
  public static final String PREVIOUS_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("Previous");
  public static final String GO_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("Go");
  public static final String ZOOMIN_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("Zoomin");
  public static final String ZOOMOUT_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("Zoomout");
  public static final String FULL_SCREEN_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("FULL_SCREEN");
  public static final String PRINT_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("Print");
  public static final String PDF_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("PDF");
  public static final String PNG_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("PDF_PNG");
  public static final String JPEG_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("PDF_JPEG");
  public static final String HELP_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("HELP");
  public static final String CLOSE_CMD = AtCommonResource.MESSAGE_RESOURCE.getText("CLOSE");
  /**
   * Unlike the constants above, these two are fixed literals. They must equal, case included, the
   * "FitToHeight" and "fitToPage" strings passed to createButton and CommandAction below.
   */
  public static final String FIT_TO_HEIGHT = "FitToHeight";
  public static final String FIT_TO_PAGE = "fitToPage";
  
  
  
  public static final int ZOOMIN = 1;
  public static final int ZOOMOUT = 2;

  private Container container;
  
  protected LocationComboBox locationCombo;
  protected AtImageCellWidget locationButton;
  protected AtImageCellWidget editUrlListButton;
  protected AtImageCellWidget pdfOpen;
  protected AtImageCellWidget thumbnails;
  protected AtImageCellWidget next;
  protected AtImageCellWidget previous;
  protected AtImageCellWidget zoomin;
  protected AtImageCellWidget zoomout;
  protected AtImageCellWidget go;
  protected AtImageCellWidget fullScreen;
  protected AtImageCellWidget print;
  protected AtImageCellWidget pdf;
  protected AtImageCellWidget png;
  protected AtImageCellWidget jpeg;
  protected AtImageCellWidget help;
  protected AtImageCellWidget close;
  protected AtImageCellWidget rotateClockwiseButton;
  protected AtImageCellWidget rotateAntiClockwiseButton;
  protected AtImageCellWidget fitToWidthButton;
  protected AtImageCellWidget fitToHeightButton;
  protected AtImageCellWidget fitToPageButton;
  protected JMenuBar menuBar;
  protected JMenu fileMenu;
  protected JMenu viewMenu;
  protected JMenu helpMenu;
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
  protected JTextField pageField;
  protected JTextField printField;
  protected JToolBar locationBar;
  protected JToolBar fileToolBar;
  protected JToolBar thumbnailsBar;
  protected JToolBar browseBar;
  protected JToolBar zoomBar;
  protected JToolBar pageBar;
  protected JToolBar printBar;
  protected JToolBar rotateBar;
  protected JComboBox percentCombo;
  /**
   * Read once, when percentCombo is built in PageInfoPanel. It must be filled before that panel is
   * constructed.
   */
  protected KeyValueObject[] percentValues;
  
  
  /**
   * Maps a command string to its toolbar widget. It must exist before PageInfoPanel is
   * constructed, because that constructor fills it.
   */
  private Hashtable buttonsByCommand;
  /**
   * Maps a command string to its menu item. Like buttonsByCommand, it must exist before
   * PageInfoPanel is constructed.
   */
  private Hashtable properties;
  /**
   * Serves as the model of locationCombo when PageInfoPanel has to create that combo itself.
   */
  private DefaultComboBoxModel zoomComboModel;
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
      BookmarkSelectionListener zoomListener = new BookmarkSelectionListener();
      percentCombo.addActionListener(zoomListener);      
      
      
      // Keys must match the commands given to createButton, or a lookup by command finds nothing.
      buttonsByCommand.put("FitToWidth", rotateClockwiseButton);      
      buttonsByCommand.put(FIT_TO_HEIGHT, rotateClockwiseButton);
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
      properties.put(FIT_TO_HEIGHT, rotateClockwiseMenu);
      properties.put("FitToWidth", rotateClockwiseMenu);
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
  }
  
}
